package com.cobblemon.dailies.config

/**
 * Main configuration class
 */
data class QuestRewardsConfig(
    val questTiers: Map<String, QuestTypeConfig> = emptyMap(),
    val enableDailyLimits: Boolean = true,
    val dailyResetHour: Int = 6, // 6 AM reset time
    val timeZone: String = "UTC",
    val enableDebugLogging: Boolean = false
)
