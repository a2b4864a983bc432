/*
 * Routes three server-to-client payloads into client quest state, the quest tracker HUD and two
 * screens. registerClientHandlers assigns this object's private handlers to the clientHandler
 * field of each packet type, and these handlers are reached only through those assignments. Each
 * handler defers its real work with context.enqueueWork, so ClientQuestData, QuestTrackerHud and
 * Minecraft.setScreen are touched in queued work on the game's main thread rather than directly on
 * the thread that delivered the packet.
 */
package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailiesMod
import com.cobblemon.dailies.client.ClientQuestData
import com.cobblemon.dailies.client.QuestTrackerHud
import com.cobblemon.dailies.debug.DebugManager
import com.cobblemon.dailies.screen.QuestSelectionScreen
import com.cobblemon.dailies.screen.RewardsEditorScreen
import net.minecraft.client.Minecraft
import net.neoforged.neoforge.network.handling.IPayloadContext
import java.time.Instant

/**
 * Client-side packet handlers
 */
object ClientPacketHandlers {
    
    /**
     * Register client packet handlers
     */
    fun registerClientHandlers() {
        // Set up client handlers for all packet types
        QuestSyncPacket.clientHandler = ::handleQuestSync
        // These function references are stored on the packet classes, so calling this method again
        // simply replaces them with the same handlers.
        QuestSelectionOpenPacket.clientHandler = ::handleQuestSelectionOpen
        RewardsEditorOpenPacket.clientHandler = ::handleRewardsEditorOpen
        
        CobblemonDailiesMod.LOGGER.info("Client packet handlers registered")
    }
    
    /**
     * Handle quest sync packet from server
     */
    private fun handleQuestSync(packet: QuestSyncPacket, context: IPayloadContext) {
        // Everything below runs later on the main thread, so the packet fields are read at that
        // time, not when the packet arrives.
        context.enqueueWork {
            // Handle full sync start - reset server-synced data
            if (packet.isFullSync) {
                // The reset happens before this packet's own quest is applied, so a full-sync
                // packet that also carries a quest starts a fresh set and then adds that quest to
                // it.
                ClientQuestData.beginFullSync(packet.questCount)
            }

            if (packet.hasQuest) {
                // Debug: Log quest packet details
                DebugManager.debugPrint("CLIENT: Received quest update - Type: ${packet.questType}, Quest: ${packet.questDescription}, Progress: ${packet.progress}/${packet.maxProgress}, Completed: ${packet.isCompleted}")
                
                // Update client quest data - use questType if available, fallback to description-based extraction
                val questTypeForClient = if (packet.questType.isNotEmpty()) {
                    // A non-empty questType is used as sent, and only an empty one falls back to
                    // guessing from the description text.
                    packet.questType
                } else {
                    // Fallback: extract quest type from description
                    extractQuestTypeFromDescription(packet.questDescription)
                }
                // The tier is forwarded unchanged alongside progress, so the client stores
                // whatever tier the server sent.
                ClientQuestData.updateQuestData(
                    questTypeForClient,
                    packet.questDescription,
                    packet.progress,
                    packet.maxProgress,
                    packet.isCompleted,
                    packet.questTier  // Pass the actual tier information
                )
                
                DebugManager.debugPrint("CLIENT: Updated client quest data - hasQuest: ${ClientQuestData.hasQuest}, totalQuests: ${ClientQuestData.getQuestCount()}")
                
                // Refresh the HUD when it is visible and quest data changes
                if (ClientQuestData.isVisible) {
                    // The HUD is refreshed only when it is already visible, so a data update never
                    // makes a hidden tracker appear.
                    QuestTrackerHud.showTracker()
                    DebugManager.debugPrint("CLIENT: Refreshed quest tracker HUD due to data update")
                }
            } else {
                // A packet without a quest clears state only when it is a full sync with
                // questCount 0, and any other quest-less packet is ignored.
                if (packet.isFullSync && packet.questCount == 0) {
                    // Handle clear quest packet
                    DebugManager.debugPrint("CLIENT: Received quest clear packet")
                    ClientQuestData.clearQuest()
                    QuestTrackerHud.resetState()
                    DebugManager.debugPrint("CLIENT: Cleared client quest data and reset HUD state")
                }
            }
        }
    }
    
    /**
     * Extract quest type from quest description as fallback
     */
    private fun extractQuestTypeFromDescription(description: String): String {
        return when {
            // The first matching check wins, so "Catch 3 and gain experience" gives catch_pokemon
            // and "Win a trade" gives win_pvp_battle. Text that matches none of the checks gives
            // "unknown".
            description.contains("Catch", ignoreCase = true) -> "catch_pokemon"
            description.contains("Gain", ignoreCase = true) || description.contains("experience", ignoreCase = true) -> "gain_pokemon_experience"
            description.contains("Win", ignoreCase = true) || description.contains("PvP", ignoreCase = true) -> "win_pvp_battle"
            description.contains("Trade", ignoreCase = true) -> "trade_pokemon"
            else -> "unknown"
        }
    }
    
    /**
     * Handle quest selection screen open packet
     */
    private fun handleQuestSelectionOpen(packet: QuestSelectionOpenPacket, context: IPayloadContext) {
        // This log runs immediately on the receiving thread, before the queued work below.
        CobblemonDailiesMod.LOGGER.info("CLIENT: handleQuestSelectionOpen called with ${packet.questOptions.size} options")
        context.enqueueWork {
            // Any exception while building or opening the screen is logged and not rethrown, so
            // the current screen stays open.
            try {
                CobblemonDailiesMod.LOGGER.info("CLIENT: Inside enqueueWork - Opening quest selection screen")
            val minecraft = Minecraft.getInstance()
            // Convert QuestOption to ClientQuestOption for the screen
            val clientOptions = packet.questOptions.associate { option ->
                (option.questType + "_" + option.tier) to QuestSelectionScreen.ClientQuestOption(
                    option.questType,
                    option.tier,
                    option.displayName,
                    option.description,
                    option.requirement,
                    option.isAvailable
                )
            }
            
            // Set the current screen to the quest selection screen
            val resetTime = packet.resetTime?.let { Instant.ofEpochSecond(it) }
            // The options are keyed by questType, "_" and tier, so options sharing both values
            // collapse to the last one and this count can be smaller than the packet's. A null
            // resetTime stays null, and any other value is read as epoch seconds.
            CobblemonDailiesMod.LOGGER.info("CLIENT: Setting screen with ${clientOptions.size} options")
            minecraft.setScreen(QuestSelectionScreen(clientOptions, resetTime))
            CobblemonDailiesMod.LOGGER.info("CLIENT: Quest selection screen opened successfully")
            } catch (e: Exception) {
                CobblemonDailiesMod.LOGGER.error("CLIENT: Failed to open quest selection screen", e)
            }
        }
    }
    
    /**
     * Handle rewards editor screen open packet
     */
    private fun handleRewardsEditorOpen(packet: RewardsEditorOpenPacket, context: IPayloadContext) {
        context.enqueueWork {
            CobblemonDailiesMod.LOGGER.info("CLIENT: Opening rewards editor screen")
            val minecraft = Minecraft.getInstance()
            // The packet's reward data and requirements go straight to the screen. Unlike the
            // selection handler, this one has no try/catch around it.
            val screen = RewardsEditorScreen(packet.questRewardsData, packet.requirements)
            minecraft.setScreen(screen)
            CobblemonDailiesMod.LOGGER.info("CLIENT: Rewards editor screen opened")
        }
    }
}
