/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
	/** the first declared field: the mod reads it by reflection */
	private final FMLModContainer container;
	static FMLJavaModLoadingContext current;

	FMLJavaModLoadingContext(FMLModContainer container) {
		this.container = container;
	}

	/** the context of the mod being built */
	public static FMLJavaModLoadingContext get() {
		return current;
	}

	public IEventBus getModEventBus() {
		return this.container.getEventBus();
	}
}
