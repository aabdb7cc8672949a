/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
	/** the event type is that of the listener's parameter */
	<T extends Event> void addListener(Consumer<T> listener);

	/** a class: each of its static @SubscribeEvent methods listens for the type of its parameter */
	void register(Object target);

	/** hands the event to every listener of its type */
	boolean post(Event event);
}
