/* Stand-in for the host (Brigadier, as Minecraft 1.14 ships it): only what the mod calls. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
	private final int minimum, maximum;

	private IntegerArgumentType(int minimum, int maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public static IntegerArgumentType integer(int min, int max) {
		return new IntegerArgumentType(min, max);
	}

	public static int getInteger(CommandContext<?> context, String name) {
		return context.getArgument(name, Integer.class);
	}

	/**
	 * Takes one already split word; Brigadier's parse reads the digits from a StringReader
	 * instead.
	 */
	@Override
	public Integer parse(String word) throws CommandSyntaxException {
		int value;
		try {
			value = Integer.parseInt(word);
		} catch (NumberFormatException exception) {
			throw new CommandSyntaxException("Invalid integer '" + word + "'");
		}
		if (value < this.minimum) {
			throw new CommandSyntaxException("Integer must not be less than " + this.minimum + ", found " + value);
		}
		if (value > this.maximum) {
			throw new CommandSyntaxException("Integer must not be more than " + this.maximum + ", found " + value);
		}
		return value;
	}
}
