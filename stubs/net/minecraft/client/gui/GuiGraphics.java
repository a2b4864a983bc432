// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: records each string drawn as a line of text; shapes and textures draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final List<String> lines = new ArrayList<>();

    /** The text drawn so far, one entry per string, in drawing order. */
    public List<String> getLines() {
        return lines;
    }

    /** Records one line of drawn text (used by the widgets). */
    public void addLine(String text) {
        lines.add(text);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    /** Returns the x just past the drawn text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        addLine(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }
}
