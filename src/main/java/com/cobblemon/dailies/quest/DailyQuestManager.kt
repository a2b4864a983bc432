package com.cobblemon.dailies.quest

import com.cobblemon.dailies.CobblemonDailiesMod
import com.cobblemon.dailies.config.ConfigManager
import com.cobblemon.dailies.data.QuestSaveData
import com.cobblemon.dailies.debug.DebugManager
import com.cobblemon.dailies.network.QuestSyncPacket
import java.time.Duration
import java.time.Instant
import java.util.UUID
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Holds at most one quest per player per quest type. A player's inner map is dropped once it
 * becomes empty, so a missing key and an empty map both mean no quests.
 */
class DailyQuestManager {
    // Track active quests for players, per quest type
    private val playerQuests = hashMapOf<UUID, MutableMap<String, PlayerQuestData>>() // playerUUID -> questType -> quest data
    private var server: MinecraftServer? = null
    private var saveData: QuestSaveData? = null

    /**
     * Initialize the quest system with persistent storage
     */
    fun initialize(server: MinecraftServer) {
        this.server = server
        // Must run before any other method. Until then saveData and server are null, every
        // persistence call is skipped, and lookups see only what was set in memory.
        this.saveData = QuestSaveData.getServerState(server)
        
        // Load all saved quests from persistent storage
        val savedQuests = saveData?.getAllQuests() ?: emptyMap()
        // Counts individual quests across all types, which can exceed the player count printed
        // below.
        var totalQuests = 0
        savedQuests.forEach { (playerId, questsByType) ->
            // Convert Map<String, PlayerQuestData> to MutableMap<String, PlayerQuestData>
            playerQuests[playerId] = questsByType.toMutableMap()
            questsByType.forEach { (questType, questData) ->
                CobblemonDailiesMod.logInfo("Loaded ${questType} quest for player $playerId: ${questData.quest.description}, Progress: ${questData.quest.progress}/${questData.quest.maxProgress}")
                totalQuests++
            }
        }
        
        CobblemonDailiesMod.logInfo("DailyQuestManager initialized with $totalQuests active quests for ${playerQuests.size} players")
    }

    /**
     * Check if a player has an active quest (any type)
     */
    fun hasActiveQuest(player: ServerPlayer): Boolean {
        // "Active" means not yet claimed, so a completed quest still waiting for its reward counts
        // as active here.
        val quests = playerQuests[player.uuid] ?: return false
        // Has an active quest if any quest is not claimed (including completed ones)
        return quests.values.any { !it.isRewardClaimed }
    }

    /**
     * Check if a player has an active quest of a specific type
     */
    fun hasActiveQuestOfType(player: ServerPlayer, questType: String): Boolean {
        val quests = playerQuests[player.uuid] ?: return false
        val data = quests[questType] ?: return false
        return !data.isRewardClaimed
    }

    /**
     * Check if a player has a completed quest ready to claim
     */
    fun hasCompletedQuest(player: ServerPlayer): Boolean {
        val quests = playerQuests[player.uuid] ?: return false
        // Only return true if we have a completed quest that hasn't been claimed
        return quests.values.any { it.isCompleted && !it.isRewardClaimed }
    }

    /**
     * Check if a player has a completed quest of a specific type ready to claim
     */
    fun hasCompletedQuestOfType(player: ServerPlayer, questType: String): Boolean {
        val quests = playerQuests[player.uuid] ?: return false
        val data = quests[questType] ?: return false
        return data.isCompleted && !data.isRewardClaimed
    }

    /**
     * Get the player's current active quest (returns the first non-claimed quest found)
     */
    fun getPlayerQuest(player: ServerPlayer): PlayerQuestData? {
        val quests = playerQuests[player.uuid] ?: return null
        // With several unclaimed quests, the one returned depends on the inner map's iteration
        // order, not on quest type.
        return quests.values.firstOrNull { !it.isRewardClaimed }
    }

    /**
     * Get the player's quest of a specific type
     */
    fun getPlayerQuestByType(player: ServerPlayer, questType: String): PlayerQuestData? {
        val quests = playerQuests[player.uuid]
        return quests?.get(questType)
    }

