package com.cobblemon.dailies.client.screen

import com.cobblemon.dailies.network.RewardsEditorOpenPacket
import com.cobblemon.dailies.network.RewardsEditorSavePacket
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_437

/**
 * Editor for per-tier quest rewards and completion requirements. Reward lists are keyed
 * "<questType>_<tier>" (for example "catch_pokemon_easy"); requirements are keyed by quest type,
 * then tier.
 */
class RewardsEditorScreen(
    private val initialRewardsData: Map<String, List<RewardsEditorOpenPacket.SerializedReward>>,
    private val initialRequirements: Map<String, Map<String, Int>> = emptyMap()
) : class_437(class_2561.method_43470("Quest Rewards Editor")) {

    /**
     * Being a companion member, the cache is shared by every instance, so constructing a second
     * editor wipes the values of the first.
     */
    companion object {
        // Shared requirement values per quest type and tier; reset whenever a new editor is constructed
        val requirementCache = mutableMapOf<String, MutableMap<String, Int>>()
    }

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
     * Quest type to tier to reward list. TierPanel edits these lists in place, so saving reads the
     * latest values straight from here.
     */
    private val editableRewards = mutableMapOf<String, MutableMap<String, MutableList<EditableReward>>>()
    private val rewardEditors = mutableListOf<QuestTypePanel>()

    private var scrollOffset = 0
    /**
     * Example: content 700, window 400 gives 700 - 400 + 100 = 400. Never negative, so a short
     * list cannot scroll.
     */
    private val maxScrollOffset: Int
        get() {
            val contentHeight = calculateTotalHeight()
            val visibleHeight = field_22790
            // Add extra padding to ensure requirement slots are always reachable
            val extraPadding = 100
            return (contentHeight - visibleHeight + extraPadding).coerceAtLeast(0)
        }

    private var saveButton: class_4185? = null
    private var cancelButton: class_4185? = null

    private var hasUnsavedChanges = false

    data class EditableReward(
        var itemId: String,
        var count: Int,
        val enableScaling: Boolean = false,
        val scalingType: String = "linear",
        val baseRequirement: Int = 500,
        val maxScaling: Double = 4.0
    )

    /**
     * Fills every quest type and tier, even ones missing from the input, so later lookups always
     * find a list and a requirement.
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
     * Runs on open, on resize and after every add or delete. Clearing first keeps old text boxes
     * and buttons from piling up as stale widgets.
     */
    override fun method_25426() {
        super.method_25426()

        // Clear existing widgets
        method_37067()
        rewardEditors.clear()

        // Calculate positions for reward editors
        var currentY = 40 // Start below header

        questTypes.forEach { (questType, displayName) ->
            val panel = QuestTypePanel(questType, displayName, currentY)
            panel.init(currentY)
            panel.updatePositions(currentY)
            rewardEditors.add(panel)
            // Each panel is laid out in document coordinates with 15 pixels between panels;
            // updatePositions moves its widgets by the current scrollOffset.
            currentY += panel.totalHeight + 15
        }

        // Add save and cancel buttons
        saveButton = class_4185.method_46430(class_2561.method_43470("Save Changes")) {
            saveRewards()
        }.method_46434(field_22789 / 2 - 105, field_22790 - 25, 100, 20).method_46431()
        method_37063(saveButton!!)

        cancelButton = class_4185.method_46430(class_2561.method_43470("Cancel")) {
            method_25419()
        }.method_46434(field_22789 / 2 + 5, field_22790 - 25, 100, 20).method_46431()
        method_37063(cancelButton!!)
    }

    /**
     * Rebuilds after an add or delete; init already places the widgets at the current
     * scrollOffset, and this second pass places them there again.
     */
    private fun reinitialize() {
        method_25426()
        
        // Reposition all panels based on current scroll
        var currentY = 40
        rewardEditors.forEach { panel ->
            panel.updatePositions(currentY)
            currentY += panel.totalHeight + 15
        }
    }

    /**
     * Widgets are drawn by super, then the header and footer bars are filled over them, which
     * hides rows scrolled under those 30-pixel strips.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(guiGraphics, mouseX, mouseY, partialTick)
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        // Render header background
        guiGraphics.method_25294(0, 0, field_22789, 30, 0xFF222222.toInt())
        
        // Render footer background
        guiGraphics.method_25294(0, field_22790 - 30, field_22789, field_22790, 0xFF222222.toInt())

        // Render title
        guiGraphics.method_51433(field_22793, field_22785.string, 10, 10, 0xFFFFFF, false)

        // Render unsaved changes indicator
        if (hasUnsavedChanges) {
            val warningText = "* Unsaved Changes"
            guiGraphics.method_51433(field_22793, warningText, field_22789 - 115, 10, 0xFFFF00, false)
        }

        // Render quest type panels
        rewardEditors.forEach { panel ->
            panel.renderLabels(guiGraphics)
        }
    }

    /**
     * Each wheel notch moves 20 pixels, clamped to 0..maxScrollOffset. Only positions change here,
     * so text being typed in a box is kept.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        scrollOffset = (scrollOffset - (verticalAmount * 20).toInt()).coerceIn(0, maxScrollOffset)
        
        // Update positions without reinitializing
        var currentY = 40
        rewardEditors.forEach { panel ->
            panel.updatePositions(currentY)
            currentY += panel.totalHeight + 15
        }
        
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    /**
     * Must match the layout in method_25426: 40 at the top, each panel plus 15, and 50 extra at
     * the end.
     */
    private fun calculateTotalHeight(): Int {
        var height = 40
        rewardEditors.forEach { panel ->
            height += panel.totalHeight + 15
        }
        return height + 50
    }

    /**
     * Sends every quest type and tier, including empty lists, so the server gets the complete
     * state rather than a diff.
     */
    private fun saveRewards() {
        // Build the rewards data map
        val rewardsData = mutableMapOf<String, List<RewardsEditorSavePacket.RewardData>>()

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
        method_25419()
    }

    /**
     * Any close route, including the Cancel button, comes here; with unsaved changes the confirm
     * screen opens and this screen stays alive.
     */
    override fun method_25419() {
        if (hasUnsavedChanges) {
            // Show confirmation dialog
            this.field_22787?.method_1507(ConfirmDiscardScreen(this))
        } else {
            super.method_25419()
        }
    }

    override fun method_25421(): Boolean {
        // Escape does not close the editor; the buttons are used instead
        return false
    }

    inner class ConfirmDiscardScreen(private val parentScreen: RewardsEditorScreen) : 
        class_437(class_2561.method_43470("Discard Changes?")) {
        
        override fun method_25426() {
            super.method_25426()
            
            method_37063(class_4185.method_46430(class_2561.method_43470("Discard Changes")) {
                // Setting a null screen closes everything and drops the unsaved edits; nothing is
                // sent.
                field_22787?.method_1507(null)
            }.method_46434(field_22789 / 2 - 105, field_22790 / 2 + 10, 100, 20).method_46431())
            
            method_37063(class_4185.method_46430(class_2561.method_43470("Go Back")) {
                // Returns to the same instance, so the edits and the dirty flag are kept.
                field_22787?.method_1507(parentScreen)
            }.method_46434(field_22789 / 2 + 5, field_22790 / 2 + 10, 100, 20).method_46431())
        }
        
        override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
            method_25420(guiGraphics, mouseX, mouseY, partialTick)
            guiGraphics.method_25300(field_22793, "You have unsaved changes.", field_22789 / 2, field_22790 / 2 - 30, 0xFFFFFF)
            guiGraphics.method_25300(field_22793, "Are you sure you want to discard them?", field_22789 / 2, field_22790 / 2 - 15, 0xFFFFFF)
            super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        }
        
        override fun method_25421(): Boolean = false
    }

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

        /**
         * 25 for the label, each tier's height plus 5, then 10 of bottom margin.
         */
        val totalHeight: Int
            get() = 25 + tierPanels.sumOf { it.height + 5 } + 10

        fun renderLabels(guiGraphics: class_332) {
            // Adjust for scroll offset
            val adjustedY = yPosition - scrollOffset
            
            // Skip if out of view (the whole panel above the top, or below the bottom)
            if (adjustedY + totalHeight < 0 || adjustedY > field_22790) return
            
            // Draw quest type label (only if visible)
            val labelY = adjustedY + 12
            // Only draws between the 30-pixel header and the footer bars.
            if (labelY > 30 && labelY < field_22790 - 30) {
                guiGraphics.method_51433(field_22793, "§e$questDisplayName", 20, labelY, 0xFFFFFF, false)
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

    inner class TierPanel(
        val questType: String,
        val tier: String,
        val tierDisplay: String,
        val rewards: MutableList<EditableReward>,
        var yPosition: Int
    ) {
        val itemIdBoxes = mutableListOf<class_342>()
        val countBoxes = mutableListOf<class_342>()
        val deleteButtons = mutableListOf<class_4185>()
        var addButton: class_4185? = null
        var requirementBox: class_342? = null

        fun init(startY: Int) {
            yPosition = startY
            itemIdBoxes.clear()
            countBoxes.clear()
            deleteButtons.clear()

            // Add requirement slot at the top
            requirementBox = class_342(field_22793, 150, yPosition + 8, 60, 18, class_2561.method_43470("Requirement"))
            requirementBox!!.method_1852(requirement.toString())
            requirementBox!!.method_1863 { value ->
                val parsed = value.toIntOrNull()
                // Non-numeric, zero or negative input is ignored and the last valid requirement is
                // kept, so a half-typed value never reaches the cache.
                if (parsed != null && parsed > 0) {
                    requirement = parsed
                    hasUnsavedChanges = true
                }
            }
            method_37063(requirementBox!!)
            
            // Create text boxes for each reward
            rewards.forEachIndexed { index, reward ->
                val rowY = yPosition + 40 + (index * 28)

                // Item ID box
                val itemIdBox = class_342(field_22793, 40, rowY, 140, 18, class_2561.method_43470("Item ID"))
                itemIdBox.method_1852(reward.itemId)
                itemIdBox.method_1863 { 
                    reward.itemId = it
                    hasUnsavedChanges = true
                }
                itemIdBoxes.add(itemIdBox)
                method_37063(itemIdBox)

                // Count box
                val countBox = class_342(field_22793, 185, rowY, 40, 18, class_2561.method_43470("Count"))
                countBox.method_1852(reward.count.toString())
                countBox.method_1863 { 
                    // Unparsable input becomes 1, and the count is kept between 1 and 64. The box
                    // still shows what was typed.
                    reward.count = (it.toIntOrNull() ?: 1).coerceIn(1, 64)
                    hasUnsavedChanges = true
                }
                countBoxes.add(countBox)
                method_37063(countBox)

                // Delete button
                val deleteBtn = class_4185.method_46430(class_2561.method_43470("×")) {
                    rewards.removeAt(index)
                    hasUnsavedChanges = true
                    reinitialize()
                }.method_46434(230, rowY, 18, 18).method_46431()
                deleteButtons.add(deleteBtn)
                method_37063(deleteBtn)
            }

            // Add button
            addButton = class_4185.method_46430(class_2561.method_43470("+ Add")) {
                // A new row starts as one minecraft:diamond with scaling off and the default
                // scaling settings.
                rewards.add(EditableReward("minecraft:diamond", 1))
                hasUnsavedChanges = true
                reinitialize()
            }.method_46434(40, yPosition + 40 + (rewards.size * 28), 60, 18).method_46431()
            method_37063(addButton!!)
        }

        /**
         * Example: 2 rewards give 40 + 56 + 20 = 116. Rows are 28 pixels apart, starting 40 below
         * the tier top.
         */
        val height: Int
            get() = 40 + (rewards.size * 28) + 20  // Header, reward rows and the add button
            
        fun renderLabels(guiGraphics: class_332) {
            // Adjust for scroll offset
            val adjustedY = yPosition - scrollOffset
            
            // Skip if out of view
            if (adjustedY < -100 || adjustedY > field_22790) return
            
            // Draw tier label
            val labelY = adjustedY + 12
            if (labelY > 30 && labelY < field_22790 - 30) {
                guiGraphics.method_51433(field_22793, "  $tierDisplay - Req:", 40, labelY, 0xFFFFAA, false)
            }

            // Draw column headers only if there are rewards
            if (rewards.isNotEmpty()) {
                val headerY = adjustedY + 40 - 12
                if (headerY > 30 && headerY < field_22790 - 30) {
                    guiGraphics.method_51433(field_22793, "Item:", 40, headerY, 0xCCCCCC, false)
                    guiGraphics.method_51433(field_22793, "Count:", 185, headerY, 0xCCCCCC, false)
                }
            }
        }
        
        /**
         * Widgets in the header or footer band are hidden via field_22764 so they cannot be
         * clicked through the bars.
         */
        fun updatePositions(newY: Int) {
            // Update positions of all widgets without recreating them
            yPosition = newY
            val adjustedY = yPosition - scrollOffset
            
            // Update requirement box position
            requirementBox?.let { box ->
                box.method_46419(adjustedY + 8)
                box.field_22764 = (adjustedY + 8 > 30 && adjustedY + 8 < field_22790 - 30)
            }
            
            // Update all reward widgets
            rewards.forEachIndexed { index, reward ->
                val rowY = adjustedY + 40 + (index * 28)
                
                // The size checks keep this from going out of bounds if the reward list and widget
                // lists differ in length, for example between a list change and the rebuild.
                if (index < itemIdBoxes.size) {
                    itemIdBoxes[index].method_46419(rowY)
                    itemIdBoxes[index].field_22764 = (rowY > 30 && rowY < field_22790 - 30)
                }
                if (index < countBoxes.size) {
                    countBoxes[index].method_46419(rowY)
                    countBoxes[index].field_22764 = (rowY > 30 && rowY < field_22790 - 30)
                }
                if (index < deleteButtons.size) {
                    deleteButtons[index].method_46419(rowY)
                    deleteButtons[index].field_22764 = (rowY > 30 && rowY < field_22790 - 30)
                }
            }
            
            // Update add button
            addButton?.let { btn ->
                val btnY = adjustedY + 40 + (rewards.size * 28)
                btn.method_46419(btnY)
                btn.field_22764 = (btnY > 30 && btnY < field_22790 - 30)
            }
        }
        
        /**
         * Stored in the shared cache instead of the panel, so a value survives when panels are
         * rebuilt and saveRewards can read it.
         */
        private var requirement: Int
            get() = requirementCache[questType]?.get(tier) ?: 1
            set(value) {
                requirementCache.getOrPut(questType) { mutableMapOf() }[tier] = value
            }
    }
}
