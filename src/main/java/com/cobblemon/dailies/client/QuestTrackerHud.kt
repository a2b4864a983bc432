package com.cobblemon.dailies.client

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics

object QuestTrackerHud {
    
    private var lastShowTime: Long = 0
    private var lastQuestHash: Int = 0 // Track quest changes to show on updates
    private const val SHOW_DURATION_MS = 5000L // Show for 5 seconds
    private const val FADE_DURATION_MS = 1000L // Fade out over 1 second
    
    /**
     * Show the quest tracker temporarily
     */
    fun showTracker() {
        lastShowTime = System.currentTimeMillis()
    }
    
    /**
     * Reset tracker state
     */
    fun resetState() {
        lastShowTime = 0
        lastQuestHash = 0
    }
    
    /**
     * Render the quest tracker HUD
     */
    fun render(guiGraphics: GuiGraphics, tickDelta: Float) {
        val client = Minecraft.getInstance()
        if (client.player == null) return
        
        // Only show when player has quests and tracker is visible
        if (!ClientQuestData.hasQuest || !ClientQuestData.isVisible) return
        
        // Check if we should be showing the tracker (timing-based)
        val currentTime = System.currentTimeMillis()
        
        // Calculate a simple hash of current quest data to detect changes
        val allQuests = ClientQuestData.getAllQuests()
        // Each quest adds progress + maxProgress*100 + 10000 if completed, e.g. 3/10 unfinished
        // gives 1003. Different data can sum to the same value and then no reshow happens.
        val currentHash = allQuests.entries.sumOf { (_, quest) -> 
            quest.progress + quest.maxProgress * 100 + if (quest.isCompleted) 10000 else 0
        }
        
        // If quest data changed (progress update, completion, etc.), reset timer
        if (currentHash != lastQuestHash) {
            // A change restarts the five second window, so any progress update brings the panel
            // back into view.
            lastQuestHash = currentHash
            lastShowTime = currentTime // Show tracker for quest updates
        }
        
        // Before any show or change lastShowTime is 0, so this is huge and the panel stays hidden.
        val timeSinceShow = currentTime - lastShowTime
        
        // Calculate alpha for fade out effect
        val alpha = when {
            // Show at full opacity for first SHOW_DURATION_MS
            timeSinceShow < SHOW_DURATION_MS -> 1f
            // Fade out over FADE_DURATION_MS
            timeSinceShow < SHOW_DURATION_MS + FADE_DURATION_MS -> {
                // Halfway through the fade, 500 ms past the show window, alpha is 0.5.
                val fadeProgress = (timeSinceShow - SHOW_DURATION_MS).toFloat() / FADE_DURATION_MS
                val calculatedAlpha = 1f - fadeProgress
                // Hide once nearly transparent
                if (calculatedAlpha < 0.05f) return
                calculatedAlpha
            }
            // Hide completely
            else -> return
        }.coerceIn(0.05f, 1f)
        
        val textRenderer = client.font
        val screenWidth = client.window.guiScaledWidth
        
        // Get all active quests
        val quests = allQuests.entries.toList()
        
        // Calculate panel dimensions
        val questHeight = 22  // Height per quest
        val headerHeight = 14
        val padding = 8
        
        // Calculate width based on widest content
        var maxWidth = 0
        for ((_, quest) in quests) {
            // Descriptions over 35 characters become 32 characters plus "...", 35 in total; this
            // must match the drawing loop so the width fits.
            val description = if (quest.description.length > 35) {
                quest.description.take(32) + "..."
            } else {
                quest.description
            }
            
            // The measured completed text is longer than the drawn "✓" alone, leaving some spare
            // width.
            val progressText = if (quest.isCompleted) {
                "§a✓ Complete"
            } else {
                "${quest.progress}/${quest.maxProgress}"
            }
            
            // The 10 pixels keep description and progress apart when measured on one line, though
            // progress is drawn on a second row.
            val questWidth = textRenderer.width(description) + textRenderer.width(progressText) + 10
            if (questWidth > maxWidth) {
                maxWidth = questWidth
            }
        }
        
        // Add minimum width based on header
        val headerText = "§6Daily Quests (${quests.size})"
        val headerWidth = textRenderer.width(headerText)
        if (headerWidth > maxWidth) {
            maxWidth = headerWidth
        }
        
        val width = maxWidth + padding * 2
        // Height is header plus 22 per quest plus bottom padding; two quests give 14 + 44 + 8 =
        // 66.
        val height = headerHeight + (quests.size * questHeight) + padding
        
        // Position at top-right with margin
        val x = screenWidth - width - 15
        val y = 15
        
        // Apply alpha to all colors
        val alphaInt = (alpha * 255).toInt().coerceIn(0, 255)
        val backgroundColor = (alphaInt shl 24) or 0x000000
        val outlineColor = (alphaInt shl 24) or 0x555555
        val headerColor = (alphaInt shl 24) or 0xFFAA00
        val questTextColor = (alphaInt shl 24) or 0xFFFFFF
        val progressColor = (alphaInt shl 24) or 0xAAAAAA
        val completedColor = (alphaInt shl 24) or 0x55FF55
        
        // Draw background
        guiGraphics.fill(x, y, x + width, y + height, backgroundColor)
        
        // Draw outline
        guiGraphics.renderOutline(x, y, width, height, outlineColor)
        
        // Draw header
        guiGraphics.drawString(
            textRenderer,
            headerText,
            x + padding,
            y + 4,
            headerColor,
            true
        )
        
        // Draw each quest
        var currentY = y + headerHeight
        for ((_, quest) in quests) {
            // Truncate title if too long
            val description = if (quest.description.length > 35) {
                quest.description.take(32) + "..."
            } else {
                quest.description
            }
            
            // Progress text
            val progressText = if (quest.isCompleted) {
                "§a✓"
            } else {
                "${quest.progress}/${quest.maxProgress}"
            }
            
            // Draw quest description
            val textColor = if (quest.isCompleted) completedColor else questTextColor
            guiGraphics.drawString(
                textRenderer,
                description,
                x + padding,
                currentY,
                textColor,
                true
            )
            
            // Draw progress on second row
            val progressWidth = textRenderer.width(progressText)
            // Progress is right-aligned against the panel's inner edge, 10 pixels below the
            // description.
            guiGraphics.drawString(
                textRenderer,
                progressText,
                x + width - padding - progressWidth,
                currentY + 10, // Move progress to second row
                if (quest.isCompleted) completedColor else progressColor,
                true
            )
            
            currentY += questHeight
        }
    }
}
