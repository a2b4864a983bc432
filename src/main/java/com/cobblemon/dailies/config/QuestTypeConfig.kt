package com.cobblemon.dailies.config

/**
 * Configuration for a specific quest type
 */
data class QuestTypeConfig(
    val easy: TierConfig,
    val medium: TierConfig,
    val hard: TierConfig
)
