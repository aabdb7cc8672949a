/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.world.server;

import net.minecraft.world.chunk.Chunk;

public class ChunkHolder {
	private final Chunk chunk;

	public ChunkHolder(Chunk chunk) {
		this.chunk = chunk;
	}

	/** its Chunk */
	public Chunk func_219298_c() {
		return this.chunk;
	}
}