    /**
     * Get all active quests for a player
     */
    fun getAllPlayerQuests(player: ServerPlayer): Map<String, PlayerQuestData> {
        val quests = playerQuests[player.uuid]
        return quests?.filter { !it.value.isRewardClaimed } ?: emptyMap()
    }

    /**
     * Get completed quests for a player that are ready to be claimed
     */
    fun getCompletedQuests(player: ServerPlayer): List<PlayerQuestData> {
        val quests = playerQuests[player.uuid] ?: return emptyList()
        return quests.values.filter { it.isCompleted && !it.isRewardClaimed }
    }

    /**
     * Get the unlocked tiers for a player and quest type (only EASY if no progress is stored)
     */
    fun getUnlockedTiers(player: ServerPlayer, questType: String): List<TierLevel> {
        val tierProgress = saveData?.getTierProgress(player.uuid)
        // Falls back to EASY only when no tier progress record exists for the player, including
        // before initialize has set saveData.
        return tierProgress?.getUnlockedTiers(questType) ?: listOf(TierLevel.EASY)
    }

    /**
     * Start a quest of a specific type with a specific tier
     */
    fun startQuestWithTier(player: ServerPlayer, questType: String, tier: String): PlayerQuestData? {
        val config = ConfigManager.getConfig()

        // Check whether the player may start this quest type
        if (saveData?.canPlayerStartQuest(player.uuid, questType, config) != true) {
            return null
        }

        // Return null if player already has an active quest OF THIS TYPE
        if (hasActiveQuestOfType(player, questType)) {
            return null
        }

        // An unknown quest type returns null here, before the tier is resolved or any state
        // changes.
        val questTypeConfig = config.questTiers[questType] ?: return null
        
        // Get the tier config based on requested tier
        val tierConfig = when (tier) {
            "medium" -> questTypeConfig.medium
            "hard" -> questTypeConfig.hard
            else -> questTypeConfig.easy
        }
        
        // Create the appropriate quest type
        val quest: DailyQuest = when (questType) {
            "gain_pokemon_experience" -> GainPokemonExperienceQuest(tierConfig.requirement, tier)
            "catch_pokemon" -> CatchPokemonQuest(getRandomPokemonType(), tierConfig.requirement, tier)
            "trade_pokemon" -> TradePokemonQuest(tierConfig.requirement, tier)
            "win_pvp_battle" -> WinPvPBattleQuest(tierConfig.requirement, tier)
            else -> return null
        }

        val questData = PlayerQuestData(quest)
        
        // This overwrites any claimed entry left under the same type. The unclaimed case was
        // already rejected above.
        playerQuests.getOrPut(player.uuid) { mutableMapOf() }[questType] = questData
        
        // Save to persistent storage
        saveData?.setQuest(player.uuid, questType, questData)
        
        // Sync to client
        syncQuestDataToPlayer(player)
        
        return questData
    }

    /**
     * Abandon a player's quest of a specific type
     */
    fun abandonQuest(player: ServerPlayer, questType: String): Boolean {
        val quests = playerQuests[player.uuid] ?: return false
        val data = quests[questType] ?: return false

        // Completed quests awaiting their reward can't be abandoned
        if (data.isCompleted && !data.isRewardClaimed) {
            return false
        }

        quests.remove(questType)
        // Keeps the rule that empty player maps are removed.
        if (quests.isEmpty()) {
            playerQuests.remove(player.uuid)
        }
        
        // Remove from persistent storage
        saveData?.removeQuest(player.uuid, questType)
        
        syncQuestDataToPlayer(player)
        
        player.sendSystemMessage(Component.literal("§e[Quest System] Quest abandoned."))
        return true
    }

    /**
     * Abandon all player's quests
     */
    fun abandonAllQuests(player: ServerPlayer) {
        // Unlike abandonQuest, this also discards completed quests whose rewards are not yet
        // claimed.
        playerQuests.remove(player.uuid)
        saveData?.removeAllQuests(player.uuid)
        syncQuestDataToPlayer(player)
    }

