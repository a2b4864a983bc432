package com.cobblemon.dailies.quest

/**
 * Quest to catch Pokemon of a specific type
 */
class CatchPokemonQuest(
    val pokemonType: String,
    val amount: Int,
    val tier: String = "easy"
) : DailyQuest {
    /**
     * Starts at zero and never goes past amount.
     */
    private var currentProgress = 0
    
    override fun getDescription(): String {
        return "[${tier.uppercase()}] Catch $amount Pokémon with $pokemonType type"
    }
    
    override fun getProgress(): Int = currentProgress
    
    override fun getMaxProgress(): Int = amount
    
    override fun getQuestType(): String = "catch_pokemon"
    
    override fun getQuestTier(): String = tier
    
    fun incrementProgress() {
        // Progress stops at getMaxProgress(), so extra catches after completion are ignored and
        // never push progress past the goal.
        if (currentProgress < getMaxProgress()) {
            currentProgress++
        }
    }
}
