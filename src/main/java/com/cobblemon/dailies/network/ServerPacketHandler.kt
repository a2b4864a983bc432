/*
 * Applies client requests on the server. Quest selection and abandon requests go to the shared
 * quest manager, after which the selection screen is sent to the player again. A rewards-editor
 * save from a player with permission level 2 rebuilds the per-tier requirements and rewards for
 * four quest types from the packet and stores them as the new config. The object keeps no state of
 * its own, and results reach the player as chat messages.
 */
package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.config.ConfigManager
import com.cobblemon.dailies.config.QuestReward
import com.cobblemon.dailies.config.QuestRewardsConfig
import com.cobblemon.dailies.config.QuestTypeConfig
import com.cobblemon.dailies.config.TierConfig
import com.cobblemon.dailies.quest.DailyQuestManager
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer

/**
 * Server-side packet handler for processing client requests
 */
object ServerPacketHandler {

    /**
     * Handle quest selection response from client
     */
    fun handleQuestSelectionResponse(player: ServerPlayer, packet: QuestSelectionResponsePacket) {
        val questManager: DailyQuestManager = CobblemonDailies.questManager
        // The packet's quest type and tier are passed through unchecked, and the selection screen
        // is resent afterwards so the client shows the state after the start attempt.
        questManager.startQuestWithTier(player, packet.questType, packet.tier)
        
        // Re-send the quest selection
        QuestSelectionOpenPacket.sendToPlayer(player)
    }

    /**
     * Handle quest abandon request
     */
    fun handleQuestAbandon(player: ServerPlayer, packet: QuestAbandonPacket) {
        val questManager: DailyQuestManager = CobblemonDailies.questManager
        questManager.abandonQuest(player, packet.questType)
        
        // Re-send the quest selection
        QuestSelectionOpenPacket.sendToPlayer(player)
    }

    /**
     * Handle rewards editor save
     */
    fun handleRewardsEditorSave(player: ServerPlayer, packet: RewardsEditorSavePacket) {
        // Check if player has permission (op level 2)
        if (!player.hasPermissions(2)) {
            // Players without the permission get only this message, and the config is left
            // untouched.
            player.sendSystemMessage(Component.literal("§cYou don't have permission to edit quest rewards!"))
            return
        }
        
        try {
            // Only questTiers is replaced later through copy, so every other field of the current
            // config carries over.
            val currentConfig: QuestRewardsConfig = ConfigManager.getConfig()
            val newQuestTiers = mutableMapOf<String, QuestTypeConfig>()
            
            // Update each quest type
            val questTypes = listOf("catch_pokemon", "gain_pokemon_experience", "win_pvp_battle", "trade_pokemon")
            
            // The new map replaces questTiers as a whole, so any quest type outside these four is
            // not kept in the saved config.
            questTypes.forEach { questType ->
                val easyRewards = packet.questRewardsData["${questType}_easy"]?.map { reward ->
                    QuestReward(
                        itemId = reward.itemId,
                        count = reward.count,
                        enableScaling = reward.enableScaling,
                        scalingType = reward.scalingType,
                        baseRequirement = reward.baseRequirement,
                        maxScaling = reward.maxScaling
                    )
                } ?: emptyList()
                
                // Rewards are looked up under keys of the form type_tier, such as
                // "catch_pokemon_medium". A missing key gives that tier an empty reward list, not
                // the old rewards.
                val mediumRewards = packet.questRewardsData["${questType}_medium"]?.map { reward ->
                    QuestReward(
                        itemId = reward.itemId,
                        count = reward.count,
                        enableScaling = reward.enableScaling,
                        scalingType = reward.scalingType,
                        baseRequirement = reward.baseRequirement,
                        maxScaling = reward.maxScaling
                    )
                } ?: emptyList()
                
                val hardRewards = packet.questRewardsData["${questType}_hard"]?.map { reward ->
                    QuestReward(
                        itemId = reward.itemId,
                        count = reward.count,
                        enableScaling = reward.enableScaling,
                        scalingType = reward.scalingType,
                        baseRequirement = reward.baseRequirement,
                        maxScaling = reward.maxScaling
                    )
                } ?: emptyList()
                
                // Requirements fall back per tier. For example, requirements["trade_pokemon"] =
                // {"easy": 2} gives 2, 3 and 5, and a missing quest type gives 1, 3 and 5.
                val reqs = packet.requirements[questType] ?: mapOf("easy" to 1, "medium" to 3, "hard" to 5)
                newQuestTiers[questType] = QuestTypeConfig(
                    easy = TierConfig(reqs["easy"] ?: 1, easyRewards),
                    medium = TierConfig(reqs["medium"] ?: 3, mediumRewards),
                    hard = TierConfig(reqs["hard"] ?: 5, hardRewards)
                )
            }
            
            // Create new config and update
            val updatedConfig = currentConfig.copy(questTiers = newQuestTiers)
            // Saving happens only after all four types are built, so an exception while building
            // leaves the stored config unchanged.
            ConfigManager.updateAndSaveConfig(updatedConfig)
            
            player.sendSystemMessage(Component.literal("§aQuest rewards updated successfully!"))
            CobblemonDailies.logInfo("Quest rewards updated by ${player.name.string}")
            
        } catch (e: Exception) {
            // The exception's message is shown to the editor, and the full trace goes to the log.
            player.sendSystemMessage(Component.literal("§cFailed to update quest rewards: ${e.message}"))
            CobblemonDailies.LOGGER.error("Failed to update quest rewards", e)
        }
    }
}
