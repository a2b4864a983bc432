/*
 * Stores the daily quest state of a world as Minecraft saved data in the overworld's data storage.
 * It keeps four maps: active quests per player keyed by quest type, the set of NPC UUIDs flagged
 * as quest givers, completion records that block a quest type until a daily reset instant, and
 * each player's highest unlocked tier per quest category. getServerState returns the single
 * instance, either loaded through createFromNbt or newly created, and save writes back the same
 * tag layout that createFromNbt reads. The setters and removers call setDirty so the game writes
 * the data on its next save. Loading accepts a player entry that is a single quest as well as one
 * keyed by quest type, and it drops entries whose UUIDs or quest types it cannot read.
 */
package com.cobblemon.dailies.data

import com.cobblemon.dailies.CobblemonDailiesMod
import com.cobblemon.dailies.config.QuestRewardsConfig
import com.cobblemon.dailies.quest.CatchPokemonQuest
import com.cobblemon.dailies.quest.GainPokemonExperienceQuest
import com.cobblemon.dailies.quest.PlayerQuestData
import com.cobblemon.dailies.quest.PlayerTierProgress
import com.cobblemon.dailies.quest.TierLevel
import com.cobblemon.dailies.quest.TradePokemonQuest
import com.cobblemon.dailies.quest.WinPvPBattleQuest
import java.time.Instant
import java.time.ZoneId
import java.util.UUID
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.saveddata.SavedData

class QuestSaveData(private val registries: HolderLookup.Provider) : SavedData() {
    // Map of player UUID to their quest data
    private val playerQuests = mutableMapOf<UUID, MutableMap<String, PlayerQuestData>>()
    // Set of quest giver NPC UUIDs
    private val questGiverIds = mutableSetOf<UUID>()
    
    // Quest completion tracking for daily reset system
    private val questCompletions = mutableMapOf<UUID, MutableMap<String, QuestCompletion>>()
    
    // Tier progression tracking for each player
    private val playerTierProgress = mutableMapOf<UUID, PlayerTierProgress>()
    
