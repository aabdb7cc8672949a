/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.network.play;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;

public class ServerPlayNetHandler {
	private final ServerPlayerEntity player;

	public ServerPlayNetHandler(MinecraftServer server, NetworkManager manager, ServerPlayerEntity player) {
		this.player = player;
	}

	/** setPlayerLocation: moves the player; the chunks around it load on the next tick */
	public void func_147364_a(double x, double y, double z, float yaw, float pitch) {
		this.player.field_70165_t = x;
		this.player.field_70163_u = y;
		this.player.field_70161_v = z;
	}
}
