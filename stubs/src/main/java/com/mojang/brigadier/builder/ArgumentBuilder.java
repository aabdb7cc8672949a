/* Stand-in for the host (Brigadier, as Minecraft 1.14 ships it): only what the mod calls. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
	private final CommandNode<S> node;

	protected ArgumentBuilder(String name, ArgumentType<?> type) {
		this.node = new CommandNode<>(name, type);
	}

	protected abstract T getThis();

	public T then(ArgumentBuilder<S, ?> child) {
		this.children.add(child);
		return this.getThis();
	}

	public T requires(Predicate<S> requirement) {
		this.node.setRequirement(requirement);
		return this.getThis();
	}

	public T executes(Command<S> command) {
		this.node.setCommand(command);
		return this.getThis();
	}

	/**
	 * Reuses one node per builder; Brigadier's build makes a new node each call, and its then
	 * builds children immediately.
	 */
	public CommandNode<S> build() {
		for (ArgumentBuilder<S, ?> child : this.children) {
			this.node.addChild(child.build());
		}
		return this.node;
	}
}
