/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.network.handshake;

import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;

public class ServerHandshakeNetHandler {
	public ServerHandshakeNetHandler(MinecraftServer server, NetworkManager manager) {
	}
}
