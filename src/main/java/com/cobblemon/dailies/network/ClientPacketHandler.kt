package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.client.ClientQuestData
import com.cobblemon.dailies.client.QuestTrackerHud
import com.cobblemon.dailies.client.screen.QuestSelectionScreen
import com.cobblemon.dailies.client.screen.RewardsEditorScreen
import com.cobblemon.dailies.debug.DebugManager
import java.time.Instant
import net.minecraft.client.Minecraft

/**
 * Client-side packet handler that coordinates between network packets and client systems
 */
object ClientPacketHandler {

    /**
     * Handle quest tracker data sync from server
     */
    fun handleQuestSync(packet: QuestSyncPacket) {
        // Handle full sync tracking - this tells us how many quests will be sent
        if (packet.isFullSync) {
            // The announced count is recorded before any quest data from this packet is applied,
            // so a full sync packet that also carries a quest counts toward that total.
            ClientQuestData.beginFullSync(packet.questCount)
        }

        // Handle quest data update - we may receive multiple packets for multiple quests
        if (packet.hasQuest) {
            DebugManager.debugPrint("CLIENT: Received quest update - Type: ${packet.questType}, Quest: ${packet.questDescription}, Progress: ${packet.progress}/${packet.maxProgress}, Completed: ${packet.isCompleted}")

            // Extract quest type - use server-provided type, fallback to description parsing
            val actualQuestType = if (packet.questType.isNotEmpty()) {
                packet.questType
            } else {
                // An empty server-provided type falls back to keyword matching, which yields
                // "unknown" when no keyword appears.
                extractQuestTypeFromDescription(packet.questDescription)
            }

            ClientQuestData.updateQuestData(
                questType = actualQuestType,
                description = packet.questDescription,
                progress = packet.progress,
                maxProgress = packet.maxProgress,
                isCompleted = packet.isCompleted,
                questTier = packet.questTier
            )

            // If tracker should be visible, ensure it is
            if (ClientQuestData.isVisible) {
                // The tracker is shown only when the client data marks it visible, and only after
                // the update above has been applied.
                QuestTrackerHud.showTracker()
            }
        }

        // If it's a full sync with no quest data, clear quest data and reset tracker state
        else if (packet.isFullSync && packet.questCount == 0) {
            // This branch runs only for a full sync that announces zero quests and carries none,
            // leaving the client with no quest and a reset tracker.
            ClientQuestData.clearQuest()
            QuestTrackerHud.resetState()
        }
    }

    /**
     * Handle quest selection GUI open from server
     */
    fun handleQuestSelectionOpen(packet: QuestSelectionOpenPacket) {
        // Any failure while building or opening the screen is logged, so a bad packet leaves the
        // current screen open.
        try {
            val client = Minecraft.getInstance()

            // Convert network packet data back to GUI data structures
            val questOptions = packet.questOptions.associate { packetOption ->
                val key = "${packetOption.questType}_${packetOption.tier}"
                val guiOption = QuestSelectionScreen.ClientQuestOption(
                    questType = packetOption.questType,
                    tier = packetOption.tier,
                    displayName = packetOption.displayName,
                    description = packetOption.description,
                    requirement = packetOption.requirement,
                    isAvailable = packetOption.isAvailable
                )
                key to guiOption
            }

            val activeQuests = packet.activeQuests.map { packetQuest ->
                QuestSelectionScreen.ActiveQuestInfo(
                    questType = packetQuest.questType,
                    displayName = packetQuest.displayName,
                    description = packetQuest.description,
                    tier = packetQuest.tier,
                    progress = packetQuest.progress,
                    maxProgress = packetQuest.maxProgress,
                    isCompleted = packetQuest.isCompleted
                )
            }

            // The reset time arrives as epoch seconds; null means no reset time, and the screen
            // receives null.
            val resetTime = packet.resetTime?.let {
                Instant.ofEpochSecond(it)
            }

            // Open the quest selection screen with the received data
            client.setScreen(
                QuestSelectionScreen(
                    questOptions = questOptions,
                    activeQuests = activeQuests,
                    nextResetTime = resetTime
                )
            )

        } catch (e: Exception) {
            CobblemonDailies.LOGGER.error("CLIENT: Failed to open quest selection screen", e)
        }
    }

    /**
     * Handle rewards editor open from server
     */
    fun handleRewardsEditorOpen(packet: RewardsEditorOpenPacket) {
        // Unlike quest selection, nothing here catches an exception from building or opening this
        // screen.
        val client = Minecraft.getInstance()
        client.setScreen(RewardsEditorScreen(packet.questRewardsData, packet.requirements))
    }

    /**
     * Guess the quest type from keywords in the description
     */
    private fun extractQuestTypeFromDescription(description: String): String {
        return when {
            // Checks run in this order and the first match wins, so a description containing both
            // "Catch" and "Win" maps to catch_pokemon.
            description.contains("Catch", ignoreCase = true) -> "catch_pokemon"
            description.contains("Gain", ignoreCase = true) ||
                description.contains("experience", ignoreCase = true) -> "gain_pokemon_experience"
            description.contains("Win", ignoreCase = true) ||
                description.contains("PvP", ignoreCase = true) -> "win_pvp_battle"
            description.contains("Trade", ignoreCase = true) -> "trade_pokemon"
            else -> "unknown"
        }
    }

}
