/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.world.server;

public class ServerChunkProvider {
	/** chunkManager */
	public final ChunkManager field_217237_a = new ChunkManager();
}
