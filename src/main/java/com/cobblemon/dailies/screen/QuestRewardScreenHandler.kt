package com.cobblemon.dailies.screen

import com.cobblemon.dailies.CobblemonDailies
import net.minecraft.class_1263
import net.minecraft.class_1277
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1713
import net.minecraft.class_1735
import net.minecraft.class_1799

/**
 * Menu over a 27-slot reward inventory, so handler slots 0-26 are the rewards and 27-62 the
 * player's inventory and hotbar; the index checks below depend on that layout.
 */
class QuestRewardScreenHandler(
    syncId: Int,
    playerInventory: class_1661,
    private val rewardInventory: class_1263 = class_1277(27),
    var questType: String = ""
) : class_1703(CobblemonDailies.questRewardMenuType, syncId) {

    private var playerEntity: class_1657? = null

    init {
        // Add chest slots (3 rows of 9); rewards can be taken out, but nothing can be put in
        for (i in 0 until 3) {
            for (j in 0 until 9) {
                method_7621(object : class_1735(rewardInventory, j + i * 9, 8 + j * 18, 18 + i * 18) {
                    override fun method_7680(stack: class_1799): Boolean = false
                })
            }
        }

        // Add player inventory slots (3 rows of 9)
        for (i in 0 until 3) {
            for (j in 0 until 9) {
                // Player inventory indices 9-35 are the main grid; indices 0-8 are the hotbar,
                // added separately below.
                method_7621(class_1735(playerInventory as class_1263, j + i * 9 + 9, 8 + j * 18, 140 + i * 18))
            }
        }

        // Add hotbar slots
        for (i in 0 until 9) {
            method_7621(class_1735(playerInventory as class_1263, i, 8 + i * 18, 198))
        }

        playerEntity = playerInventory.field_7546
    }

    override fun method_7597(player: class_1657): Boolean {
        return rewardInventory.method_5443(player)
    }

    override fun method_7601(player: class_1657, slotIndex: Int): class_1799 {
        var itemStack = class_1799.field_8037
        val slot = this.field_7761[slotIndex]
        if (slot.method_7681()) {
            val sourceStack = slot.method_7677()
            itemStack = sourceStack.method_7972()

            // Only reward slots can be shift-moved; stacks from the player side are refused, so
            // rewards can be taken out but nothing can be put in.
            if (slotIndex < 27) {
                // Chest to inventory
                if (!method_7616(sourceStack, 27, 63, true)) {
                    return class_1799.field_8037
                }
                // Check if all rewards have been claimed
                checkAndMarkRewardsClaimed()
            } else {
                // Inventory to chest - not allowed for rewards
                return class_1799.field_8037
            }

            if (sourceStack.method_7960()) {
                slot.method_7673(class_1799.field_8037)
            } else {
                slot.method_7668()
            }
        }
        return itemStack
    }

    override fun method_7593(slotIndex: Int, button: Int, actionType: class_1713, player: class_1657) {
        super.method_7593(slotIndex, button, actionType, player)

        // Check if all rewards have been claimed after taking items from chest
        if (slotIndex < 27) {  // Only check when clicking on chest slots
            // Runs after every click on a reward slot, so emptying the chest by hand also marks
            // the claim, not just shift-clicks.
            checkAndMarkRewardsClaimed()
        }
    }

    /**
     * Marks the claim only once all 27 slots are empty; it needs a known player and a non-empty
     * quest type, otherwise nothing is recorded.
     */
    private fun checkAndMarkRewardsClaimed() {
        // Check if reward inventory is now empty (all items claimed)
        var allEmpty = true
        for (i in 0 until 27) {
            if (!rewardInventory.method_5438(i).method_7960()) {
                allEmpty = false
                break
            }
        }

        if (allEmpty && playerEntity != null && questType.isNotEmpty()) {
            // Mark this quest as claimed in the quest manager
            CobblemonDailies.questManager.markRewardClaimed(
                playerEntity!!.method_5667(),
                questType
            )
        }
    }

    override fun method_7595(player: class_1657) {
        super.method_7595(player)
        // Rewards are not returned to the player on close;
        // they must be taken from the menu itself
    }

    /**
     * Set items that should initially display in the menu
     */
    fun setRewardItems(rewards: List<class_1799>) {
        // Clears the inventory first so rewards left over from an earlier fill never mix with the
        // new list.
        rewardInventory.method_5448()
        rewards.forEachIndexed { index, stack ->
            if (index < 27) {
                // Stores copies so that taking items from the menu does not change the caller's
                // stacks.
                rewardInventory.method_5447(index, stack.method_7972())
            }
        }
    }
}
