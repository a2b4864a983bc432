package com.cobblemon.dailies.quest

/**
 * Quest to gain a certain amount of total Pokemon experience
 */
class GainPokemonExperienceQuest(
    val experienceAmount: Int,
    val tier: String = "easy"
) : DailyQuest {
    private var currentProgress = 0

    override val description: String get() {
        return "[${tier.uppercase()}] Gain $experienceAmount total Pokemon experience"
    }

    override val progress: Int get() = currentProgress

    override val maxProgress: Int get() = experienceAmount

    override val questType: String get() = "gain_pokemon_experience"
    
    override val questTier: String get() = tier

    /**
     * Add experience to the current progress
     * @param amount The amount of experience to add
     */
    fun addExperience(amount: Int) {
        // Once the goal is reached further experience is dropped; otherwise the sum is capped,
        // e.g. 90 of 100 plus 25 gives 100.
        if (currentProgress < maxProgress) {
            // A negative amount lowers progress, since only the upper bound is enforced.
            currentProgress = (currentProgress + amount).coerceAtMost(maxProgress)
        }
    }
}
