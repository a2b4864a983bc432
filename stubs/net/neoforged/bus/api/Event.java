// Stand-in for NeoForge EventBus's Event: base of every event posted on a bus (holds the cancel flag of cancellable ones).
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;

    protected Event() {
    }
}
