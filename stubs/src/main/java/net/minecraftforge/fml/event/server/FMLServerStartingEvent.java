/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.fml.event.server;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.command.CommandSource;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class FMLServerStartingEvent extends Event {
	private final MinecraftServer server;
	private final CommandDispatcher<CommandSource> dispatcher;

	public FMLServerStartingEvent(MinecraftServer server, CommandDispatcher<CommandSource> dispatcher) {
		this.server = server;
		this.dispatcher = dispatcher;
	}

	public MinecraftServer getServer() {
		return this.server;
	}

	public CommandDispatcher<CommandSource> getCommandDispatcher() {
		return this.dispatcher;
	}
}
