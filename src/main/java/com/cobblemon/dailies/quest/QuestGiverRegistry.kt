package com.cobblemon.dailies.quest

import com.cobblemon.dailies.CobblemonDailiesMod
import com.cobblemon.dailies.data.QuestSaveData
import net.minecraft.server.MinecraftServer
import java.util.UUID

/**
 * Registry for managing quest giver NPCs
 * This class tracks which NPCs can give quests and handles persistence
 */
object QuestGiverRegistry {
    
    private val questGiverNPCs = mutableSetOf<UUID>()
    private var saveData: QuestSaveData? = null
    
    // --- Initialization ---
    
    fun initialize(server: MinecraftServer) {
        saveData = QuestSaveData.getServerState(server)
        
        // Load saved quest giver NPCs
        val savedNPCs = saveData?.getQuestGiverNPCs() ?: emptySet()
        // Replaces the NPCs already held, so a world started after another keeps none of its givers.
        questGiverNPCs.clear()
        questGiverNPCs.addAll(savedNPCs)
        CobblemonDailiesMod.logInfo("Loaded ${questGiverNPCs.size} quest giver NPCs")
    }
    
    // --- Quest Giver Management ---
    
    fun addQuestGiver(npcId: UUID): Boolean {
        // Set semantics make a duplicate add return false and skip both the save and the log.
        val added = questGiverNPCs.add(npcId)
        if (added) {
            // Nothing is persisted if initialize has not yet set saveData, though the in-memory
            // set still changes.
            saveData?.setQuestGiverNPC(npcId, true)
            CobblemonDailiesMod.logInfo("Added quest giver NPC: $npcId")
        }
        return added
    }
    
    fun removeQuestGiver(npcId: UUID): Boolean {
        // Removing an unknown NPC returns false and leaves saved data untouched.
        val removed = questGiverNPCs.remove(npcId)
        if (removed) {
            saveData?.setQuestGiverNPC(npcId, false)
            CobblemonDailiesMod.logInfo("Removed quest giver NPC: $npcId")
        }
        return removed
    }
    
    fun isQuestGiver(npcId: UUID): Boolean {
        return questGiverNPCs.contains(npcId)
    }
    
    fun getAllQuestGivers(): Set<UUID> {
        return questGiverNPCs.toSet() // Return a copy to prevent external modification
    }
    
    fun getQuestGiverCount(): Int {
        return questGiverNPCs.size
    }
}
