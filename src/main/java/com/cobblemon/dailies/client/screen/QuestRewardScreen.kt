package com.cobblemon.dailies.client.screen

import com.cobblemon.dailies.screen.QuestRewardScreenHandler

import net.minecraft.class_1661
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_465

/**
 * Client-side screen for viewing quest rewards.
 * Uses the vanilla chest GUI texture.
 */
class QuestRewardScreen(
    handler: QuestRewardScreenHandler,
    inventory: class_1661,
    title: class_2561
) : class_465<QuestRewardScreenHandler>(handler, inventory, title) {
    
    private val backgroundTexture = class_2960.method_60656("textures/gui/container/generic_54.png")
    
    init {
        // Chest GUI dimensions
        field_2779 = 114 + 6 * 18
        field_2792 = 176
        
        // Label positions
        field_25270 = 128
        field_25268 = 6
    }
    
    override fun method_2389(guiGraphics: class_332, partialTick: Float, mouseX: Int, mouseY: Int) {
        // Draw the vanilla chest GUI background
        val i = (field_22789 - field_2792) / 2
        val j = (field_22790 - field_2779) / 2
        
        // Draw the full chest background
        guiGraphics.method_25302(backgroundTexture, i, j, 0, 0, field_2792, 222)
    }
    
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        // Tooltips are drawn after the rest so they appear on top of slots and labels.
        method_2380(guiGraphics, mouseX, mouseY)
    }
    
    override fun method_2388(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // Draw title
        guiGraphics.method_51439(field_22793, class_2561.method_43470("Quest Rewards"), field_25267, field_25268, 0x404040, false)
        // Draw inventory label
        guiGraphics.method_51439(field_22793, class_2561.method_43470("Inventory"), field_25269, field_25270, 0x404040, false)
    }
}
