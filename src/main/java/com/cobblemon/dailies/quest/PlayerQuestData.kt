/*
 * Holds one accepted quest with its acceptance time in epoch milliseconds, completion and reward
 * flags, and generated rewards.
 */
package com.cobblemon.dailies.quest

import net.minecraft.world.item.ItemStack

data class PlayerQuestData(
    val quest: DailyQuest,
    val acceptedTime: Long = System.currentTimeMillis(),
    var isCompleted: Boolean = false,
    var isRewardClaimed: Boolean = false,
    var generatedRewards: List<ItemStack>? = null
)
