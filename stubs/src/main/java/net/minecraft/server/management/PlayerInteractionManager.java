/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.server.management;

import net.minecraft.world.server.ServerWorld;

public class PlayerInteractionManager {
	public PlayerInteractionManager(ServerWorld world) {
	}
}
