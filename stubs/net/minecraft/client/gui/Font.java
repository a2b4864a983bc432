// Stand-in for Minecraft's net.minecraft.client.gui.Font: every character is 6 wide, lines 9 high.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // A fixed 6 per character, where the game measures each glyph.
        return 6 * text.length();
    }
}
