// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants: input kinds and the J key code.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_J = GLFW.GLFW_KEY_J;

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }
}
