// Stand-in for Forge's IEventBus: listeners by event type, from lambdas (their type resolved with typetools, as
// Forge does) or from the @SubscribeEvent methods of a class (static) or an object.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import stubhost.Host;

/**
 * A class here, where Forge's IEventBus is an interface.
 */
public class IEventBus {
    private final List<Map.Entry<Class<?>, Consumer<Event>>> listeners = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalArgumentException("Cannot resolve the event type of listener " + listener);
        listeners.add(Map.entry(type, (Consumer<Event>) listener));
    }

    public void register(Object target) {
        boolean statics = target instanceof Class;
        for (Method method : (statics ? (Class<?>) target : target.getClass()).getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but takes an argument that is not an Event");
            listeners.add(Map.entry(method.getParameterTypes()[0], event -> Host.reflect(() -> method.invoke(statics ? null : target, event))));
        }
    }

    /**
     * Calls listeners in the order added, with no priorities or cancelling, and returns nothing,
     * unlike Forge's post, which returns whether the event was cancelled.
     */
    public void post(Event event) {
        for (Map.Entry<Class<?>, Consumer<Event>> listener : listeners) if (listener.getKey().isInstance(event)) listener.getValue().accept(event);
    }
}
