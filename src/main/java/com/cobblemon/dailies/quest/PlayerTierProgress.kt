/*
 * Stores the highest tier a player has unlocked for each of four quest types, each starting at
 * EASY, and looks them up by the questType strings that quests report.
 */
package com.cobblemon.dailies.quest

data class PlayerTierProgress(
    var catchPokemon: TierLevel = TierLevel.EASY,
    var gainExperience: TierLevel = TierLevel.EASY,
    var winPvP: TierLevel = TierLevel.EASY,
    var tradePokemon: TierLevel = TierLevel.EASY
) {
    fun getHighestUnlockedTier(questType: String): TierLevel {
        // Unknown type strings read as EASY, so "foo" gives EASY.
        return when (questType) {
            "gain_pokemon_experience" -> gainExperience
            "catch_pokemon" -> catchPokemon
            "trade_pokemon" -> tradePokemon
            "win_pvp_battle" -> winPvP
            else -> TierLevel.EASY
        }
    }
    
    fun setHighestUnlockedTier(questType: String, tier: TierLevel) {
        // Unknown type strings match no branch, so nothing is stored.
        when (questType) {
            "gain_pokemon_experience" -> gainExperience = tier
            "catch_pokemon" -> catchPokemon = tier
            "trade_pokemon" -> tradePokemon = tier
            "win_pvp_battle" -> winPvP = tier
        }
    }
    
    fun getUnlockedTiers(questType: String): List<TierLevel> {
        val highest = getHighestUnlockedTier(questType)
        // Expands the highest tier into every tier up to it, so MEDIUM gives EASY and MEDIUM.
        return when (highest) {
            TierLevel.EASY -> listOf(TierLevel.EASY)
            TierLevel.MEDIUM -> listOf(TierLevel.EASY, TierLevel.MEDIUM)
            TierLevel.HARD -> listOf(TierLevel.EASY, TierLevel.MEDIUM, TierLevel.HARD)
        }
    }
}
