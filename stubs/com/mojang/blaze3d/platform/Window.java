// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: a fixed GUI-scaled size of 427 x 240.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed here; Minecraft's changes with window size and GUI scale.
     */
    private final int guiScaledWidth = 427;
    private final int guiScaledHeight = 240;

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
