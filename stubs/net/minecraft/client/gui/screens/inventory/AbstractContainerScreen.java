// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a screen over a menu; renders labels and one text line per filled slot.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Takes the player inventory but never reads it, and has no leftPos or topPos; in Minecraft
 * renderBg is abstract and init centres the image from those positions.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    private int imageWidth = 176;
    private int imageHeight = 166;
    private int titleLabelX = 8;
    private int titleLabelY = 6;
    private int inventoryLabelX = 8;
    private int inventoryLabelY = imageHeight - 94;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    /** Background, labels, then `slot <index>: <count> <id>` for each filled slot, then the widgets. */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
        renderLabels(guiGraphics, mouseX, mouseY);
        // Filled slots become text lines in slot-list order, which Minecraft's screen never draws;
        // a menu with no filled slots adds no lines here.
        List<Slot> slots = menu.slots;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (!stack.isEmpty()) {
                guiGraphics.addLine("slot " + i + ": " + stack);
            }
        }
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** Closing the screen also closes the menu on the server side, as the game's close packet would. */
    @Override
    public void onClose() {
        Minecraft minecraft = getMinecraft();
        if (minecraft.player != null && minecraft.singleplayerServer != null) {
            ServerPlayer serverPlayer =
                    minecraft.singleplayerServer.getPlayerList().getPlayer(minecraft.player.getUUID());
            if (serverPlayer != null && serverPlayer.containerMenu == menu) {
                serverPlayer.closeContainer();
            }
        }
        super.onClose();
    }

    /** Textures draw nothing. */
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(getFont(), getTitle(), titleLabelX, titleLabelY, 0x404040, false);
        // A fixed English label, where Minecraft draws the player inventory's display name.
        guiGraphics.drawString(getFont(), "Inventory", inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    /** No mouse, so no hovered slot and no tooltip. */
    protected void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getTitleLabelX() {
        return titleLabelX;
    }

    public void setTitleLabelX(int titleLabelX) {
        this.titleLabelX = titleLabelX;
    }

    public int getTitleLabelY() {
        return titleLabelY;
    }

    public void setTitleLabelY(int titleLabelY) {
        this.titleLabelY = titleLabelY;
    }

    public int getInventoryLabelX() {
        return inventoryLabelX;
    }

    public void setInventoryLabelX(int inventoryLabelX) {
        this.inventoryLabelX = inventoryLabelX;
    }

    public int getInventoryLabelY() {
        return inventoryLabelY;
    }

    public void setInventoryLabelY(int inventoryLabelY) {
        this.inventoryLabelY = inventoryLabelY;
    }
}
