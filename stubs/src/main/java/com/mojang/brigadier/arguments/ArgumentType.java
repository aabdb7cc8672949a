/* Stand-in for the host (Brigadier, as Minecraft 1.14 ships it): only what the mod calls. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
	/** one word of the command line */
	T parse(String word) throws CommandSyntaxException;
}
