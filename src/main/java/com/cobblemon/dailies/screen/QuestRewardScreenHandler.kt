package com.cobblemon.dailies.screen

import com.cobblemon.dailies.CobblemonDailies
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

/**
 * Menu over a 27-slot reward inventory, so handler slots 0-26 are the rewards and 27-62 the
 * player's inventory and hotbar; the index checks below depend on that layout.
 */
class QuestRewardScreenHandler(
    syncId: Int,
    playerInventory: Inventory,
    private val rewardInventory: Container = SimpleContainer(27),
    var questType: String = ""
) : AbstractContainerMenu(CobblemonDailies.questRewardMenuType, syncId) {

    private var playerEntity: Player? = null

    init {
        // Add chest slots (3 rows of 9); rewards can be taken out, but nothing can be put in
        for (i in 0 until 3) {
            for (j in 0 until 9) {
                addSlot(object : Slot(rewardInventory, j + i * 9, 8 + j * 18, 18 + i * 18) {
                    override fun mayPlace(stack: ItemStack): Boolean = false
                })
            }
        }

        // Add player inventory slots (3 rows of 9)
        for (i in 0 until 3) {
            for (j in 0 until 9) {
                // Player inventory indices 9-35 are the main grid; indices 0-8 are the hotbar,
                // added separately below.
                addSlot(Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 140 + i * 18))
            }
        }

        // Add hotbar slots
        for (i in 0 until 9) {
            addSlot(Slot(playerInventory, i, 8 + i * 18, 198))
        }

        playerEntity = playerInventory.player
    }

    override fun stillValid(player: Player): Boolean {
        return rewardInventory.stillValid(player)
    }

    override fun quickMoveStack(player: Player, slotIndex: Int): ItemStack {
        var itemStack = ItemStack.EMPTY
        val slot = this.slots[slotIndex]
        if (slot.hasItem()) {
            val sourceStack = slot.item
            itemStack = sourceStack.copy()

            // Only reward slots can be shift-moved; stacks from the player side are refused, so
            // rewards can be taken out but nothing can be put in.
            if (slotIndex < 27) {
                // Chest to inventory
                if (!moveItemStackTo(sourceStack, 27, 63, true)) {
                    return ItemStack.EMPTY
                }
                // Check if all rewards have been claimed
                checkAndMarkRewardsClaimed()
            } else {
                // Inventory to chest - not allowed for rewards
                return ItemStack.EMPTY
            }

            if (sourceStack.isEmpty()) {
                slot.set(ItemStack.EMPTY)
            } else {
                slot.setChanged()
            }
        }
        return itemStack
    }

    override fun clicked(slotIndex: Int, button: Int, actionType: ClickType, player: Player) {
        super.clicked(slotIndex, button, actionType, player)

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
            if (!rewardInventory.getItem(i).isEmpty()) {
                allEmpty = false
                break
            }
        }

        if (allEmpty && playerEntity != null && questType.isNotEmpty()) {
            // Mark this quest as claimed in the quest manager
            CobblemonDailies.questManager.markRewardClaimed(
                playerEntity!!.uuid,
                questType
            )
        }
    }

    override fun removed(player: Player) {
        super.removed(player)
        // Rewards are not returned to the player on close;
        // they must be taken from the menu itself
    }

    /**
     * Set items that should initially display in the menu
     */
    fun setRewardItems(rewards: List<ItemStack>) {
        // Clears the inventory first so rewards left over from an earlier fill never mix with the
        // new list.
        rewardInventory.clearContent()
        rewards.forEachIndexed { index, stack ->
            if (index < 27) {
                // Stores copies so that taking items from the menu does not change the caller's
                // stacks.
                rewardInventory.setItem(index, stack.copy())
            }
        }
    }
}
