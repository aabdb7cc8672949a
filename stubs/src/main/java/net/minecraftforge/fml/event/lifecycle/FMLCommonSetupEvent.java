/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** posted on each mod's bus once the mods are built */
public class FMLCommonSetupEvent extends Event {
}
