/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {
	private final List<ConfigValue<?>> values;
	private CommentedConfig config;

	private ForgeConfigSpec(List<ConfigValue<?>> values) {
		this.values = values;
		values.forEach(value -> value.spec = this);
	}

	/** binds the loaded file: a missing or out-of-range value takes its default, and each gets its comment */
	public void correct(CommentedConfig config) {
		this.config = config;
		// Entries the spec does not define stay in the file here, whereas Forge's correction
		// removes them.
		for (ConfigValue<?> value : this.values) {
			if (!value.valid.test(config.get(value.path))) {
				config.set(value.path, value.defaultValue);
			}
			config.setComment(value.path, " " + value.comment);
		}
	}

	public static class Builder {
		private final List<String> path = new ArrayList<>();
		private final List<ConfigValue<?>> values = new ArrayList<>();
		private String comment;

		public Builder push(String name) {
			this.path.add(name);
			return this;
		}

		public Builder pop() {
			this.path.remove(this.path.size() - 1);
			return this;
		}

		public Builder comment(String comment) {
			this.comment = comment;
			return this;
		}

		public BooleanValue define(String name, boolean defaultValue) {
			return this.add(new BooleanValue(this.key(name), defaultValue, this.comment, Boolean.class::isInstance));
		}

		public IntValue defineInRange(String name, int defaultValue, int min, int max) {
			return this.add(new IntValue(this.key(name), defaultValue, this.comment + "\n Range: " + min + " ~ " + max,
					value -> value instanceof Integer && min <= (Integer) value && (Integer) value <= max));
		}

		public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
			T holder = consumer.apply(this);
			return Pair.of(holder, new ForgeConfigSpec(this.values));
		}

		private List<String> key(String name) {
			List<String> key = new ArrayList<>(this.path);
			key.add(name);
			return key;
		}

		private <V extends ConfigValue<?>> V add(V value) {
			this.values.add(value);
			this.comment = null;
			return value;
		}
	}

	public static class ConfigValue<T> {
		private final List<String> path;
		private final T defaultValue;
		private final String comment;
		private final Predicate<Object> valid;
		private ForgeConfigSpec spec;

		ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> valid) {
			this.path = path;
			this.defaultValue = defaultValue;
			this.comment = comment;
			this.valid = valid;
		}

		/** the value in the loaded file */
		public T get() {
			return this.spec.config.get(this.path);
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(List<String> path, boolean defaultValue, String comment, Predicate<Object> valid) {
			super(path, defaultValue, comment, valid);
		}
	}

	public static class IntValue extends ConfigValue<Integer> {
		IntValue(List<String> path, int defaultValue, String comment, Predicate<Object> valid) {
			super(path, defaultValue, comment, valid);
		}
	}
}
