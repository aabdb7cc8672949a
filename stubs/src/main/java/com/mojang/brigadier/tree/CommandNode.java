/* Stand-in for the host (Brigadier, as Minecraft 1.14 ships it): only what the mod calls. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A literal word, or an argument when it has a type. */
public class CommandNode<S> {
	private final String name;
	private final ArgumentType<?> type;
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private Predicate<S> requirement = source -> true;
	private Command<S> command;

	public CommandNode(String name, ArgumentType<?> type) {
		this.name = name;
		this.type = type;
	}

	public void setRequirement(Predicate<S> requirement) {
		this.requirement = requirement;
	}

	public void setCommand(Command<S> command) {
		this.command = command;
	}

	public Command<S> getCommand() {
		return this.command;
	}

	/** a child of the same name is merged into the one already there */
	public void addChild(CommandNode<S> node) {
		CommandNode<S> old = this.children.putIfAbsent(node.name, node);
		if (old != null) {
			node.children.values().forEach(old::addChild);
			if (node.command != null) {
				old.command = node.command;
			}
		}
	}

	/** the child that the word matches; a child whose requirement the source fails is not seen */
	public CommandNode<S> parse(String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
		for (CommandNode<S> child : this.children.values()) {
			if (!child.requirement.test(source)) {
				continue;
			}
			if (child.type == null && child.name.equals(word)) {
				return child;
			}
			if (child.type != null) {
				arguments.put(child.name, child.type.parse(word));
				return child;
			}
		}
		throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
	}
}
