/*
 * Orders the three quest tiers from easy to hard. getNext steps up one tier and returns null past
 * hard, and fromString maps config text onto a tier.
 */
package com.cobblemon.dailies.quest

enum class TierLevel(val tierName: String, val displayName: String) {
    EASY("easy", "Easy"),
    MEDIUM("medium", "Medium"),
    HARD("hard", "Hard");

    fun getNext(): TierLevel? {
        return when (this) {
            EASY -> MEDIUM
            MEDIUM -> HARD
            HARD -> null
        }
    }

    companion object {
        /**
         * Matching ignores case, and any unrecognised name falls back to EASY.
         */
        fun fromString(tier: String): TierLevel {
            return when (tier.lowercase()) {
                "easy" -> EASY
                "medium" -> MEDIUM
                "hard" -> HARD
                else -> EASY
            }
        }
    }
}
