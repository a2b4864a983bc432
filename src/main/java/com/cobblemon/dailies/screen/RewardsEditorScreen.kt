/*
 * Edits reward item lists and per-tier requirements for four quest types, each with three tiers,
 * starting from data passed in from the open packet and sending the result back through the save
 * packet. The constructor copies the incoming rewards into mutable EditableReward lists and fills
 * the shared requirementCache from server values or defaults. init() then builds one
 * QuestTypePanel per quest type, and each of those builds one TierPanel per tier; the widget
 * responders write straight into those reward objects and the cache. Scrolling only moves existing
 * widgets through updatePositions, while adding or deleting a reward rebuilds everything through
 * reinitialize. Saving flattens the rewards to "questType_tier" keys, reads the requirements from
 * the cache, sends both and closes, and closing with unsaved edits goes through a confirmation
 * screen.
 */
package com.cobblemon.dailies.screen

import com.cobblemon.dailies.network.RewardsEditorOpenPacket
import com.cobblemon.dailies.network.RewardsEditorSavePacket
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * initialRewardsData is keyed like "catch_pokemon_easy", while initialRequirements is keyed by
 * quest type and then tier; an empty requirements map makes every tier use its default.
 */
class RewardsEditorScreen(
    private val initialRewardsData: Map<String, List<RewardsEditorOpenPacket.SerializedReward>>,
    private val initialRequirements: Map<String, Map<String, Int>> = emptyMap()
) : Screen(Component.literal("Quest Rewards Editor")) {

    /**
     * Because it lives in the companion, this map is shared by every editor instance and outlives
     * the screen; the constructor clears it, so building a new editor drops any values left by the
     * last one.
     */
    companion object {
        // Store requirements in memory during editing session
        val requirementCache = mutableMapOf<String, MutableMap<String, Int>>()
    }

    /**
     * The order sets the order of the panels from top to bottom, and only these keys are read from
     * initialRewardsData and written back on save.
     */
    private val questTypes = listOf(
        "catch_pokemon" to "Catch Pokemon",
        "gain_pokemon_experience" to "Gain Experience",
        "win_pvp_battle" to "Win PvP Battle",
        "trade_pokemon" to "Trade Pokemon"
    )

    private val tiers = listOf("easy" to "Easy", "medium" to "Medium", "hard" to "Hard")

    /**
     * TierPanels hold these same lists by reference, so adding, deleting and typing change this
     * map directly, and saveRewards reads from it.
     */
    private val editableRewards = mutableMapOf<String, MutableMap<String, MutableList<EditableReward>>>()

    // UI Elements
    private val rewardEditors = mutableListOf<QuestTypePanel>()

    // Scrolling
    private var scrollOffset = 0

    // Buttons
    private var saveButton: Button? = null
    private var cancelButton: Button? = null

    // Track unsaved changes
    private var hasUnsavedChanges = false

    /**
     * itemId and count are var because the edit boxes change them in place; the scaling fields are
     * never edited here and pass unchanged from the open packet to the save packet.
     */
    data class EditableReward(
        var itemId: String,
        var count: Int,
        // Scaling config
        val enableScaling: Boolean = false,
        val scalingType: String = "linear",
        val baseRequirement: Int = 500,
        val maxScaling: Double = 4.0
    )

    /**
     * Runs once per construction, unlike init(), which runs again on resize, on reinitialize and
     * when returning from the confirmation screen, so edits made in between are not reset.
     */
    init {
        // Clear the cache when opening the menu
        requirementCache.clear()

        // Initialize editable rewards from server data
        questTypes.forEach { (questType, _) ->
            val tierMap = mutableMapOf<String, MutableList<EditableReward>>()
            val reqMap = mutableMapOf<String, Int>()
            tiers.forEach { (tier, _) ->
                val key = "${questType}_${tier}"
                // A key missing from the server data, e.g. "trade_pokemon_hard", gives an empty
                // list, which the save still sends back.
                tierMap[tier] = initialRewardsData[key]?.map {
                    EditableReward(
                        it.itemId,
                        it.count,
                        it.enableScaling,
                        it.scalingType,
                        it.baseRequirement,
                        it.maxScaling
                    )
                }?.toMutableList() ?: mutableListOf()

                // Initialize requirement from server or defaults (load fresh data)
                val savedReq = initialRequirements[questType]?.get(tier)
                val defaultReq = when (tier) {
                    "easy" -> 1
                    "medium" -> 3
                    "hard" -> 5
                    else -> 1
                }
                // For example, initialRequirements of catch_pokemon → {easy: 2} gives easy 2,
                // medium 3 and hard 5.
                reqMap[tier] = savedReq ?: defaultReq
            }
            editableRewards[questType] = tierMap
            requirementCache[questType] = reqMap
        }
    }

    override fun init() {
        super.init()

        // CRITICAL: Clear everything first
        children().clear()
        renderables.clear()
        rewardEditors.clear()

        // Create UI for each quest type using custom panel class
        var yPos = 40

        questTypes.forEach { (questType, displayName) ->
            val questPanel = QuestTypePanel(questType, displayName, yPos)
            // Widgets are laid out here at unscrolled positions, then moved by the current
            // scrollOffset in updatePositions().
            questPanel.init(yPos)
            questPanel.updatePositions(yPos)
            rewardEditors.add(questPanel)

            // Move to next panel position
            yPos += questPanel.getTotalHeight() + 15
        }

        // Save and Cancel buttons at the bottom
        saveButton = Button.builder(Component.literal("Save Changes")) {
            saveRewards()
        }.bounds(width / 2 - 105, height - 25, 100, 20).build()

        cancelButton = Button.builder(Component.literal("Cancel")) {
            onClose()
        }.bounds(width / 2 + 5, height - 25, 100, 20).build()

        addRenderableWidget(saveButton!!)
        addRenderableWidget(cancelButton!!)
    }

    // Rebuild all widgets and reapply the scrolled layout (for button callbacks)
    private fun reinitialize() {
        // init() handles clearing
        init()

        // Update Y positions of all panels for scrolling/layout changes
        var yPos = 40
        // This re-applies scrollOffset to the widgets that init() just rebuilt and placed.
        rewardEditors.forEach { panel ->
            panel.updatePositions(yPos)
            // The spacing matches init() and calculateTotalHeight, so all three must change
            // together.
            yPos += panel.getTotalHeight() + 15
        }
    }

    /**
     * Order matters: the background first, then the widgets through super.render, then the bars,
     * the title and the panel labels on top.
     */
    override fun render(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick)

        // Use default Screen rendering - let it handle everything
        super.render(guiGraphics, mouseX, mouseY, partialTick)

        // Top and bottom bars
        guiGraphics.fill(0, 0, width, 30, 0xFF222222.toInt())
        guiGraphics.fill(0, height - 30, width, height, 0xFF222222.toInt())

        // Title
        guiGraphics.drawString(font, title.string, 10, 10, 0xFFFFFF, false)

        // Show unsaved changes indicator
        if (hasUnsavedChanges) {
            guiGraphics.drawString(font, "* Unsaved Changes", width - 115, 10, 0xFFFF00, false)
        }

        // Render all text labels
        rewardEditors.forEach { questPanel ->
            questPanel.renderLabels(guiGraphics)
        }
    }

    /**
     * Each wheel notch moves 20 px, and the sign is flipped so a positive scrollY scrolls up; e.g.
     * scrollY -1 raises the offset by 20, clamped to 0..max. Only the widget y values change, and
     * nothing is rebuilt.
     */
    override fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        val scrollAmount = (scrollY * 20).toInt()
        scrollOffset = (scrollOffset - scrollAmount).coerceIn(0, getMaxScrollOffset())

        // Update all UI element positions with new scroll offset
        var yPos = 40
        rewardEditors.forEach { questPanel ->
            questPanel.updatePositions(yPos)
            yPos += questPanel.getTotalHeight() + 15
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
    }

    private fun getMaxScrollOffset(): Int {
        // The extra 100 lets the last rows scroll clear of the bottom bar; e.g. four empty panels
        // give a total of 1070, which on a 480-tall screen gives a maximum of 690, and content
        // that fits gives 0.
        return (calculateTotalHeight() - height + 100).coerceAtLeast(0)
    }

    private fun calculateTotalHeight(): Int {
        // The 40 is the first panel's top and the 50 is trailing padding.
        var total = 40
        rewardEditors.forEach { questPanel ->
            total += questPanel.getTotalHeight() + 15
        }
        return total + 50
    }

    // --- Panel Classes Defined as Inner/Nested to access UI elements and state ---

    inner class QuestTypePanel(
        val questType: String,
        val questDisplayName: String,
        var yPosition: Int
    ) {
        /**
         * Holds one TierPanel per tier, in tiers order; init replaces them, so references kept
         * from before a rebuild point to widgets that are no longer on screen.
         */
        val tierPanels = mutableListOf<TierPanel>()

        fun init(startY: Int) {
            yPosition = startY
            tierPanels.clear()

            // The tiers start 25 below the panel top, leaving room for the title drawn at +12.
            var tierYPos = yPosition + 25
            tiers.forEach { (tier, tierDisplay) ->
                val rewards = editableRewards[questType]?.get(tier) ?: mutableListOf()
                val tierPanel = TierPanel(questType, tier, tierDisplay, rewards, tierYPos)
                tierPanel.init(tierYPos)
                tierPanels.add(tierPanel)

                tierYPos += tierPanel.getHeight() + 5
            }
        }

        /**
         * Example: two rewards in easy and none elsewhere gives 25 + (116 + 5) + 65 + 65 + 10 =
         * 286.
         */
        fun getTotalHeight(): Int {
            // Title (25) + sum of tier heights + bottom padding (10)
            return 25 + tierPanels.sumOf { it.getHeight() + 5 } + 10
        }

        fun renderLabels(guiGraphics: GuiGraphics) {
            val scrolledYPos = yPosition - scrollOffset
            // The panel is skipped only once all of it is above the top edge, so a panel partly
            // scrolled off the top still draws its remaining labels.
            if (scrolledYPos + getTotalHeight() < 0 || scrolledYPos > height) return

            // Quest type title
            val titleY = scrolledYPos + 12
            if (titleY > 30 && titleY < height - 30) {
                guiGraphics.drawString(
                    font,
                    "§e$questDisplayName",
                    20,
                    titleY,
                    0xFFFFFF,
                    false
                )
            }

            tierPanels.forEach { tierPanel ->
                tierPanel.renderLabels(guiGraphics)
            }
        }

        /**
         * This only moves widgets that init already made, so it must come after init; tier offsets
         * use the same getHeight() + 5 steps as init.
         */
        fun updatePositions(newYPos: Int) {
            yPosition = newYPos

            var tierYPos = yPosition + 25
            tierPanels.forEach { tierPanel ->
                tierPanel.updatePositions(tierYPos)
                tierYPos += tierPanel.getHeight() + 5
            }
        }
    }

    /**
     * Its rewards list is the one stored in editableRewards, so changes made here are what
     * saveRewards sends.
     */
    inner class TierPanel(
        val questType: String,
        val tier: String,
        val tierDisplay: String,
        val rewards: MutableList<EditableReward>,
        var yPosition: Int
    ) {
        // UI references
        val itemIdBoxes = mutableListOf<EditBox>()
        /**
         * Like itemIdBoxes and deleteButtons, this list is filled in reward order by init, so
         * index i in each list belongs to rewards[i], and updatePositions relies on that pairing.
         */
        val countBoxes = mutableListOf<EditBox>()
        val deleteButtons = mutableListOf<Button>()
        var addButton: Button? = null
        var requirementBox: EditBox? = null

        // Internal state management
        private fun getRequirement(): Int {
            // Cached requirement only applies when the tier has rewards; otherwise 1
            return editableRewards[questType]?.get(tier)?.firstOrNull()?.let {
                // For example, a cached hard requirement of 5 shows as 5 once the tier has a
                // reward, but as 1 while its list is empty.
                requirementCache[questType]?.get(tier) ?: 1
            } ?: 1
        }

        /**
         * The only caller is the requirement responder, which passes values above 0.
         */
        private fun setRequirement(value: Int) {
            // Store the requirement in cache (no validation)
            requirementCache.getOrPut(questType) { mutableMapOf() }[tier] = value
        }

        /**
         * Widgets are placed at unscrolled positions: the requirement box at +8, then reward rows
         * from +40 every 28 px, then the add button. With yPosition 65 and two rewards, that is
         * 73, then 105 and 133, then the button at 161.
         */
        fun init(startY: Int) {
            yPosition = startY
            itemIdBoxes.clear()
            countBoxes.clear()
            deleteButtons.clear()

            var rewardYPos = yPosition + 8

            // Add requirement editor for this tier
            requirementBox = EditBox(font, 150, rewardYPos, 60, 18, Component.literal("Requirement"))
                .apply {
                    // The value is set before the responder is attached, so filling the box does
                    // not mark the screen as changed; the item and count boxes follow the same
                    // order.
                    value = getRequirement().toString()
                    setResponder { text ->
                        val req = text.toIntOrNull()
                        // Empty, non-numeric or non-positive text leaves the cache at the last
                        // valid value, so clearing the box to retype keeps the old number until a
                        // valid one is entered.
                        if (req != null && req > 0) {
                            setRequirement(req)
                            this@RewardsEditorScreen.hasUnsavedChanges = true
                        }
                    }
                }
            addRenderableWidget(requirementBox!!)

            rewards.forEachIndexed { index, reward ->
                val rewardYOffset = yPosition + 40 + (index * 28)

                // Item ID field
                val itemIdBox = EditBox(font, 40, rewardYOffset, 140, 18, Component.literal("Item ID")).apply {
                    value = reward.itemId
                    setResponder { text ->
                        reward.itemId = text
                        this@RewardsEditorScreen.hasUnsavedChanges = true
                    }
                }
                itemIdBoxes.add(itemIdBox)
                addRenderableWidget(itemIdBox)

                // Count field
                val countBox = EditBox(font, 185, rewardYOffset, 40, 18, Component.literal("Count")).apply {
                    value = reward.count.toString()
                    setResponder { text ->
                        val count = text.toIntOrNull() ?: 1
                        // Text that is not a number stores 1, and numbers are clamped to 1..64, so
                        // "100" stores 64 while the box still shows "100".
                        reward.count = count.coerceIn(1, 64)
                        this@RewardsEditorScreen.hasUnsavedChanges = true
                    }
                }
                countBoxes.add(countBox)
                addRenderableWidget(countBox)

                // Delete button
                val deleteBtn = Button.builder(Component.literal("×")) {
                    // index was captured when this row was built. The rebuild right after gives
                    // the remaining rows indices that match the shorter list; without it, a later
                    // click on an old button would remove the wrong entry or go past the end.
                    rewards.removeAt(index)
                    this@RewardsEditorScreen.hasUnsavedChanges = true
                    this@RewardsEditorScreen.reinitialize()
                }.bounds(230, rewardYOffset, 18, 18).build()
                deleteButtons.add(deleteBtn)
                addRenderableWidget(deleteBtn)
            }

            // Add button
            val addBtnY = yPosition + 40 + (rewards.size * 28)
            addButton = Button.builder(Component.literal("+ Add")) {
                rewards.add(EditableReward("minecraft:diamond", 1))
                this@RewardsEditorScreen.hasUnsavedChanges = true
                // The new row has no widgets until init runs again, so the rebuild is needed; its
                // scaling fields take the EditableReward defaults.
                this@RewardsEditorScreen.reinitialize()
            }.bounds(40, addBtnY, 60, 18).build()
            addRenderableWidget(addButton!!)
        }

        fun getHeight(): Int {
            val rewardsHeight = rewards.size * 28
            // The 40 covers the header and the requirement box, and the 20 covers the add button;
            // e.g. no rewards gives 60 and three gives 144.
            return 40 + rewardsHeight + 20
        }

        fun renderLabels(guiGraphics: GuiGraphics) {
            val scrolledYPos = yPosition - scrollOffset
            // A tier whose top is more than 100 px above the screen has its header and item label
            // well above the top bar anyway.
            if (scrolledYPos < -100 || scrolledYPos > height) return

            // Tier header
            val headerY = scrolledYPos + 12
            if (headerY > 30 && headerY < height - 30) {
                guiGraphics.drawString(
                    font,
                    "  $tierDisplay - Req:",
                    40,
                    headerY,
                    0xFFFFAA,
                    false
                )
            }

            // "Item:" label
            if (rewards.isNotEmpty()) {
                // This sits 12 px above the first reward row at +40.
                val itemLabelYScrolled = scrolledYPos + 40 - 12
                if (itemLabelYScrolled > 30 && itemLabelYScrolled < height - 30) {
                    guiGraphics.drawString(font, "Item:", 40, itemLabelYScrolled, 0xCCCCCC, false)
                    guiGraphics.drawString(font, "Count:", 185, itemLabelYScrolled, 0xCCCCCC, false)
                }
            }
        }

        fun updatePositions(newYPos: Int) {
            yPosition = newYPos
            // Widgets are moved and hidden instead of recreated, so any text being typed stays in
            // place while scrolling. Only those whose top edge lies between the 30 px bars stay
            // visible, the same band used for the labels.
            val scrolledY = yPosition - scrollOffset

            // Update requirement box position
            requirementBox?.apply {
                y = scrolledY + 8
                visible = (scrolledY + 8) > 30 && (scrolledY + 8) < this@RewardsEditorScreen.height - 30
            }

            rewards.forEachIndexed { index, _ ->
                val rewardYOffset = scrolledY + 40 + (index * 28)

                // These size checks skip reward rows that have no widgets yet, which can happen if
                // the list grew without a rebuild.
                if (index < itemIdBoxes.size) {
                    itemIdBoxes[index].y = rewardYOffset
                    itemIdBoxes[index].visible = rewardYOffset > 30 && rewardYOffset < height - 30
                }
                if (index < countBoxes.size) {
                    countBoxes[index].y = rewardYOffset
                    countBoxes[index].visible = rewardYOffset > 30 && rewardYOffset < height - 30
                }
                if (index < deleteButtons.size) {
                    deleteButtons[index].y = rewardYOffset
                    deleteButtons[index].visible = rewardYOffset > 30 && rewardYOffset < height - 30
                }
            }

            addButton?.apply {
                val addBtnYOffset = scrolledY + 40 + (rewards.size * 28)
                y = addBtnYOffset
                visible = addBtnYOffset > 30 && addBtnYOffset < this@RewardsEditorScreen.height - 30
            }
        }
    }

    private fun saveRewards() {
        // Convert to serializable format
        val serializedData = mutableMapOf<String, List<RewardsEditorSavePacket.RewardData>>()

        // Every quest type and tier gets a key, including empty lists, so the server receives all
        // twelve keys.
        editableRewards.forEach { (questType, tierMap) ->
            tierMap.forEach { (tier, rewards) ->
                val key = "${questType}_${tier}"
                serializedData[key] = rewards.map {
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

        // Extract requirements from cache
        val requirements = mutableMapOf<String, Map<String, Int>>()
        questTypes.forEach { (questType, _) ->
            val reqMap = mutableMapOf<String, Int>()
            tiers.forEach { (tier, _) ->
                // Get the requirement from cache
                val req = requirementCache[questType]?.get(tier) ?: 1
                reqMap[tier] = req
            }
            requirements[questType] = reqMap
        }

        RewardsEditorSavePacket.sendToServer(serializedData, requirements)
        // This must be cleared before onClose, otherwise a successful save would open the discard
        // prompt.
        hasUnsavedChanges = false

        // Close without warning since we saved
        onClose()
    }

    override fun onClose() {
        // Both the Cancel button and the Escape key come here; passing this screen lets "Go Back"
        // return to it with its edits intact.
        if (hasUnsavedChanges) {
            // Show confirmation dialog
            minecraft?.setScreen(ConfirmDiscardScreen(this))
        } else {
            super.onClose()
        }
    }

    /**
     * Keeps a singleplayer game running while the editor is open.
     */
    override fun isPauseScreen(): Boolean = false

    // Confirmation screen for discarding changes
    inner class ConfirmDiscardScreen(private val parentScreen: RewardsEditorScreen) :
        Screen(Component.literal("Discard Changes?")) {

        override fun init() {
            super.init()

            addRenderableWidget(
                Button.builder(Component.literal("Discard Changes")) {
                    // This closes without sending anything; the edits are lost with the screen,
                    // though requirementCache keeps the typed values until the next editor's
                    // constructor clears them.
                    minecraft?.setScreen(null)
                }.bounds(width / 2 - 105, height / 2 + 10, 100, 20).build()
            )

            addRenderableWidget(
                Button.builder(Component.literal("Go Back")) {
                    // Showing the parent again runs its init(), which rebuilds the widgets from
                    // the unchanged editableRewards and cache, while the constructor block does
                    // not run again.
                    minecraft?.setScreen(parentScreen)
                }.bounds(width / 2 + 5, height / 2 + 10, 100, 20).build()
            )
        }

        override fun render(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
            this.renderBackground(guiGraphics, mouseX, mouseY, partialTick)

            guiGraphics.drawCenteredString(font, "You have unsaved changes.", width / 2, height / 2 - 30, 0xFFFFFF)
            guiGraphics.drawCenteredString(font, "Are you sure you want to discard them?", width / 2, height / 2 - 15, 0xFFFFFF)

            // The message is drawn before super.render, so the buttons draw over it if they
            // overlap.
            super.render(guiGraphics, mouseX, mouseY, partialTick)
        }

        override fun isPauseScreen(): Boolean = false
    }
}