    /**
     * Mark a quest as completed and generate rewards
     */
    fun markQuestCompleted(player: ServerPlayer, questType: String) {
        val quests = playerQuests[player.uuid] ?: return
        val data = quests[questType] ?: return
        data.isCompleted = true
        
        // Generate rewards for this player
        if (data.generatedRewards == null) {
            data.generatedRewards = RewardGenerator.generateScaledRewards(data.quest)
        }
        
        // Record the completion
        val config = ConfigManager.getConfig()
        // Runs on every call, so marking the same quest completed twice records two completions.
        saveData?.recordQuestCompletion(player.uuid, questType, config)

        // Check if player unlocked the next tier
        val currentTier = TierLevel.fromString(data.quest.questTier)
        val nextTier = currentTier.getNext()
        // The next tier is unlocked when the finished quest's tier is the highest unlocked one, so a
        // repeated completion or a lower tier unlocks nothing more. At the top tier, next is null.
        if (nextTier != null && getUnlockedTiers(player, questType).last() == currentTier) {
            saveData?.unlockNextTier(player.uuid, questType)
            player.sendSystemMessage(Component.literal("§6[Quest System] §aUnlocked ${nextTier.displayName} tier for this quest type!"))
        }

        // Save completed state
        saveData?.setQuest(player.uuid, questType, data)
        syncQuestDataToPlayer(player)
    }

    /**
     * Claim reward and remove quest
     */
    fun claimReward(player: ServerPlayer, questType: String): Boolean {
        val quests = playerQuests[player.uuid] ?: return false
        val data = quests[questType] ?: return false

        // Can only claim if completed
        if (data.isCompleted && !data.isRewardClaimed) {
            // Setting the flag matters only to callers still holding this object, because the
            // entry is removed from the map just below.
            data.isRewardClaimed = true
            data.generatedRewards = null  // Clear rewards after claiming
            quests.remove(questType)
            if (quests.isEmpty()) {
                playerQuests.remove(player.uuid)
            }
            
            // Remove from persistent storage
            saveData?.removeQuest(player.uuid, questType)
            // No client sync is sent here, unlike markRewardClaimed, so the client keeps showing
            // the quest until another sync happens.
            return true
        }
        return false
    }

    private fun getRandomPokemonType(): String {
        val types = listOf(
            "Normal", "Fire", "Water", "Electric", "Grass", "Ice",
            "Fighting", "Poison", "Ground", "Flying", "Psychic",
            "Bug", "Rock", "Ghost", "Dragon", "Dark", "Steel", "Fairy"
        )
        // Picked uniformly from the 18 listed types on every call, so two catch quests can get
        // different types.
        return types.random()
    }

    /**
     * Mark reward as claimed for a player's quest of the given type
     */
    fun markRewardClaimed(playerId: UUID, questType: String): Boolean {
        val quests = playerQuests[playerId] ?: return false
        val data = quests[questType] ?: return false

        // The two checks give the same result as claimReward's condition, but this method works by
        // UUID and also syncs the player if they are online.
        if (!data.isCompleted) {
            return false
        }

        if (data.isRewardClaimed) {
            return false  // Already claimed
        }

        // Mark as claimed and remove quest from storage
        data.isRewardClaimed = true
        data.generatedRewards = null
        quests.remove(questType)
        if (quests.isEmpty()) {
            playerQuests.remove(playerId)
        }

        saveData?.removeQuest(playerId, questType)
        
        // Sync updated quest data to client
        server?.playerList?.getPlayer(playerId)?.let { syncQuestDataToPlayer(it) }
        return true
    }

    /**
     * Sync quest data to a specific player
     */
    fun syncQuestDataToPlayer(player: ServerPlayer) {
        // Claimed quests are filtered out, but they are already removed from the map when claimed,
        // so the filter rarely changes anything.
        val quests = getAllPlayerQuests(player)
        
        // Always send quest sync, even if empty (this clears quests on client)
        if (quests.isNotEmpty()) {
            // Send all active quests
            DebugManager.sendDebugMessage(player, "Syncing ${quests.size} active quests")
            quests.forEach { (questType, questData) ->
                CobblemonDailiesMod.logDebug("Syncing $questType quest to ${player.name.string}: ${questData.quest.description}, Progress: ${questData.quest.progress}/${questData.quest.maxProgress}, Completed: ${questData.isCompleted}")
            }
            QuestSyncPacket.sendAllQuestsToPlayer(player, quests)
        } else {
            // Clear quests on client
            DebugManager.sendDebugMessage(player, "Syncing quest data - No active quests")
            CobblemonDailiesMod.logDebug("Syncing quest data to ${player.name.string}: No active quests")
            // An empty set goes through a separate packet call that tells the client to clear its
            // quests. Sending the empty map through sendAllQuestsToPlayer is not used for this.
            QuestSyncPacket.sendToPlayer(player, false)
        }
        
        DebugManager.sendDebugMessage(player, "Quest sync packet sent successfully")
    }

