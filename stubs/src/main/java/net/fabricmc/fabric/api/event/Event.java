// Stand-in for Fabric API's Event: listeners in order of registration; the invoker calls them all.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new CopyOnWriteArrayList<>();
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        invoker = invokerFactory.apply(listeners);
        ALL.add(this);
    }

    public void register(T listener) { listeners.add(Objects.requireNonNull(listener)); }
    public T invoker() { return invoker; }

    /** Drops every event's listeners, for a fresh game in the same JVM. */
    public static void resetAll() { for (Event<?> event : ALL) event.listeners.clear(); }
}
