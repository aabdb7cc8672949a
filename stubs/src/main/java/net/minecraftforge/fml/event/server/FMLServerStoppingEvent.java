/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.fml.event.server;

import net.minecraftforge.eventbus.api.Event;

public class FMLServerStoppingEvent extends Event {
}
