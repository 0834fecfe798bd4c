package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listeners that are told of events in the order they were added.
 */
public final class ListenerSet {

    public interface Event {
        void invoke(Object listener);
    }

    private final CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<>();

    public final void add(Object listener) {
        listeners.add(listener);
    }

    /**
     * Tells each listener of the event. The flag names the event kind; -1 for none.
     */
    public final void sendEvent(int eventFlag, Event event) {
        for (Object listener : listeners) {
            event.invoke(listener);
        }
    }
}
