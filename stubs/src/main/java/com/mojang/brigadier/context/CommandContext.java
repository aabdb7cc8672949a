/* Stand-in for the host (Brigadier, as Minecraft 1.14 ships it): only what the mod calls. */
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
	private final Map<String, Object> arguments;

	public CommandContext(Map<String, Object> arguments) {
		this.arguments = arguments;
	}

	public <V> V getArgument(String name, Class<V> type) {
		if (!this.arguments.containsKey(name)) {
			throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		}
		return type.cast(this.arguments.get(name));
	}
}
