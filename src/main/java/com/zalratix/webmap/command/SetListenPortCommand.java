/*
 * Registers "webmap setlistenport <port number>" with Brigadier. The command is limited to sources
 * with the configured permission level. Running it stops the web server, stores the new port in
 * WebMapModConfig, saves the config, and starts the web server again.
 */
package com.zalratix.webmap.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.zalratix.webmap.WebMapMod;
import com.zalratix.webmap.config.ConfigHelper;
import com.zalratix.webmap.config.WebMapModConfig;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;

public final class SetListenPortCommand implements Command<CommandSource> {
	
	/**
	 * The same name is used to declare the argument and to read it back in run, so both uses must
	 * stay identical.
	 */
	private static final String PORT_ARGUMENT_NAME = "port number";

	public static final SetListenPortCommand INSTANCE = new SetListenPortCommand();
	
	public void register(CommandDispatcher<CommandSource> disp) {
		// Brigadier rejects ports outside 1–65535 before run is called. The requires lambda reads
		// requiredPermissionLevel each time it is evaluated, so a changed level applies without
		// registering again.
		disp.register(Commands.func_197057_a(WebMapMod.MODID)
				.then(Commands.func_197057_a("setlistenport")
						.then(Commands.func_197056_a(PORT_ARGUMENT_NAME, IntegerArgumentType.integer(1, 65535))
								.requires(c -> c.func_197034_c(WebMapModConfig.requiredPermissionLevel))
								.executes(this)
						)
				)
		);
	}

	@Override
	public int run(CommandContext<CommandSource> context) throws CommandSyntaxException {
		WebMapMod parent = WebMapMod.INSTANCE;
		// The server is stopped before the port changes and started after the save, so the restart
		// uses the new value.
		parent.stopWebServer();
		WebMapModConfig.listenPort = IntegerArgumentType.getInteger(context, PORT_ARGUMENT_NAME);
		ConfigHelper.save();
		parent.startWebServer();
		// Returns 0 whether or not the restart succeeded.
		return 0;
	}
}
