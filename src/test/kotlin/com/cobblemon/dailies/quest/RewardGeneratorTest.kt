/*
 * Checks RewardGenerator against configs installed with useConfig, keyed by quest type id with
 * easy, medium and hard tiers. Results are compared as strings of count then item id.
 * generateRewards looks up a type and tier as written. generateScaledRewards takes a quest and
 * applies each reward's scaling to the quest's amount.
 */
package com.cobblemon.dailies.quest

import com.cobblemon.dailies.config.QuestReward
import com.cobblemon.dailies.config.QuestRewardsConfig
import com.cobblemon.dailies.config.QuestTypeConfig
import com.cobblemon.dailies.config.TierConfig
import com.cobblemon.dailies.useConfig
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Rewards come from the quest type's tier in the config; experience rewards scale as each reward says. */
class RewardGeneratorTest {
    private fun tiers(easy: List<QuestReward>, medium: List<QuestReward>, hard: List<QuestReward> = emptyList()) =
        QuestTypeConfig(TierConfig(1, easy), TierConfig(3, medium), TierConfig(5, hard))

    /** The rewards of an experience quest of [amount] when its medium tier holds [rewards]. */
    private fun scaled(amount: Int, vararg rewards: QuestReward): List<String> {
        // The config holds only the experience type with an empty easy tier, so the assertions see
        // only the medium rewards passed in.
        useConfig(QuestRewardsConfig(mapOf("gain_pokemon_experience" to tiers(emptyList(), rewards.toList()))))
        return RewardGenerator.generateScaledRewards(GainPokemonExperienceQuest(amount, "medium")).map { it.toString() }
    }

    @Test
    fun `rewards come from the quest's tier and unknown item ids are dropped`() {
        useConfig(QuestRewardsConfig(mapOf("catch_pokemon" to tiers(
            easy = listOf(QuestReward("minecraft:stone", 1)),
            medium = listOf(QuestReward("minecraft:diamond", 3), QuestReward("minecraft:no_such_item", 2),
                QuestReward("Not An Id!", 2), QuestReward("minecraft:emerald", 5)),
            hard = listOf(QuestReward("minecraft:netherite_ingot", 2))
        ))))
        val quest = CatchPokemonQuest("Fire", 3, "medium")
        // The unknown id and the malformed one are dropped without an error, and the remaining
        // rewards keep their config order.
        assertEquals(listOf("3 minecraft:diamond", "5 minecraft:emerald"), RewardGenerator.generateScaledRewards(quest).map { it.toString() })
        assertEquals(listOf("2 minecraft:netherite_ingot"), RewardGenerator.generateRewards("catch_pokemon", "hard").map { it.toString() })
        // A type absent from the config gives an empty list.
        assertEquals(listOf<Any>(), RewardGenerator.generateRewards("trade_pokemon", "easy"))
    }

    @Test
    fun `linear scaling multiplies by experience over the base, between 1 and maxScaling`() {
        val linear = QuestReward("minecraft:emerald", 2, enableScaling = true, scalingType = "linear", baseRequirement = 100, maxScaling = 4.0)
        // 250 / 100 = 2.5, and 2 × 2.5 = 5.
        assertEquals(listOf("5 minecraft:emerald"), scaled(250, linear))
        // 1000 / 100 = 10 is capped at maxScaling 4, so 2 × 4 = 8.
        assertEquals(listOf("8 minecraft:emerald"), scaled(1000, linear))
        // 50 / 100 = 0.5 is raised to the floor of 1, so the base count of 2 stays.
        assertEquals(listOf("2 minecraft:emerald"), scaled(50, linear))
    }

    @Test
    fun `step scaling takes the multiplier of the highest step reached, truncated`() {
        val step = QuestReward("minecraft:diamond", 3, enableScaling = true, scalingType = "step",
            scalingSteps = mapOf(100 to 1.5, 500 to 2.0, 1000 to 3.0))
        // 600 reaches the 500 step but not the 1000 step, so 3 × 2.0 = 6.
        assertEquals(listOf("6 minecraft:diamond"), scaled(600, step))
        // Exactly 100 reaches the first step: 3 × 1.5 = 4.5, truncated to 4.
        assertEquals(listOf("4 minecraft:diamond"), scaled(100, step))
        // Below the lowest step the multiplier stays 1.
        assertEquals(listOf("3 minecraft:diamond"), scaled(99, step))
    }

    @Test
    fun `fixed, unscaled and shrinking rewards keep their count`() {
        val fixed = QuestReward("minecraft:gold_ingot", 7, enableScaling = true, scalingType = "fixed", baseRequirement = 10)
        val off = QuestReward("minecraft:emerald", 4, enableScaling = false, scalingType = "linear", baseRequirement = 10)
        val shrink = QuestReward("minecraft:diamond", 6, enableScaling = true, scalingType = "step", scalingSteps = mapOf(1 to 0.5))
        // "fixed" ignores the base, turning scaling off ignores both type and base, and a 0.5 step
        // does not cut the count of 6.
        assertEquals(listOf("7 minecraft:gold_ingot", "4 minecraft:emerald", "6 minecraft:diamond"), scaled(1000, fixed, off, shrink))
    }
}
