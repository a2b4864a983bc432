/*
 * Counts catches toward a target amount for a quest that names a Pokémon type and tier, capping
 * progress at that amount and reporting it through the DailyQuest properties.
 */
package com.cobblemon.dailies.quest

/**
 * Quest to catch Pokemon of a specific type
 */
class CatchPokemonQuest(
    val pokemonType: String,
    val amount: Int,
    val tier: String = "easy"
) : DailyQuest {
    private var currentProgress = 0
    
    override val description: String get() {
        return "[${tier.uppercase()}] Catch $amount Pokémon with $pokemonType type"
    }
    
    override val progress: Int get() = currentProgress
    
    override val maxProgress: Int get() = amount
    
    override val questType: String get() = "catch_pokemon"
    
    override val questTier: String get() = tier
    
    fun incrementProgress() {
        // Progress stops at amount, and when amount is zero or below, calls never raise it.
        if (currentProgress < maxProgress) {
            currentProgress++
        }
    }
}