    companion object {
        // Storage name passed to computeIfAbsent, which also names the data file under the world's
        // data folder.
        private const val SAVE_KEY = "cobblemon_dailies_quests"
        
        // Throws when the overworld is not loaded. computeIfAbsent returns the cached instance if
        // there is one, otherwise it loads the stored tag through createFromNbt, otherwise it
        // builds an empty QuestSaveData; repeated calls therefore share one instance.
        fun getServerState(server: MinecraftServer): QuestSaveData {
            val persistentStateManager = server.getLevel(Level.OVERWORLD)?.dataStorage
                ?: throw IllegalStateException("Could not access persistent state manager")
            val registries = server.registryAccess()
            return persistentStateManager.computeIfAbsent(
                SavedData.Factory(
                    { QuestSaveData(registries) },
                    { tag, registryWrapper -> createFromNbt(tag, registryWrapper) }
                ),
                SAVE_KEY
            )
        }
        
        // Rebuilds one quest from its tag and returns null for a missing or unrecognised "type",
        // so callers simply skip that entry. Missing numeric keys read as 0, missing strings as
        // empty.
        private fun loadQuestFromNbt(questNbt: CompoundTag, registries: HolderLookup.Provider): PlayerQuestData? {
            val questTypeString = questNbt.getString("type")
            // getString yields an empty string when the key is absent, so a tag without "type"
            // ends here.
            if (questTypeString.isEmpty()) return null
            
            val quest = when (questTypeString) {
                "catch_pokemon" -> {
                    val pokemonType = questNbt.getString("pokemonType")
                    val amount = questNbt.getInt("amount")
                    val tier = questNbt.getString("tier").takeIf { it.isNotEmpty() } ?: "easy" // Default to easy when no tier is stored
                    val catchQuest = CatchPokemonQuest(pokemonType, amount, tier)
                    // Restore progress
                    val progress = questNbt.getInt("progress")
                    // Progress is replayed through the quest's own increment method instead of
                    // being assigned, so a stored progress of 3 means three calls; a stored
                    // negative value makes repeat run zero times.
                    repeat(progress) { catchQuest.incrementProgress() }
                    catchQuest
                }
                "win_pvp_battle" -> {
                    val battlesRequired = questNbt.getInt("battlesRequired")
                    val tier = questNbt.getString("tier").takeIf { it.isNotEmpty() } ?: "easy" // Default to easy when no tier is stored
                    val winBattleQuest = WinPvPBattleQuest(battlesRequired, tier)
                    // Restore progress
                    val progress = questNbt.getInt("progress")
                    repeat(progress) { winBattleQuest.incrementWins() }
                    winBattleQuest
                }
                "trade_pokemon" -> {
                    val tradesRequired = questNbt.getInt("tradesRequired")
                    val tier = questNbt.getString("tier").takeIf { it.isNotEmpty() } ?: "easy" // Default to easy when no tier is stored
                    val tradeQuest = TradePokemonQuest(tradesRequired, tier)
                    // Restore progress
                    val progress = questNbt.getInt("progress")
                    repeat(progress) { tradeQuest.incrementTrades() }
                    tradeQuest
                }
                "gain_pokemon_experience" -> {
                    val experienceAmount = questNbt.getInt("experienceAmount")
                    val tier = questNbt.getString("tier").takeIf { it.isNotEmpty() } ?: "easy" // Default to easy when no tier is stored
                    val expQuest = GainPokemonExperienceQuest(experienceAmount, tier)
                    // Restore progress
                    val progress = questNbt.getInt("progress")
                    // Experience progress is an amount, so it is restored with one addExperience
                    // call instead of a loop.
                    expQuest.addExperience(progress)
                    expQuest
                }
                else -> return null
            }
            
            // Restore generated rewards if they exist
            val generatedRewards = if (questNbt.contains("generatedRewards")) {
                // Asking for compound elements means stored reward entries are read as
                // CompoundTag, which the cast below relies on.
                val rewardsListNbt = questNbt.getList("generatedRewards", Tag.TAG_COMPOUND.toInt())
                // Each stored stack is parsed against the registries passed in; when the key is
                // absent, generatedRewards stays null, which is not the same as an empty stored
                // list.
                rewardsListNbt.map { ItemStack.parseOptional(registries, it as CompoundTag) }
            } else null
            
            // Absent keys fall back to the tag defaults: acceptedTime 0, isCompleted false,
            // isRewardClaimed false.
            return PlayerQuestData(
                quest = quest,
                acceptedTime = questNbt.getLong("acceptedTime"),
                isCompleted = questNbt.getBoolean("isCompleted"),
                isRewardClaimed = questNbt.getBoolean("isRewardClaimed"),
                generatedRewards = generatedRewards
            )
        }
        
        // Builds a fresh instance and fills its maps section by section from the tag that save
        // wrote. The "questGiverNPCs", "questCompletions" and "tierProgress" sections are
        // optional, while "quests" reads as an empty compound when missing.
        private fun createFromNbt(nbt: CompoundTag, registries: HolderLookup.Provider): QuestSaveData {
            val saveData = QuestSaveData(registries)
            val questsNbt = nbt.getCompound("quests")
            
            // Support both a single quest per player and multiple quests per player keyed by quest type
            for (playerIdString in questsNbt.allKeys) {
                try {
                    // UUID.fromString throws IllegalArgumentException for a malformed key, and the
                    // catch below logs that key and skips the whole player.
                    val playerId = UUID.fromString(playerIdString)
                    val playerQuestsNbt = questsNbt.getCompound(playerIdString)
                    
                    // A single quest has "type" directly; otherwise the keys are quest types
                    if (playerQuestsNbt.contains("type")) {
                        // Single quest
                        val questData = loadQuestFromNbt(playerQuestsNbt, registries)
                        if (questData != null) {
                            // In the single-quest layout there is no map key to reuse, so the
                            // quest's own questType becomes the inner key.
                            val questTypeName = questData.quest.questType
                            saveData.playerQuests.getOrPut(playerId) { mutableMapOf() }[questTypeName] = questData
                        }
                    } else {
                        // Multiple quests
                        for (questTypeKey in playerQuestsNbt.allKeys) {
                            val questNbt = playerQuestsNbt.getCompound(questTypeKey)
                            val questData = loadQuestFromNbt(questNbt, registries)
                            if (questData != null) {
                                // In the keyed layout the NBT key itself becomes the inner key,
                                // matching what save writes.
                                saveData.playerQuests.getOrPut(playerId) { mutableMapOf() }[questTypeKey] = questData
                            }
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    // Skip invalid UUIDs
                    CobblemonDailiesMod.LOGGER.warn("Invalid player UUID in quest data: $playerIdString")
                }
            }
            
            // Load quest giver NPCs
            if (nbt.contains("questGiverNPCs")) {
                val questGiverNbt = nbt.getCompound("questGiverNPCs")
                // save stores the set size as "count" next to keys npc_0 up to npc_(count-1); a
                // missing count reads as 0 and loads no NPCs.
                val count = questGiverNbt.getInt("count")
                for (i in 0 until count) {
                    // A missing npc_i key yields an empty string, which fromString rejects, so
                    // that slot is skipped.
                    val npcIdString = questGiverNbt.getString("npc_$i")
                    try {
                        val npcId = UUID.fromString(npcIdString)
                        saveData.questGiverIds.add(npcId)
                    } catch (e: IllegalArgumentException) {
                        // Skip invalid UUIDs
                    }
                }
            }
            
            // Load quest completions for daily reset system
            if (nbt.contains("questCompletions")) {
                val completionsNbt = nbt.getCompound("questCompletions")
                
                completionsNbt.allKeys.forEach { playerIdString ->
                    try {
                        val playerId = UUID.fromString(playerIdString)
                        val playerCompletionsNbt = completionsNbt.getCompound(playerIdString)
                        
                        val playerCompletions = mutableMapOf<String, QuestCompletion>()
                        
                        playerCompletionsNbt.allKeys.forEach { questType ->
                            val completionNbt = playerCompletionsNbt.getCompound(questType)
                            val completion = QuestCompletion(
                                questType = completionNbt.getString("questType"),
                                completedAt = Instant.ofEpochSecond(completionNbt.getLong("completedAt")),
                                nextResetAt = Instant.ofEpochSecond(completionNbt.getLong("nextResetAt"))
                            )
                            playerCompletions[questType] = completion
                        }
                        
                        // The player's completions map is assigned whole, even when it is empty.
                        saveData.questCompletions[playerId] = playerCompletions
                        
                    } catch (e: IllegalArgumentException) {
                        // Skip invalid UUIDs
                    }
                }
            }

            // Load tier progression data
            if (nbt.contains("tierProgress")) {
                val tierProgressNbt = nbt.getCompound("tierProgress")
                for (uuidString in tierProgressNbt.allKeys) {
                    try {
                        val playerId = UUID.fromString(uuidString)
                        val progressNbt = tierProgressNbt.getCompound(uuidString)

                        // Each category's tier is stored as a name string and turned back into a
                        // TierLevel here; the four keys match those written in save.
                        val tierProgress = PlayerTierProgress(
                            catchPokemon = TierLevel.fromString(progressNbt.getString("catchPokemon")),
                            gainExperience = TierLevel.fromString(progressNbt.getString("gainExperience")),
                            winPvP = TierLevel.fromString(progressNbt.getString("winPvP")),
                            tradePokemon = TierLevel.fromString(progressNbt.getString("tradePokemon"))
                        )
                        saveData.playerTierProgress[playerId] = tierProgress
                    } catch (e: IllegalArgumentException) {
                        // Skip invalid UUIDs
                    }
                }
            }

            return saveData
        }
    }
    
    /**
     * Returns the stored inner map itself under a read-only type, or null when the player has no
     * quests, since removeQuest drops empty entries and loading only creates entries for quests it
     * could read.
     */
    fun getPlayerQuests(playerId: UUID): Map<String, PlayerQuestData>? {
        return playerQuests[playerId]
    }
    
    fun getAllQuests(): Map<UUID, Map<String, PlayerQuestData>> {
        // Returns the live outer map rather than a copy, unlike getQuestGiverNPCs.
        return playerQuests
    }
    
    fun setQuest(playerId: UUID, questType: String, questData: PlayerQuestData) {
        // Replaces any existing quest of the same type for that player.
        playerQuests.getOrPut(playerId) { mutableMapOf() }[questType] = questData
        setDirty()
    }
    
    fun removeQuest(playerId: UUID, questType: String) {
        playerQuests[playerId]?.remove(questType)
        // Drops the player's entry once its last quest is gone so getPlayerQuests returns null
        // instead of an empty map; setDirty runs even when nothing was removed.
        if (playerQuests[playerId]?.isEmpty() == true) {
            playerQuests.remove(playerId)
        }
        setDirty()
    }
    
    fun removeAllQuests(playerId: UUID) {
        playerQuests.remove(playerId)
        setDirty()
    }
    
    fun getQuestGiverNPCs(): Set<UUID> {
        // Returns a copy, so callers cannot change the stored set except through setQuestGiverNPC.
        return questGiverIds.toSet()
    }
    
    fun setQuestGiverNPC(npcId: UUID, isQuestGiver: Boolean) {
        if (isQuestGiver) {
            questGiverIds.add(npcId)
        } else {
            questGiverIds.remove(npcId)
        }
        setDirty()
    }
    
    /**
     * Check if a player can start a new quest of the given type
     */
    fun canPlayerStartQuest(playerId: UUID, questType: String, config: QuestRewardsConfig): Boolean {
        // With daily limits off every start is allowed, and so is a start for any player or type
        // with no completion record.
        if (!config.enableDailyLimits) return true
        
        val playerCompletions = questCompletions[playerId] ?: return true
        val completion = playerCompletions[questType] ?: return true
        
        // Check if enough time has passed for reset
        return Instant.now().isAfter(completion.nextResetAt)
    }
    
    /**
     * Record completion of a quest for reset tracking
     */
    fun recordQuestCompletion(playerId: UUID, questType: String, config: QuestRewardsConfig) {
        // With limits off no completion is recorded, so turning limits on later begins with no
        // records from that period.
        if (!config.enableDailyLimits) return
        
        val now = Instant.now()
        val nextReset = calculateNextResetTime(now, config)
        
        val completion = QuestCompletion(
            questType = questType,
            completedAt = now,
            nextResetAt = nextReset
        )
        
        // Overwrites any earlier completion of the same type, so only the latest reset instant
        // counts.
        questCompletions.getOrPut(playerId) { mutableMapOf() }[questType] = completion
        setDirty()
    }
    
    /**
     * Get the next reset time for a player's quest
     */
    fun getTimeUntilReset(playerId: UUID, questType: String): Instant? {
        val playerCompletions = questCompletions[playerId] ?: return null
        val completion = playerCompletions[questType] ?: return null
        return completion.nextResetAt
    }
    
    /**
     * Get the next reset time of the player's first recorded quest completion
     */
    fun getNextResetTime(playerId: UUID): Instant? {
        val playerCompletions = questCompletions[playerId] ?: return null
        // Which record counts as first follows the map's iteration order: insertion order for
        // recorded completions, and the tag's key order for loaded ones.
        return playerCompletions.values.firstOrNull()?.nextResetAt
    }
    
    /**
     * Reset all quest completions for a player
     */
    fun resetPlayerQuestCompletions(playerId: UUID) {
        questCompletions.remove(playerId)
        setDirty()
    }

    /**
     * Reset tier progress for a player
     */
    fun resetPlayerTierProgress(playerId: UUID) {
        playerTierProgress.remove(playerId)
        setDirty()
    }

    /**
     * Get tier progression for a player
     */
    fun getTierProgress(playerId: UUID): PlayerTierProgress {
        // Inserts a default PlayerTierProgress for unknown players; this path does not call
        // setDirty.
        return playerTierProgress.getOrPut(playerId) { PlayerTierProgress() }
    }

    /**
     * Update tier progression for a player
     */
    fun setTierProgress(playerId: UUID, tierProgress: PlayerTierProgress) {
        playerTierProgress[playerId] = tierProgress
        setDirty()
    }

    /**
     * Unlock the next tier for a player's quest type
     */
    fun unlockNextTier(playerId: UUID, questType: String) {
        // The progress object is changed in place and then passed to setTierProgress so the change
        // is marked dirty.
        val tierProgress = getTierProgress(playerId)
        val currentTier = tierProgress.getHighestUnlockedTier(questType)
        // getNext returning null means the player already holds the highest tier, and then nothing
        // changes and nothing is logged.
        val nextTier = currentTier.getNext()

        if (nextTier != null) {
            tierProgress.setHighestUnlockedTier(questType, nextTier)
            setTierProgress(playerId, tierProgress)
            CobblemonDailiesMod.logInfo("Player $playerId unlocked $nextTier tier for $questType")
        }
    }

    /**
     * Calculate the next reset time based on configuration
     */
    private fun calculateNextResetTime(from: Instant, config: QuestRewardsConfig): Instant {
        // Picks the first reset hour strictly after the given instant in the configured zone. With
        // reset hour 6: from 03:00 the result is 06:00 that same day; from 06:00 exactly or from
        // 22:30 it is 06:00 the next day.
        val zoneId = try {
            // ZoneId.of throws for an unknown zone id, and any such exception switches the
            // calculation to UTC.
            ZoneId.of(config.timeZone)
        } catch (e: Exception) {
            ZoneId.of("UTC") // Fallback to UTC if invalid timezone
        }
        
        val fromDateTime = from.atZone(zoneId)
        // Out-of-range hours are clamped, so 25 becomes 23 and -1 becomes 0.
        val resetHour = config.dailyResetHour.coerceIn(0, 23)
        
        // Get today's reset time
        val todayReset = fromDateTime.toLocalDate()
            .atTime(resetHour, 0, 0)
            .atZone(zoneId)
        
        // An instant exactly at today's reset is not before it, so it rolls over to the next day.
        val nextReset = if (fromDateTime.isBefore(todayReset)) {
            // If we haven't hit today's reset time yet, use today's reset
            todayReset
        } else {
            // If we've already hit today's reset, use tomorrow's reset
            todayReset.plusDays(1)
        }
        
        return nextReset.toInstant()
    }
    
    // Helper function to save a quest to NBT with registry support
    private fun saveQuestData(questData: PlayerQuestData, registries: HolderLookup.Provider): CompoundTag {
        val questNbt = CompoundTag()
        questNbt.putLong("acceptedTime", questData.acceptedTime)
        questNbt.putBoolean("isCompleted", questData.isCompleted)
        questNbt.putBoolean("isRewardClaimed", questData.isRewardClaimed)
        
        when (val quest = questData.quest) {
            is CatchPokemonQuest -> {
                questNbt.putString("type", "catch_pokemon")
                questNbt.putString("pokemonType", quest.pokemonType)
                questNbt.putInt("amount", quest.amount)
                questNbt.putInt("progress", quest.progress)
                questNbt.putString("tier", quest.tier)
            }
            is WinPvPBattleQuest -> {
                questNbt.putString("type", "win_pvp_battle")
                questNbt.putInt("battlesRequired", quest.battlesRequired)
                questNbt.putInt("progress", quest.progress)
                questNbt.putString("tier", quest.tier)
            }
            is TradePokemonQuest -> {
                questNbt.putString("type", "trade_pokemon")
                questNbt.putInt("tradesRequired", quest.tradesRequired)
                questNbt.putInt("progress", quest.progress)
                questNbt.putString("tier", quest.tier)
            }
            is GainPokemonExperienceQuest -> {
                questNbt.putString("type", "gain_pokemon_experience")
                questNbt.putInt("experienceAmount", quest.experienceAmount)
                questNbt.putInt("progress", quest.progress)
                questNbt.putString("tier", quest.tier)
            }
        }
        
        // Save generated rewards if they exist
        questData.generatedRewards?.let { rewards ->
            val rewardsListNbt = ListTag()
            rewards.forEach { itemStack ->
                val itemNbt = itemStack.saveOptional(registries)
                rewardsListNbt.add(itemNbt)
            }
            questNbt.put("generatedRewards", rewardsListNbt)
        }
        
        return questNbt
    }
    
    /**
     * Always writes the keyed-by-quest-type layout and always writes all four sections, even empty
     * ones, so the contains checks in createFromNbt succeed on the next load.
     */
    override fun save(nbt: CompoundTag, registries: HolderLookup.Provider): CompoundTag {
        val questsNbt = CompoundTag()
        
        playerQuests.forEach { (playerId, playerQuestsMap) ->
            val playerQuestsNbt = CompoundTag()
            playerQuestsMap.forEach { (questType, questData) ->
                val questNbt = saveQuestData(questData, registries)
                playerQuestsNbt.put(questType, questNbt)
            }
            questsNbt.put(playerId.toString(), playerQuestsNbt)
        }
        
        nbt.put("quests", questsNbt)
        
        // Save quest giver NPCs
        val questGiverNbt = CompoundTag()
        // Indices follow the set's iteration order, and "count" records how many npc_i keys the
        // loader should read.
        questGiverIds.forEachIndexed { index, npcId ->
            questGiverNbt.putString("npc_$index", npcId.toString())
        }
        questGiverNbt.putInt("count", questGiverIds.size)
        nbt.put("questGiverNPCs", questGiverNbt)
        
        // Save quest completions for daily reset system
        val completionsNbt = CompoundTag()
        
        questCompletions.forEach { (playerId, playerCompletions) ->
            val playerNbt = CompoundTag()
            
            playerCompletions.forEach { (questType, completion) ->
                val completionNbt = CompoundTag()
                completionNbt.putString("questType", completion.questType)
                completionNbt.putLong("completedAt", completion.completedAt.epochSecond)
                // Stored as whole epoch seconds, as createFromNbt expects.
                completionNbt.putLong("nextResetAt", completion.nextResetAt.epochSecond)
                
                playerNbt.put(questType, completionNbt)
            }
            
            completionsNbt.put(playerId.toString(), playerNbt)
        }
        
        nbt.put("questCompletions", completionsNbt)

        // Save tier progression data
        val tierProgressNbt = CompoundTag()
        playerTierProgress.forEach { (playerId, tierProgress) ->
            val progressNbt = CompoundTag()
            // Each tier is written by its tierName and read back through TierLevel.fromString
            // under the same key.
            progressNbt.putString("catchPokemon", tierProgress.catchPokemon.tierName)
            progressNbt.putString("gainExperience", tierProgress.gainExperience.tierName)
            progressNbt.putString("winPvP", tierProgress.winPvP.tierName)
            progressNbt.putString("tradePokemon", tierProgress.tradePokemon.tierName)
            tierProgressNbt.put(playerId.toString(), progressNbt)
        }
        nbt.put("tierProgress", tierProgressNbt)

        return nbt
    }
}
