/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
	private record Listener(Class<?> type, Consumer<Event> consumer) {
	}

	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Event> void addListener(Consumer<T> listener) {
		Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
		this.listeners.add(new Listener(type, (Consumer<Event>) listener));
	}

	@Override
	public void register(Object target) {
		// Only a Class with static methods works here; Forge also registers an object's instance
		// methods.
		for (Method method : ((Class<?>) target).getMethods()) {
			if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
				this.listeners.add(new Listener(method.getParameterTypes()[0], event -> invoke(method, event)));
			}
		}
	}

	private static void invoke(Method method, Event event) {
		try {
			method.invoke(null, event);
		} catch (InvocationTargetException exception) {
			throw new RuntimeException(exception.getCause());
		} catch (IllegalAccessException exception) {
			throw new IllegalStateException(exception);
		}
	}

	@Override
	public boolean post(Event event) {
		for (Listener listener : this.listeners) {
			if (listener.type().isInstance(event)) {
				listener.consumer().accept(event);
			}
		}
		// Always false, where Forge reports whether the event was cancelled.
		return false;
	}
}
