/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

public class ModLoadingContext {
	private static final ModLoadingContext INSTANCE = new ModLoadingContext();

	private FMLModContainer activeContainer;

	public static ModLoadingContext get() {
		return INSTANCE;
	}

	/** the mod being built or handed an event */
	public void setActiveContainer(FMLModContainer container) {
		this.activeContainer = container;
	}

	/** the server loads it at start */
	public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
		this.activeContainer.getConfigs().add(new ModConfig(type, spec, this.activeContainer));
	}
}
