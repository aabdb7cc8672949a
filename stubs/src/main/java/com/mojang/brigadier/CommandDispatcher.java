/* Stand-in for the host (Brigadier, as Minecraft 1.14 ships it): only what the mod calls. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", null);

	/** a literal of a name already registered is merged into it */
	public void register(LiteralArgumentBuilder<S> command) {
		this.root.addChild(command.build());
	}

	/** parses a line of words separated by single spaces through the tree and runs its command */
	public int execute(String input, S source) throws CommandSyntaxException {
		CommandNode<S> node = this.root;
		Map<String, Object> arguments = new HashMap<>();
		for (String word : input.split(" ", -1)) {
			node = node.parse(word, source, arguments);
		}
		if (node.getCommand() == null) {
			throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		}
		return node.getCommand().run(new CommandContext<>(arguments));
	}
}
