/*
 * Per-quest record of type, text, progress, completion and tier.
 */
package com.cobblemon.dailies.client

data class QuestInfo(
    val questType: String,
    val description: String,
    var progress: Int,
    val maxProgress: Int,
    var isCompleted: Boolean,
    val questTier: String
)
