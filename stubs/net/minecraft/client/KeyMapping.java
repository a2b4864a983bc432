// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key binding that counts presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    /** Every mapping made, in order. */
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
        ALL.add(this);
    }

    /** The host presses a key: one click for each keyboard mapping bound to it. */
    public static void click(int keyCode) {
        // Every mapping on the key counts it, while the game maps each key to one mapping only.
        for (KeyMapping mapping : ALL) {
            if (mapping.type == InputConstants.Type.KEYSYM && mapping.keyCode == keyCode) {
                mapping.clickCount++;
            }
        }
    }

    /** Takes one press, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
