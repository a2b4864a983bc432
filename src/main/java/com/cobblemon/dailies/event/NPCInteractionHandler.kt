package com.cobblemon.dailies.event

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.command.QuestNPCCommands
import com.cobblemon.dailies.network.QuestSelectionOpenPacket
import com.cobblemon.dailies.quest.QuestGiverRegistry
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity

/**
 * Handles interactions with NPCs (entities) for quest system
 */
object NPCInteractionHandler {
    
    /**
     * Check if an entity interaction should trigger a quest action
     * Returns true if the interaction was handled (should cancel default behavior)
     */
    fun onEntityInteract(player: ServerPlayer, entity: Entity): Boolean {
        // Designate mode is checked before quest-giver status, so an operator can toggle an
        // existing giver off instead of opening its menu.
        val playerUuid = player.uuid
        
        // Check if player is in designate mode
        if (QuestNPCCommands.isPlayerInDesignateMode(playerUuid)) {
            // Designate mode is consumed by one interaction with any entity, whether or not it is
            // an NPC.
            handleDesignateMode(player, entity)
            return true // Cancel default interaction
        }
        
        // Check if this NPC is a quest giver
        val isQuestGiver = QuestGiverRegistry.isQuestGiver(entity.uuid)
        
        if (isQuestGiver) {
            handleQuestGiverInteraction(player, entity)
            return true // Cancel default interaction
        }
        
        return false // Allow default interaction for non-quest giver NPCs
    }
    
    /**
     * The player leaves designate mode before the toggle, so each designate or remove command
     * affects exactly one entity.
     */
    private fun handleDesignateMode(player: ServerPlayer, entity: Entity) {
        // Remove player from designate mode
        QuestNPCCommands.removePlayerFromDesignateMode(player.uuid)
        
        // Toggle quest giver status
        if (QuestGiverRegistry.isQuestGiver(entity.uuid)) {
            QuestGiverRegistry.removeQuestGiver(entity.uuid)
            player.sendSystemMessage(
                Component.literal("§c[Quest System] Removed quest giver functionality from this NPC.")
            )
        } else {
            QuestGiverRegistry.addQuestGiver(entity.uuid)
            player.sendSystemMessage(
                Component.literal("§a[Quest System] This NPC is now a daily quest giver!")
            )
        }
    }
    
    /**
     * Completed quests take priority: the first one opens its reward menu, and the selection UI
     * does not open on that interaction.
     */
    private fun handleQuestGiverInteraction(player: ServerPlayer, entity: Entity) {
        val questManager = CobblemonDailies.questManager
        
        // Check if player has completed quests to turn in
        val completedQuests = questManager.getCompletedQuests(player)
        
        if (completedQuests.isNotEmpty()) {
            // Open reward menu for first completed quest
            val questData = completedQuests.first()
            val questType = questData.quest.questType
            // A quest without generated rewards opens the menu with an empty list instead of
            // failing.
            val rewards = questData.generatedRewards ?: emptyList()
            
            CobblemonDailies.platform.openQuestRewardMenu(player, questType, rewards)
            return
        }
        
        // Sync quest data to client
        questManager.syncQuestDataToPlayer(player)
        
        // Send packet to open quest selection UI
        QuestSelectionOpenPacket.sendToPlayer(player)
    }
}