    /**
     * Sync quest data to all active players
     */
    fun syncQuestDataToAll() {
        server?.playerList?.players?.forEach { player ->
            syncQuestDataToPlayer(player)
        }
    }

    /**
     * Handle player join event
     */
    fun onPlayerJoin(player: ServerPlayer) {
        val quests = getAllPlayerQuests(player)
        CobblemonDailiesMod.logDebug("Player ${player.name.string} (${player.uuid}) joined - ${quests.size} active quests")
        DebugManager.sendDebugMessage(player, "Player join - ${quests.size} active quests")
        syncQuestDataToPlayer(player)
    }

    /**
     * Set a player's quest data
     */
    fun setPlayerQuest(player: ServerPlayer, questType: String, questData: PlayerQuestData) {
        // Replaces any existing quest of this type, even an unclaimed one, unlike
        // startQuestWithTier.
        playerQuests.getOrPut(player.uuid) { mutableMapOf() }[questType] = questData
        
        // Save to persistent storage
        saveData?.setQuest(player.uuid, questType, questData)
        
        // Sync quest data to client
        syncQuestDataToPlayer(player)
    }

    /**
     * Update quest progress and persist to storage
     */
    fun updateQuestProgress(player: ServerPlayer, questType: String) {
        // Progress is assumed to have been changed on the quest object already. This method only
        // persists it and syncs it.
        val quests = playerQuests[player.uuid] ?: return
        val data = quests[questType] ?: return
        
        DebugManager.sendDebugMessage(player, "Quest progress updated - $questType: ${data.quest.progress}/${data.quest.maxProgress}")
        
        // Update persistent storage
        saveData?.setQuest(player.uuid, questType, data)
        
        // Sync updated quest data to client
        syncQuestDataToPlayer(player)
    }

    /**
     * Save quest progress to persistent storage
     */
    fun saveQuestProgress(player: ServerPlayer, questType: String, questData: PlayerQuestData) {
        // Unlike updateQuestProgress, this also creates the entry when the player or type is
        // missing.
        playerQuests.getOrPut(player.uuid) { mutableMapOf() }[questType] = questData

        // Update persistent storage with current progress
        saveData?.setQuest(player.uuid, questType, questData)

        // Sync updated quest data to client
        syncQuestDataToPlayer(player)
    }

    /**
     * Format time until reset for display
     */
    private fun formatTimeUntilReset(resetTime: Instant): String {
        val now = Instant.now()
        // Positive when resetTime is in the future. For example, 2h 5m 30s left gives hours = 2
        // and minutes = 125 % 60 = 5, which prints "2h 5m".
        val duration = Duration.between(now, resetTime)
        
        // A reset time already in the past gives a negative duration and returns early.
        if (duration.isNegative) {
            return "Now (reset available)"
        }
        
        val hours = duration.toHours()
        val minutes = duration.toMinutes() % 60
        
        return when {
            hours > 0 -> "${hours}h ${minutes}m"
            // Seconds are truncated, so 59s left shows "Less than 1m" and 1h 0m 40s shows "1h 0m".
            minutes > 0 -> "${minutes}m"
            else -> "Less than 1m"
        }
    }

    /**
     * Reset quest state for a specific player
     * Clears all quest data: active quests and completion history
     */
    fun resetPlayerQuestState(playerId: UUID): Boolean {
        // Remove from in-memory storage
        playerQuests.remove(playerId)
        
        // Clear from persistent storage
        saveData?.removeAllQuests(playerId)
        // Unlike abandonAllQuests, this also wipes completion history, so any limits checked by
        // canPlayerStartQuest start fresh.
        saveData?.resetPlayerQuestCompletions(playerId)
        
        // Sync to client if player is online
        server?.playerList?.getPlayer(playerId)?.let { player ->
            syncQuestDataToPlayer(player)
        }
        
        CobblemonDailiesMod.logInfo("Reset quest state for player $playerId")
        // Always returns true, including when the player had no stored data.
        return true
    }
}
