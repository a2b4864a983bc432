// Stand-in for Fabric API's KeyBindingHelper: records a mod key mapping as one of the game's key mappings.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static KeyMapping registerKeyBinding(KeyMapping keyBinding) {
        for (KeyMapping existing : REGISTERED) {
            if (existing == keyBinding) {
                throw new IllegalArgumentException("Attempted to register a key binding twice: " + keyBinding.getName());
            }
        }
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    /** The key mappings registered so far. */
    public static List<KeyMapping> getRegistered() {
        return Collections.unmodifiableList(REGISTERED);
    }
}
