/*
 * Registers "webmap setmapsize <width> <height>", limited to the configured permission level. Each
 * argument must be 64–4096. Run rounds both down to a multiple of 32, stores them in
 * WebMapModConfig and saves the config. The web server is not restarted.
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

public final class SetMapSizeCommand implements Command<CommandSource> {

	private static final String HEIGHT_ARGUMENT_NAME = "height";
	private static final String WIDTH_ARGUMENT_NAME = "width";

	public static final SetMapSizeCommand INSTANCE = new SetMapSizeCommand();
	
	/**
	 * The requires and executes calls sit on the height node, so the command needs both arguments
	 * before it runs.
	 */
	public void register(CommandDispatcher<CommandSource> disp) {
		disp.register(Commands.func_197057_a(WebMapMod.MODID)
				.then(Commands.func_197057_a("setmapsize")
						.then(Commands.func_197056_a(WIDTH_ARGUMENT_NAME, IntegerArgumentType.integer(64, 4096))
								.then(Commands.func_197056_a(HEIGHT_ARGUMENT_NAME, IntegerArgumentType.integer(64, 4096))
										.requires(c -> c.func_197034_c(WebMapModConfig.requiredPermissionLevel))
										.executes(this)
								)
						)
				)
		);
	}

	@Override
	public int run(CommandContext<CommandSource> context) throws CommandSyntaxException {
		int width = IntegerArgumentType.getInteger(context, WIDTH_ARGUMENT_NAME);
		int height = IntegerArgumentType.getInteger(context, HEIGHT_ARGUMENT_NAME);
		// round down to a multiple of 32
		WebMapModConfig.imageWidth = width / 32 * 32;
		WebMapModConfig.imageHeight = height / 32 * 32;
		ConfigHelper.save();
		// Returns 0 after the save; it has no other result to report.
		return 0;
	}
}
