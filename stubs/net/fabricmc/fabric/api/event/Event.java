// Stand-in for Fabric API's Event: a list of registered listeners, which the host (playing the game) invokes.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No invoker() as in Fabric's Event; the host reads getListeners instead.
 */
public class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The listeners in registration order. */
    public List<T> getListeners() {
        return Collections.unmodifiableList(listeners);
    }
}
