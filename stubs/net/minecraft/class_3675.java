// Stand-in for Minecraft's intermediary class_3675 (InputConstants): holds the nested input kind class_307.
package net.minecraft;

import com.mojang.blaze3d.platform.InputConstants;

public class class_3675 {
    /** Intermediary InputConstants.Type; each value stands for its Mojang twin. */
    public static final class class_307 {
        public static final class_307 field_1668 = new class_307(InputConstants.Type.KEYSYM);

        private final InputConstants.Type type;

        private class_307(InputConstants.Type type) {
            this.type = type;
        }

        public InputConstants.Type getType() {
            return type;
        }
    }
}
