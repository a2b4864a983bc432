// Stand-in for NeoForge's RegisterKeyMappingsEvent: mod-bus event collecting the mods' key mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public void register(KeyMapping key) {
        if (keyMappings.contains(key)) {
            throw new IllegalArgumentException("Key mapping registered twice: " + key.getName());
        }
        keyMappings.add(key);
    }

    /** The key mappings registered during this event. */
    public List<KeyMapping> getKeyMappings() {
        return Collections.unmodifiableList(keyMappings);
    }
}
