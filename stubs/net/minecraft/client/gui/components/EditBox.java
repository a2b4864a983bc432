// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a text field whose changes go to its responder; drawn as <value>.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    /** Minecraft's default limit for a text field. */
    private static final int MAX_LENGTH = 32;

    private String value = "";
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    /** Sets the text (cut to the length limit) and tells the responder. */
    public void setValue(String text) {
        value = text.length() > MAX_LENGTH ? text.substring(0, MAX_LENGTH) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.addLine("<" + value + ">");
    }
}
