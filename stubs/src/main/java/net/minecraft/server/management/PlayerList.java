/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.server.management;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.player.ServerPlayerEntity;

public class PlayerList {
	private final List<ServerPlayerEntity> players = new CopyOnWriteArrayList<>();

	/** getPlayers: the connected players only */
	public List<ServerPlayerEntity> func_181057_v() {
		return this.players;
	}
}
