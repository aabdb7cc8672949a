/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.network;

/** A connection with no one at the other end: nothing is sent. */
public class NetworkManager {
	public NetworkManager(PacketDirection direction) {
	}

	/** setNetHandler */
	public void func_150719_a(Object handler) {
	}
}
