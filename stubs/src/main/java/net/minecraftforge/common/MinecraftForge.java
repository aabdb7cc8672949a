/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
	/** the FORGE bus */
	public static final IEventBus EVENT_BUS = new EventBus();
}
