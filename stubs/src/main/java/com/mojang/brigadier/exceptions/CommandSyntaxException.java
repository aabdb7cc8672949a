/* Stand-in for the host (Brigadier, as Minecraft 1.14 ships it): only what the mod calls. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
	public CommandSyntaxException(String message) {
		super(message);
	}
}
