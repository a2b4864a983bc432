// Stand-in for NeoForge EventBus's EventPriority: listeners run from HIGHEST to LOWEST.
package net.neoforged.bus.api;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
