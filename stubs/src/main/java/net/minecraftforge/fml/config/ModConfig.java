/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

public class ModConfig {
	public enum Type {
		COMMON, CLIENT, SERVER
	}

	private final Type type;
	private final ForgeConfigSpec spec;
	private final FMLModContainer container;
	private CommentedFileConfig configData;

	public ModConfig(Type type, ForgeConfigSpec spec, FMLModContainer container) {
		this.type = type;
		this.spec = spec;
		this.container = container;
	}

	public Type getType() {
		return this.type;
	}

	public ForgeConfigSpec getSpec() {
		return this.spec;
	}

	public CommentedConfig getConfigData() {
		return this.configData;
	}

	public void save() {
		this.configData.save();
	}

	/**
	 * Loads <modid>-<type>.toml from the folder, written with its defaults when absent and corrected
	 * by the spec, then posts the config event on the mod's bus.
	 */
	public void load(Path directory) throws IOException {
		Files.createDirectories(directory);
		Path file = directory.resolve(this.container.getModId() + "-" + this.type.name().toLowerCase() + ".toml");
		this.configData = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().sync().build();
		this.configData.load();
		this.spec.correct(this.configData);
		this.save();
		this.container.getEventBus().post(new ModConfigEvent(this));
	}

	/** posted on the mod's bus when its config has loaded */
	public static class ModConfigEvent extends Event {
		private final ModConfig config;

		public ModConfigEvent(ModConfig config) {
			this.config = config;
		}

		public ModConfig getConfig() {
			return this.config;
		}
	}
}
