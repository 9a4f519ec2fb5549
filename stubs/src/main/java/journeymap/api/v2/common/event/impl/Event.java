// Stand-in for JourneyMap API v2's Event: listeners by mod id, called in order when JourneyMap fires it.
package journeymap.api.v2.common.event.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Event<T> {
    private final List<Consumer<T>> listeners = new ArrayList<>();

    public void subscribe(String modId, Consumer<T> listener) { listeners.add(listener); }

    public T fire(T event) {
        for (Consumer<T> listener : listeners) listener.accept(event);
        return event;
    }
}
