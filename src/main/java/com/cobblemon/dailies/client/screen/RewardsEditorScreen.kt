/*
 * Edits, on the client, the item rewards and completion requirement for every pairing of quest
 * type and tier, then sends them to the server in one save packet. The constructor copies the
 * packet data into mutable EditableReward lists and fills the shared requirementCache. init builds
 * one QuestTypePanel per quest type, each holding one TierPanel per tier, and their widgets write
 * straight into those lists and that cache. Scrolling only moves widgets through updatePositions,
 * while adding or deleting a reward rebuilds every widget through reinitialize. Saving reads the
 * lists and cache back out, and closing with unsaved edits goes through ConfirmDiscardScreen
 * first.
 */
package com.cobblemon.dailies.client.screen

import com.cobblemon.dailies.network.RewardsEditorOpenPacket
import com.cobblemon.dailies.network.RewardsEditorSavePacket
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * initialRewardsData is keyed by quest type and tier joined with an underscore, such as
 * "catch_pokemon_easy". initialRequirements is keyed by quest type, then by tier.
 */
class RewardsEditorScreen(
    private val initialRewardsData: Map<String, List<RewardsEditorOpenPacket.SerializedReward>>,
    private val initialRequirements: Map<String, Map<String, Int>> = emptyMap()
) : Screen(Component.literal("Quest Rewards Editor")) {

    companion object {
        // Shared requirement values per quest type and tier; reset whenever a new editor is constructed
        val requirementCache = mutableMapOf<String, MutableMap<String, Int>>()
    }

    /**
     * The first value of each pair builds the map and packet keys, and the second is only drawn as
     * a label. List order sets the top-to-bottom order of the panels.
     */
    private val questTypes = listOf(
        "catch_pokemon" to "Catch Pokemon",
        "gain_pokemon_experience" to "Gain Experience",
        "win_pvp_battle" to "Win PvP Battle",
        "trade_pokemon" to "Trade Pokemon"
    )

    private val tiers = listOf(
        "easy" to "Easy",
        "medium" to "Medium",
        "hard" to "Hard"
    )

    /**
     * Maps quest type to tier to reward list. Each TierPanel holds the same list object, so widget
     * responders edit it directly and saveRewards reads the edits from here.
     */
    private val editableRewards = mutableMapOf<String, MutableMap<String, MutableList<EditableReward>>>()
    private val rewardEditors = mutableListOf<QuestTypePanel>()

    private var scrollOffset = 0
    /**
     * Example: content 700 and screen height 480 give 700 - 480 + 100 = 320. Content shorter than
     * the screen gives 0, so scrolling stays put.
     */
    private val maxScrollOffset: Int
        get() {
            val contentHeight = calculateTotalHeight()
            val visibleHeight = height
            // Add extra padding to ensure requirement slots are always reachable
            val extraPadding = 100
            return (contentHeight - visibleHeight + extraPadding).coerceAtLeast(0)
        }

    private var saveButton: Button? = null
    private var cancelButton: Button? = null

    private var hasUnsavedChanges = false

    /**
     * Only itemId and count are changed by widgets. The scaling fields pass unchanged from the
     * open packet to the save packet, and rewards added in the editor get the defaults.
     */
    data class EditableReward(
        var itemId: String,
        var count: Int,
        val enableScaling: Boolean = false,
        val scalingType: String = "linear",
        val baseRequirement: Int = 500,
        val maxScaling: Double = 4.0
    )

    /**
     * The cache is cleared first so values from an earlier editor are not carried over. A tier
     * missing from initialRequirements falls back to 1, 3 or 5 for easy, medium or hard.
     */
    init {
        // Initialize editable rewards from provided data
        requirementCache.clear()
        questTypes.forEach { (questType, _) ->
            val tierMap = mutableMapOf<String, MutableList<EditableReward>>()
            val reqMap = mutableMapOf<String, Int>()
            
            tiers.forEach { (tier, _) ->
                val rewards = initialRewardsData["${questType}_$tier"]?.map {
                    EditableReward(
                        it.itemId, 
                        it.count, 
                        it.enableScaling,
                        it.scalingType,
                        it.baseRequirement,
                        it.maxScaling
                    )
                }?.toMutableList() ?: mutableListOf()
                // A key absent from initialRewardsData yields an empty list, so every tier always
                // has a list to edit.
                tierMap[tier] = rewards
                
                // Initialize requirement
                val req = initialRequirements[questType]?.get(tier) 
                    ?: when(tier) {
                        "easy" -> 1
                        "medium" -> 3
                        "hard" -> 5
                        else -> 1
                    }
                reqMap[tier] = req
            }
            editableRewards[questType] = tierMap
            requirementCache[questType] = reqMap
        }
    }

    /**
     * Runs when the screen opens, on resize, and from reinitialize. Widgets are discarded and
     * rebuilt from editableRewards, so edits survive because they live in the data lists, not in
     * the widgets.
     */
    override fun init() {
        super.init()

        // Clear existing widgets
        clearWidgets()
        rewardEditors.clear()

        // Calculate positions for reward editors
        var currentY = 40 // Start below header

        questTypes.forEach { (questType, displayName) ->
            val panel = QuestTypePanel(questType, displayName, currentY)
            panel.init(currentY)
            // TierPanel.init places widgets at unscrolled positions, and this call then applies
            // scrollOffset and the header and footer visibility rules.
            panel.updatePositions(currentY)
            rewardEditors.add(panel)
            // Each panel is laid out in document coordinates with 15 pixels between panels;
            // updatePositions moves its widgets by the current scrollOffset.
            currentY += panel.totalHeight + 15
        }

        // Add save and cancel buttons
        saveButton = Button.builder(Component.literal("Save Changes")) {
            saveRewards()
        }.bounds(width / 2 - 105, height - 25, 100, 20).build()
        addRenderableWidget(saveButton!!)

        cancelButton = Button.builder(Component.literal("Cancel")) {
            onClose()
        }.bounds(width / 2 + 5, height - 25, 100, 20).build()
        addRenderableWidget(cancelButton!!)
    }

    /**
     * Rebuilds after an add or delete; init already places the widgets at the current
     * scrollOffset, and this second pass places them there again.
     */
    private fun reinitialize() {
        init()
        
        // Reposition all panels based on current scroll
        var currentY = 40
        rewardEditors.forEach { panel ->
            panel.updatePositions(currentY)
            currentY += panel.totalHeight + 15
        }
    }

    /**
     * Widgets are drawn by super.render before the header and footer bars are filled. The bars
     * then cover any widget edge under them, and the title and labels are drawn on top.
     */
    override fun render(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick)
        super.render(guiGraphics, mouseX, mouseY, partialTick)

        // Render header background
        guiGraphics.fill(0, 0, width, 30, 0xFF222222.toInt())
        
        // Render footer background
        guiGraphics.fill(0, height - 30, width, height, 0xFF222222.toInt())

        // Render title
        guiGraphics.drawString(font, title.string, 10, 10, 0xFFFFFF, false)

        // Render unsaved changes indicator
        if (hasUnsavedChanges) {
            val warningText = "* Unsaved Changes"
            guiGraphics.drawString(font, warningText, width - 115, 10, 0xFFFF00, false)
        }

        // Render quest type panels
        rewardEditors.forEach { panel ->
            panel.renderLabels(guiGraphics)
        }
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // A wheel step up, verticalAmount 1, lowers the offset by 20. Example: offset 30 becomes
        // 10, then a second step clamps it to 0.
        scrollOffset = (scrollOffset - (verticalAmount * 20).toInt()).coerceIn(0, maxScrollOffset)
        
        // Update positions without reinitializing
        var currentY = 40
        rewardEditors.forEach { panel ->
            panel.updatePositions(currentY)
            currentY += panel.totalHeight + 15
        }
        
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    /**
     * Must match the layout in init: 40 at the top, each panel plus 15, and 50 extra at
     * the end.
     */
    private fun calculateTotalHeight(): Int {
        // Uses each panel's current totalHeight, so the scroll limit grows and shrinks as rewards
        // are added or removed.
        var height = 40
        rewardEditors.forEach { panel ->
            height += panel.totalHeight + 15
        }
        return height + 50
    }

    private fun saveRewards() {
        // Build the rewards data map
        val rewardsData = mutableMapOf<String, List<RewardsEditorSavePacket.RewardData>>()

        // Every quest type and tier key is written, even when its list is empty, so a tier cleared
        // in the editor is sent as an empty list.
        editableRewards.forEach { (questType, tiers) ->
            tiers.forEach { (tier, rewards) ->
                val key = "${questType}_$tier"
                rewardsData[key] = rewards.map {
                    RewardsEditorSavePacket.RewardData(
                        it.itemId,
                        it.count,
                        it.enableScaling,
                        it.scalingType,
                        it.baseRequirement,
                        it.maxScaling
                    )
                }
            }
        }

        // Build requirements map from cache
        val requirements = mutableMapOf<String, Map<String, Int>>()
        questTypes.forEach { (questType, _) ->
            val tierReqs = mutableMapOf<String, Int>()
            tiers.forEach { (tier, _) ->
                tierReqs[tier] = requirementCache[questType]?.get(tier) ?: 1
            }
            requirements[questType] = tierReqs
        }

        // Send to server
        RewardsEditorSavePacket.sendToServer(rewardsData, requirements)

        // Clear unsaved changes flag and close
        hasUnsavedChanges = false
        onClose()
    }

    override fun onClose() {
        if (hasUnsavedChanges) {
            // Show confirmation dialog
            this.minecraft?.setScreen(ConfirmDiscardScreen(this))
        } else {
            super.onClose()
        }
    }

    override fun isPauseScreen(): Boolean {
        // Escape does not close the editor; the buttons are used instead
        return false
    }

    /**
     * "Discard Changes" sets no screen, so the editor closes without saving. "Go Back" shows the
     * same editor instance again, whose init rebuilds widgets from the unchanged editableRewards,
     * so edits are kept.
     */
    inner class ConfirmDiscardScreen(private val parentScreen: RewardsEditorScreen) : 
        Screen(Component.literal("Discard Changes?")) {
        
        override fun init() {
            super.init()
            
            addRenderableWidget(Button.builder(Component.literal("Discard Changes")) {
                minecraft?.setScreen(null)
            }.bounds(width / 2 - 105, height / 2 + 10, 100, 20).build())
            
            addRenderableWidget(Button.builder(Component.literal("Go Back")) {
                minecraft?.setScreen(parentScreen)
            }.bounds(width / 2 + 5, height / 2 + 10, 100, 20).build())
        }
        
        override fun render(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
            renderBackground(guiGraphics, mouseX, mouseY, partialTick)
            guiGraphics.drawCenteredString(font, "You have unsaved changes.", width / 2, height / 2 - 30, 0xFFFFFF)
            guiGraphics.drawCenteredString(font, "Are you sure you want to discard them?", width / 2, height / 2 - 15, 0xFFFFFF)
            // Widgets are drawn after the two text lines, so the buttons appear above them.
            super.render(guiGraphics, mouseX, mouseY, partialTick)
        }
        
        override fun isPauseScreen(): Boolean = false
    }

    /**
     * yPosition is a position in the scrollable content, not on screen. scrollOffset is subtracted
     * only when labels are drawn and widgets are placed.
     */
    inner class QuestTypePanel(
        val questType: String,
        val questDisplayName: String,
        var yPosition: Int
    ) {
        val tierPanels = mutableListOf<TierPanel>()

        fun init(startY: Int) {
            yPosition = startY
            tierPanels.clear()

            var currentY = yPosition + 25 // Space for quest type label
            tiers.forEach { (tier, tierDisplay) ->
                val rewards = editableRewards[questType]?.get(tier) ?: mutableListOf()
                val panel = TierPanel(questType, tier, tierDisplay, rewards, currentY)
                panel.init(currentY)
                tierPanels.add(panel)
                currentY += panel.height + 5
            }
        }

        val totalHeight: Int
            get() = 25 + tierPanels.sumOf { it.height + 5 } + 10

        fun renderLabels(guiGraphics: GuiGraphics) {
            // Adjust for scroll offset
            val adjustedY = yPosition - scrollOffset
            
            // Skip if out of view (the whole panel above the top, or below the bottom)
            if (adjustedY + totalHeight < 0 || adjustedY > height) return
            
            // Draw quest type label (only if visible)
            val labelY = adjustedY + 12
            // Labels are drawn only between the 30-pixel header bar and the 30-pixel footer bar,
            // so they never overlap the bars.
            if (labelY > 30 && labelY < height - 30) {
                guiGraphics.drawString(font, "§e$questDisplayName", 20, labelY, 0xFFFFFF, false)
            }
            
            // Render labels for all tier panels
            tierPanels.forEach { it.renderLabels(guiGraphics) }
        }
        
        fun updatePositions(newY: Int) {
            // Update positions of all elements without recreating them
            yPosition = newY
            var currentY = yPosition + 25
            tierPanels.forEach { panel ->
                panel.updatePositions(currentY)
                currentY += panel.height + 5
            }
        }
    }

    /**
     * rewards is the list stored in editableRewards, so adding or removing here changes what
     * saveRewards sends.
     */
    inner class TierPanel(
        val questType: String,
        val tier: String,
        val tierDisplay: String,
        val rewards: MutableList<EditableReward>,
        var yPosition: Int
    ) {
        val itemIdBoxes = mutableListOf<EditBox>()
        val countBoxes = mutableListOf<EditBox>()
        val deleteButtons = mutableListOf<Button>()
        var addButton: Button? = null
        var requirementBox: EditBox? = null

        /**
         * The layout is the requirement box at +8, then reward rows from +40 every 28 pixels, then
         * the add button below the last row. The reward list is also sized this way in the height
         * property.
         */
        fun init(startY: Int) {
            yPosition = startY
            itemIdBoxes.clear()
            countBoxes.clear()
            deleteButtons.clear()

            // Add requirement slot at the top
            requirementBox = EditBox(font, 150, yPosition + 8, 60, 18, Component.literal("Requirement"))
            // The initial text is set before the responder is attached, so filling it in does not
            // mark the screen as changed.
            requirementBox!!.value = requirement.toString()
            requirementBox!!.setResponder { value ->
                val parsed = value.toIntOrNull()
                // Text that is not a number, or is zero or negative, is ignored and the last valid
                // value is kept. For example, typing "0" leaves the requirement unchanged.
                if (parsed != null && parsed > 0) {
                    requirement = parsed
                    hasUnsavedChanges = true
                }
            }
            addRenderableWidget(requirementBox!!)
            
            // Create text boxes for each reward
            rewards.forEachIndexed { index, reward ->
                val rowY = yPosition + 40 + (index * 28)

                // Item ID box
                val itemIdBox = EditBox(font, 40, rowY, 140, 18, Component.literal("Item ID"))
                itemIdBox.value = reward.itemId
                itemIdBox.setResponder { 
                    reward.itemId = it
                    hasUnsavedChanges = true
                }
                itemIdBoxes.add(itemIdBox)
                addRenderableWidget(itemIdBox)

                // Count box
                val countBox = EditBox(font, 185, rowY, 40, 18, Component.literal("Count"))
                countBox.value = reward.count.toString()
                countBox.setResponder { 
                    // Example: empty text gives 1, "100" gives 64, and "-3" gives 1. The box text
                    // is not rewritten to the clamped value.
                    reward.count = (it.toIntOrNull() ?: 1).coerceIn(1, 64)
                    hasUnsavedChanges = true
                }
                countBoxes.add(countBox)
                addRenderableWidget(countBox)

                // Delete button
                val deleteBtn = Button.builder(Component.literal("×")) {
                    // index is captured when the button is built. reinitialize runs right away and
                    // rebuilds all buttons, so later deletes use fresh indices.
                    rewards.removeAt(index)
                    hasUnsavedChanges = true
                    reinitialize()
                }.bounds(230, rowY, 18, 18).build()
                deleteButtons.add(deleteBtn)
                addRenderableWidget(deleteBtn)
            }

            // Add button
            addButton = Button.builder(Component.literal("+ Add")) {
                // A new reward defaults to one diamond with the default scaling settings.
                rewards.add(EditableReward("minecraft:diamond", 1))
                hasUnsavedChanges = true
                reinitialize()
            }.bounds(40, yPosition + 40 + (rewards.size * 28), 60, 18).build()
            addRenderableWidget(addButton!!)
        }

        val height: Int
            get() = 40 + (rewards.size * 28) + 20  // Header, reward rows and the add button
            
        fun renderLabels(guiGraphics: GuiGraphics) {
            // Adjust for scroll offset
            val adjustedY = yPosition - scrollOffset
            
            // Skip if out of view
            if (adjustedY < -100 || adjustedY > this@RewardsEditorScreen.height) return
            
            // Draw tier label
            val labelY = adjustedY + 12
            if (labelY > 30 && labelY < this@RewardsEditorScreen.height - 30) {
                guiGraphics.drawString(font, "  $tierDisplay - Req:", 40, labelY, 0xFFFFAA, false)
            }

            // Draw column headers only if there are rewards
            if (rewards.isNotEmpty()) {
                // The column headers sit 12 pixels above the first reward row.
                val headerY = adjustedY + 40 - 12
                if (headerY > 30 && headerY < this@RewardsEditorScreen.height - 30) {
                    guiGraphics.drawString(font, "Item:", 40, headerY, 0xCCCCCC, false)
                    guiGraphics.drawString(font, "Count:", 185, headerY, 0xCCCCCC, false)
                }
            }
        }
        
        /**
         * Widgets in the header or footer band are hidden (visible = false) so they cannot be
         * clicked through the bars.
         */
        fun updatePositions(newY: Int) {
            // Update positions of all widgets without recreating them
            yPosition = newY
            val adjustedY = yPosition - scrollOffset
            
            // Update requirement box position
            requirementBox?.let { box ->
                box.y = adjustedY + 8
                box.visible = (adjustedY + 8 > 30 && adjustedY + 8 < this@RewardsEditorScreen.height - 30)
            }
            
            // Update all reward widgets
            rewards.forEachIndexed { index, reward ->
                val rowY = adjustedY + 40 + (index * 28)
                
                // The widget lists are built from this same rewards list in init, so the bounds
                // checks only matter if the list changes without a rebuild.
                if (index < itemIdBoxes.size) {
                    itemIdBoxes[index].y = rowY
                    itemIdBoxes[index].visible = (rowY > 30 && rowY < this@RewardsEditorScreen.height - 30)
                }
                if (index < countBoxes.size) {
                    countBoxes[index].y = rowY
                    countBoxes[index].visible = (rowY > 30 && rowY < this@RewardsEditorScreen.height - 30)
                }
                if (index < deleteButtons.size) {
                    deleteButtons[index].y = rowY
                    deleteButtons[index].visible = (rowY > 30 && rowY < this@RewardsEditorScreen.height - 30)
                }
            }
            
            // Update add button
            addButton?.let { btn ->
                val btnY = adjustedY + 40 + (rewards.size * 28)
                btn.y = btnY
                btn.visible = (btnY > 30 && btnY < this@RewardsEditorScreen.height - 30)
            }
        }
        
        /**
         * The value lives in requirementCache rather than the panel, so it survives widget
         * rebuilds and is what saveRewards reads. A missing entry reads as 1, and the setter
         * creates the quest type's map when it is absent.
         */
        private var requirement: Int
            get() = requirementCache[questType]?.get(tier) ?: 1
            set(value) {
                requirementCache.getOrPut(questType) { mutableMapOf() }[tier] = value
            }
    }
}
