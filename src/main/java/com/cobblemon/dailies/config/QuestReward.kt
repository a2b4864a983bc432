package com.cobblemon.dailies.config

/**
 * Reward item for a quest
 */
data class QuestReward(
    val itemId: String,
    val count: Int = 1,
    val displayName: String? = null,
    val nbt: String? = null,
    val enableScaling: Boolean = false,
    val scalingType: String = "linear",
    val baseRequirement: Int = 500,
    val maxScaling: Double = 4.0,
    val scalingSteps: Map<Int, Double>? = null
)
