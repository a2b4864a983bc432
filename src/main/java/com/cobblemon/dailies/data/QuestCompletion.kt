package com.cobblemon.dailies.data

import java.time.Instant

/**
 * Data class representing a completed quest
 */
data class QuestCompletion(
    val questType: String,
    val completedAt: Instant,
    val nextResetAt: Instant
)
