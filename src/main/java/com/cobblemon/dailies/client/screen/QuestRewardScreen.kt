/*
 * Renders the quest reward container on the client in a six-row chest layout. The init block sizes
 * the window and places the labels, and renderBg paints the chest texture centred on screen.
 * render adds tooltips on top of the inherited slot drawing, and renderLabels writes fixed
 * captions.
 */
package com.cobblemon.dailies.client.screen

import com.cobblemon.dailies.screen.QuestRewardScreenHandler

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.player.Inventory

/**
 * Client-side screen for viewing quest rewards.
 * Uses the vanilla chest GUI texture.
 */
class QuestRewardScreen(
    handler: QuestRewardScreenHandler,
    inventory: Inventory,
    title: Component
) : AbstractContainerScreen<QuestRewardScreenHandler>(handler, inventory, title) {
    
    private val backgroundTexture = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png")
    
    /**
     * The height 114 + 6 * 18 = 222 fits six rows of 18-pixel slots above the player inventory,
     * and the inventory label at 128 equals 222 - 94.
     */
    init {
        // Chest GUI dimensions
        imageHeight = 114 + 6 * 18
        imageWidth = 176
        
        // Label positions
        inventoryLabelY = 128
        titleLabelY = 6
    }
    
    override fun renderBg(guiGraphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        // Draw the vanilla chest GUI background
        val left = (width - imageWidth) / 2
        // Centres the window, so a 480x270 screen gives left = (480 - 176) / 2 = 152 and top =
        // (270 - 222) / 2 = 24.
        val top = (height - imageHeight) / 2
        
        // Draw the full chest background
        guiGraphics.blit(backgroundTexture, left, top, 0, 0, imageWidth, imageHeight)
    }
    
    override fun render(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.render(guiGraphics, mouseX, mouseY, partialTick)
        // Runs after super.render so hovered item tooltips draw above the slots and labels.
        renderTooltip(guiGraphics, mouseX, mouseY)
    }
    
    /**
     * Both captions are fixed literals, so the title given to the constructor is not drawn here.
     */
    override fun renderLabels(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        // Draw title
        guiGraphics.drawString(font, Component.literal("Quest Rewards"), titleLabelX, titleLabelY, 0x404040, false)
        // Draw inventory label
        guiGraphics.drawString(font, Component.literal("Inventory"), inventoryLabelX, inventoryLabelY, 0x404040, false)
    }
}
