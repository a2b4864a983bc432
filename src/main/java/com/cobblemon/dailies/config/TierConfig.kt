package com.cobblemon.dailies.config

/**
 * Configuration for a quest difficulty tier
 */
data class TierConfig(
    val requirement: Int,
    val rewards: List<QuestReward>
)
