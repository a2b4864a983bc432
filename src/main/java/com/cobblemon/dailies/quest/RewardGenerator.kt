/*
 * Builds reward item stacks for daily quests from the configured quest tiers. Each call reads the
 * config fresh: the quest type selects an entry in questTiers and the tier string selects its
 * easy, medium or hard block. generateScaledRewards is the entry for a quest object. Experience
 * quests get counts scaled by the experience they require, and every other quest takes the flat
 * generateRewards path. Both paths end in createItemStack, and a reward it cannot build is dropped
 * without failing the rest.
 */
package com.cobblemon.dailies.quest

import com.cobblemon.dailies.config.ConfigManager
import com.cobblemon.dailies.config.QuestReward
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

object RewardGenerator {

    /**
     * Returns an empty list when the quest type has no config entry. Any tier other than "medium"
     * or "hard", including a misspelled or uppercase one, gets the easy rewards.
     */
    fun generateRewards(questType: String, tier: String = "easy"): List<ItemStack> {
        val config = ConfigManager.getConfig()
        val questTypeConfig = config.questTiers[questType] ?: return emptyList()

        val tierConfig = when (tier) {
            "medium" -> questTypeConfig.medium
            "hard" -> questTypeConfig.hard
            else -> questTypeConfig.easy
        }

        // mapNotNull drops rewards whose item can't be built, so the list may hold fewer stacks
        // than the config lists.
        return tierConfig.rewards.mapNotNull { reward ->
            createItemStack(reward)
        }
    }

    // Generate rewards scaled to the actual quest behavior
    fun generateScaledRewards(quest: DailyQuest): List<ItemStack> {
        return when (quest) {
            is GainPokemonExperienceQuest -> {
                // Use the actual experience amount from the quest behavior
                generateScaledExperienceRewards(quest)
            }
            else -> {
                // Use default reward generation for other quest types
                generateRewards(quest.questType, quest.questTier)
            }
        }
    }

    private fun generateScaledExperienceRewards(quest: GainPokemonExperienceQuest): List<ItemStack> {
        val config = ConfigManager.getConfig()
        val questTypeConfig = config.questTiers["gain_pokemon_experience"] ?: return emptyList()

        val tier = quest.tier
        val tierConfig = when (tier) {
            "medium" -> questTypeConfig.medium
            "hard" -> questTypeConfig.hard
            else -> questTypeConfig.easy
        }

        // Scale rewards based on actual experience amount using configurable scaling
        return tierConfig.rewards.mapNotNull { reward ->
            val scaledCount = if (reward.enableScaling) {
                calculateConfigurableScaledAmount(quest.experienceAmount, reward)
            } else {
                reward.count
            }

            val scaledReward = QuestReward(
                itemId = reward.itemId,
                count = scaledCount,
                displayName = reward.displayName,
                nbt = reward.nbt
            )

            createItemStack(scaledReward)
        }
    }

    /**
     * Multiplies the configured count, truncates the result and never goes below that count.
     * Linear example: count 2, baseRequirement 500 and 1500 experience give a ratio of 3.0, which
     * maxScaling 2.5 clamps to 2.5, so the result is 5. Step example: steps {100: 1.5, 500: 2.0}
     * at 300 experience pick 1.5, and below every threshold the multiplier is 1.0. Unknown scaling
     * types act like "fixed".
     */
    private fun calculateConfigurableScaledAmount(experienceAmount: Int, reward: QuestReward): Int {
        val baseAmount = reward.count

        val scalingMultiplier = when (reward.scalingType) {
            "linear" -> {
                val scalingRatio = experienceAmount.toDouble() / reward.baseRequirement
                scalingRatio.coerceIn(1.0, reward.maxScaling)
            }
            "step" -> {
                // Use the multiplier of the highest threshold reached
                val steps = reward.scalingSteps ?: emptyMap()
                steps.filter { it.key <= experienceAmount }
                    .maxByOrNull { it.key }?.value ?: 1.0
            }
            "fixed" -> 1.0  // No scaling
            else -> 1.0
        }

        val scaledAmount = (baseAmount * scalingMultiplier).toInt()
        // Because of this floor, a step multiplier below 1.0 changes nothing.
        return scaledAmount.coerceAtLeast(baseAmount)
    }

    /**
     * Returns null instead of throwing when the id fails to parse or names no registered item. The
     * registry check runs first, so an unknown id is skipped before any lookup.
     */
    private fun createItemStack(reward: QuestReward): ItemStack? {
        return try {
            val resourceId = ResourceLocation.parse(reward.itemId)

            if (!BuiltInRegistries.ITEM.containsKey(resourceId)) {
                return null
            }

            val item = BuiltInRegistries.ITEM.get(resourceId)
            ItemStack(item, reward.count)

        } catch (e: Exception) {
            null
        }
    }
}
