/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.network;

public enum PacketDirection {
	SERVERBOUND, CLIENTBOUND
}
