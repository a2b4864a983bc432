/*
 * Handles server-side right-clicks on entities and turns them either into quest-giver edits or
 * into opening quest screens. A click from a player in designate mode toggles the clicked entity
 * in QuestGiverRegistry. A click on a registered quest giver opens a reward menu if the player has
 * a completed quest, and otherwise syncs quest data and sends a packet that opens the selection
 * screen. The designate-mode set in QuestNPCCommands and the registry are the shared state read
 * here. register() has to run before any of this reacts, and both handled paths cancel the event.
 */
package com.cobblemon.dailies.event

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.CobblemonDailiesMod
import com.cobblemon.dailies.command.QuestNPCCommands
import com.cobblemon.dailies.network.QuestSelectionOpenPacket
import com.cobblemon.dailies.quest.PlayerQuestData
import com.cobblemon.dailies.quest.QuestGiverRegistry
import com.cobblemon.dailies.screen.QuestRewardScreenHandler
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.MenuProvider
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.neoforged.bus.api.EventPriority
import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent

/**
 * Listens for interactions with NPCs and opens the quest GUI when a quest giver NPC is clicked
 */
object NPCInteractionListener {
    
    /**
     * Registering the object itself lets the bus find the annotated instance method
     * onEntityInteract; call this once during setup.
     */
    fun register() {
        NeoForge.EVENT_BUS.register(this)
        CobblemonDailiesMod.LOGGER.info("NPCInteractionListener registered")
    }
    
    /**
     * HIGH priority runs this before normal-priority listeners, and receiveCanceled means it still
     * runs when another listener has already canceled the interaction.
     */
    @SubscribeEvent(priority = EventPriority.HIGH, receiveCanceled = true)
    fun onEntityInteract(event: PlayerInteractEvent.EntityInteract) {
        // Only process main hand interactions
        if (event.hand != InteractionHand.MAIN_HAND) return
        
        val player = event.entity
        val target = event.target
        
        // The event fires on both logical sides, so this guard keeps registry edits and menu
        // opening on the server only.
        if (player !is ServerPlayer || player.level().isClientSide) return

        CobblemonDailiesMod.LOGGER.debug("Entity interact event - Player: ${player.name.string}, Entity: ${target.type.descriptionId}, UUID: ${target.uuid}")
        
        // Check if player is in designate mode
        if (QuestNPCCommands.isPlayerInDesignateMode(player.uuid)) {
            CobblemonDailiesMod.LOGGER.debug("Player is in designate mode")
            // Designate mode is checked before the quest-giver lookup, so clicking an existing
            // quest giver in this mode removes it instead of opening its GUI.
            handleDesignateMode(player, target)
            // Canceling stops the entity's default interaction from also running for this click.
            event.isCanceled = true
            return
        }
        
        // Check if the entity is a registered quest giver
        val isQuestGiver = QuestGiverRegistry.isQuestGiver(target.uuid)
        CobblemonDailiesMod.LOGGER.debug("Is quest giver check: $isQuestGiver for UUID ${target.uuid}")
        
        if (isQuestGiver) {
            CobblemonDailiesMod.LOGGER.info("Quest giver interaction triggered for player ${player.name.string}")
            handleQuestGiverInteraction(player, target)
            event.isCanceled = true
            // Marks the click as handled with a success result rather than letting it fall through
            // to other handling.
            event.cancellationResult = InteractionResult.SUCCESS
        }
    }
    
    /**
     * Designate mode is one-shot: it is cleared before the toggle, so the player's next click
     * behaves normally. An entity already in the registry is removed, and any other entity is
     * added.
     */
    private fun handleDesignateMode(player: ServerPlayer, target: Entity) {
        // Remove player from designate mode
        QuestNPCCommands.removePlayerFromDesignateMode(player.uuid)
        
        // Check if this entity is already a quest giver
        if (QuestGiverRegistry.isQuestGiver(target.uuid)) {
            // Remove NPC from quest giver list
            QuestGiverRegistry.removeQuestGiver(target.uuid)
            
            player.sendSystemMessage(
                Component.literal("§c[Quest System] Removed quest giver functionality from this NPC.")
            )
        } else {
            // Add NPC to quest givers
            QuestGiverRegistry.addQuestGiver(target.uuid)
            
            player.sendSystemMessage(
                Component.literal("§a[Quest System] This NPC is now a daily quest giver!")
            )
        }
    }
    
    /**
     * Completed quests take priority over selection. When several are completed, one click opens
     * rewards only for the first entry returned, so a single visit shows one reward set.
     */
    private fun handleQuestGiverInteraction(player: ServerPlayer, @Suppress("UNUSED_PARAMETER") target: Entity) {
        val questManager = CobblemonDailies.questManager
        val completedQuests = questManager.getCompletedQuests(player)
        val allQuests = questManager.getAllPlayerQuests(player)
        
        CobblemonDailiesMod.LOGGER.info("Quest state for ${player.name.string}: completed=${completedQuests.size}, active=${allQuests.size}")
        
        // Open appropriate inventory based on quest state
        when {
            // Has completed quests that need rewards claimed
            completedQuests.isNotEmpty() -> {
                val firstCompleted = completedQuests.first()
                val questType = firstCompleted.quest.questType
                CobblemonDailiesMod.LOGGER.info("Opening reward GUI for completed quest: $questType")
                openRewardGUI(player, questType, firstCompleted)
            }
            
            // Always open quest selection GUI (players can pick quests that aren't active)
            else -> {
                CobblemonDailiesMod.LOGGER.info("Opening quest selection (can pick quests not already active)")
                // Ensure current quest data is synced before opening
                questManager.syncQuestDataToPlayer(player)
                openQuestSelectionGUI(player)
            }
        }
    }
    
    /**
     * The provider builds the handler when openMenu runs, setting its quest type and reward items;
     * a null generatedRewards gives an empty reward list.
     */
    private fun openRewardGUI(player: ServerPlayer, questType: String, questData: PlayerQuestData) {
        player.openMenu(object : MenuProvider {
            override fun createMenu(syncId: Int, inventory: Inventory, player: Player): AbstractContainerMenu {
                return QuestRewardScreenHandler(syncId, inventory).apply {
                    this.questType = questType
                    setRewardItems(questData.generatedRewards ?: emptyList())
                }
            }
            
            override fun getDisplayName(): Component {
                return Component.literal("Quest Rewards")
            }
        })
    }
    
    private fun openQuestSelectionGUI(player: ServerPlayer) {
        // Send packet to open the quest selection GUI on the client
        CobblemonDailiesMod.LOGGER.info("Sending QuestSelectionOpenPacket to ${player.name.string}")
        // The selection screen is opened on the client through a packet rather than as a
        // server-side container menu.
        QuestSelectionOpenPacket.sendToPlayer(player)
        CobblemonDailiesMod.LOGGER.info("QuestSelectionOpenPacket sent successfully")
    }
}
