/*
 * Registers an operator-only "cmquestnpc" command tree whose subcommands either put the calling
 * player into a designation mode or read and clear the quest giver registry. Designation mode is a
 * set of player UUIDs held in memory by this object, so it starts empty after every restart. The
 * designate and remove subcommands add the caller to that set, and isPlayerInDesignateMode and
 * removePlayerFromDesignateMode are the public way to read it and take a player out. The list and
 * clear subcommands go straight to QuestGiverRegistry and report back through chat messages to the
 * command source.
 */
package com.cobblemon.dailies.command

import com.cobblemon.dailies.quest.QuestGiverRegistry
import com.mojang.brigadier.Command
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.context.CommandContext
import java.util.UUID
import net.minecraft.commands.CommandBuildContext
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.Component

object QuestNPCCommands {
    
    /**
     * The requires check sits on the root literal, so permission level 2 gates all four
     * subcommands, none of which takes arguments.
     */
    fun register(
        dispatcher: CommandDispatcher<CommandSourceStack>,
        registryAccess: CommandBuildContext,
        environment: Commands.CommandSelection
    ) {
        dispatcher.register(
            Commands.literal("cmquestnpc")
                .requires { it.hasPermission(2) }
                .then(Commands.literal("designate")
                    .executes(::designateQuestGiver)
                )
                .then(Commands.literal("remove")
                    .executes(::removeQuestGiver)
                )
                .then(Commands.literal("list")
                    .executes(::listQuestGivers)
                )
                .then(Commands.literal("clear")
                    .executes(::clearAllQuestGivers)
                )
        )
    }
    
    // Track players in designation mode (UUID-based)
    private val playersInDesignateMode = mutableSetOf<UUID>()
    
    private fun designateQuestGiver(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        // playerOrException throws a CommandSyntaxException for a non-player source such as the
        // console, and Brigadier reports that as a failed command, so only player UUIDs reach the
        // set.
        val player = source.playerOrException
        
        // Adding a UUID that is already present changes nothing, so repeated designate calls leave
        // a single entry.
        playersInDesignateMode.add(player.uuid)
        
        return Command.SINGLE_SUCCESS
    }
    
    private fun removeQuestGiver(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = source.playerOrException
        
        playersInDesignateMode.add(player.uuid)
        
        return Command.SINGLE_SUCCESS
    }
    
    private fun listQuestGivers(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val server = source.server
        
        // The registry entries are treated as entity UUIDs and looked up with getEntity in each
        // loaded world.
        val questGiverIds = QuestGiverRegistry.getAllQuestGivers()
        
        if (questGiverIds.isEmpty()) {
            source.sendSystemMessage(
                Component.literal("§e[Quest System] No quest giver NPCs are currently registered.")
            )
        } else {
            source.sendSystemMessage(
                Component.literal("§e[Quest System] Active quest giver NPCs:")
            )
            
            var foundCount = 0
            questGiverIds.forEachIndexed { index, npcId ->
                // Find the entity across all dimensions
                var found = false
                // Worlds are tried in the server's order and the loop stops at the first match, so
                // an NPC is printed once, with the first dimension that has it loaded.
                for (world in server.allLevels) {
                    val entity = world.getEntity(npcId)
                    if (entity != null) {
                        val pos = entity.blockPosition()
                        val dimension = world.dimension().location().toString()
                        source.sendSystemMessage(
                            Component.literal("§7${index + 1}. NPC at (${pos.x}, ${pos.y}, ${pos.z}) in $dimension")
                        )
                        found = true
                        foundCount++
                        break
                    }
                }
                
                if (!found) {
                    source.sendSystemMessage(
                        Component.literal("§7${index + 1}. NPC (ID: $npcId) - §cNot currently loaded")
                    )
                }
            }
            
            // Only reached when the registry is not empty; an empty registry gets the yellow
            // message above instead.
            if (foundCount == 0) {
                source.sendSystemMessage(
                    Component.literal("§c[Quest System] No quest giver NPCs are currently loaded in any world.")
                )
            }
        }
        
        return Command.SINGLE_SUCCESS
    }
    
    private fun clearAllQuestGivers(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        
        val questGiverIds = QuestGiverRegistry.getAllQuestGivers()
        // The count is taken before any removal, so the message reports how many givers existed
        // when the command started.
        val count = questGiverIds.size
        
        if (count == 0) {
            source.sendSystemMessage(
                Component.literal("§e[Quest System] No quest giver NPCs to remove.")
            )
        } else {
            // Remove all quest givers
            questGiverIds.forEach { npcId ->
                QuestGiverRegistry.removeQuestGiver(npcId)
            }
            
            // The plural suffix is dropped only for exactly one, giving "1 NPC" but "0 NPCs" or "2
            // NPCs".
            source.sendSystemMessage(
                Component.literal("§c[Quest System] Removed quest functionality from $count NPC${if (count == 1) "" else "s"}.")
            )
        }
        
        return Command.SINGLE_SUCCESS
    }
    
    /**
     * Lets code outside this object check whether a player issued designate or remove and has not
     * yet been taken out of the set.
     */
    fun isPlayerInDesignateMode(playerUuid: UUID): Boolean {
        return playersInDesignateMode.contains(playerUuid)
    }
    
    fun removePlayerFromDesignateMode(playerUuid: UUID) {
        playersInDesignateMode.remove(playerUuid)
    }
}
