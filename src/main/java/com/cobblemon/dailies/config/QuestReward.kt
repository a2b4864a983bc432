package com.cobblemon.dailies.config

/**
 * Reward item for a quest. Every parameter has a default so Gson builds it through the no-argument
 * constructor and fields missing from the JSON keep these defaults instead of null or zero.
 */
data class QuestReward(
    val itemId: String = "",
    val count: Int = 1,
    val displayName: String? = null,
    val nbt: String? = null,
    val enableScaling: Boolean = false,
    val scalingType: String = "linear",
    val baseRequirement: Int = 500,
    val maxScaling: Double = 4.0,
    val scalingSteps: Map<Int, Double>? = null
)
