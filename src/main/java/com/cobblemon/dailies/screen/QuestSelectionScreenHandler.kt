/*
 * Server-side builder of the quest selection options for one player. It combines the config's
 * per-type tier settings with the player's unlocked tiers, start permission and active quests. It
 * produces one option for each configured quest type and tier. The next reset time is read once at
 * construction and returned unchanged afterwards.
 */
package com.cobblemon.dailies.screen

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.config.ConfigManager
import com.cobblemon.dailies.data.QuestSaveData
import com.cobblemon.dailies.network.QuestSelectionOpenPacket
import com.cobblemon.dailies.quest.TierLevel
import java.time.Instant
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

class QuestSelectionScreenHandler(
    private val player: ServerPlayer,
    private val server: MinecraftServer
) {
    private var nextResetTime: Instant? = null

    init {
        // Get next reset time
        val saveData = QuestSaveData.getServerState(server)
        // This is a snapshot taken when the handler is created, so later changes to the save data
        // do not show up in getNextResetTime.
        nextResetTime = saveData.getNextResetTime(player.uuid)
    }

    fun getTieredQuestOptions(): List<QuestSelectionOpenPacket.ClientQuestOption> {
        val saveData = QuestSaveData.getServerState(server)
        val config = ConfigManager.getConfig()
        val questManager = CobblemonDailies.questManager

        val options = mutableListOf<QuestSelectionOpenPacket.ClientQuestOption>()

        // Get all quest types
        val questTypes = listOf(
            "catch_pokemon" to "Catch Pokemon",
            "gain_pokemon_experience" to "Gain Pokemon Experience",
            "win_pvp_battle" to "Win PvP Battles",
            "trade_pokemon" to "Trade Pokemon"
        )

        for ((questType, displayName) in questTypes) {
            // Quest types without an entry in config.questTiers are skipped and get no options at
            // all.
            val questTypeConfig = config.questTiers[questType] ?: continue

            // Get unlocked tiers for this player
            val unlockedTiers = questManager.getUnlockedTiers(player, questType)
            // canStartNew and hasActiveQuest are checked once per type, so all three tiers share
            // them and only isUnlocked varies between tiers.
            val canStartNew = saveData.canPlayerStartQuest(player.uuid, questType, config)
            val hasActiveQuest = questManager.hasActiveQuestOfType(player, questType)

            // Create options for each tier
            val tiers = listOf(
                TierLevel.EASY to questTypeConfig.easy,
                TierLevel.MEDIUM to questTypeConfig.medium,
                TierLevel.HARD to questTypeConfig.hard
            )

            // Descriptions embed the tier's requirement. For example, a win_pvp_battle requirement
            // of 1 gives "Win 1 PvP battle", and 3 gives "Win 3 PvP battles".
            for ((tierLevel, tierConfig) in tiers) {
                val isUnlocked = unlockedTiers.contains(tierLevel)
                // Example: an unlocked hard tier is still unavailable while the player has an
                // active quest of this type.
                val isAvailable = isUnlocked && canStartNew && !hasActiveQuest

                // Generate description based on quest type
                val description = when (questType) {
                    "gain_pokemon_experience" -> "Gain ${tierConfig.requirement} total experience"
                    "catch_pokemon" -> {
                        // A type is drawn separately for each tier and on each call, so the named
                        // type can differ between tiers and between openings. It appears only in
                        // the description text.
                        val pokemonType = getRandomPokemonType()
                        "Catch ${tierConfig.requirement} ${pokemonType}-type Pokemon"
                    }
                    "trade_pokemon" -> "Trade ${tierConfig.requirement} Pokemon"
                    "win_pvp_battle" -> "Win ${tierConfig.requirement} PvP battle${if (tierConfig.requirement > 1) "s" else ""}"
                    else -> ""
                }

                // Options are added type by type in the listed order, going easy, medium, then
                // hard within each type.
                options.add(QuestSelectionOpenPacket.ClientQuestOption(
                    questType = questType,
                    tier = tierLevel.tierName,
                    displayName = displayName,
                    description = description,
                    requirement = tierConfig.requirement,
                    isAvailable = isAvailable
                ))
            }
        }

        return options
    }

    fun getNextResetTime(): Instant? = nextResetTime

    /**
     * Picks one of the 18 type names uniformly using Kotlin's default random source.
     */
    private fun getRandomPokemonType(): String {
        val types = listOf(
            "Normal", "Fire", "Water", "Electric", "Grass", "Ice",
            "Fighting", "Poison", "Ground", "Flying", "Psychic", "Bug",
            "Rock", "Ghost", "Dragon", "Dark", "Steel", "Fairy"
        )
        return types.random()
    }
}
