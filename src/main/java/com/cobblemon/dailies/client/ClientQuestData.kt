/*
 * Holds the client's copy of the player's active quests in one shared map keyed by quest type, so
 * a second update for the same type overwrites the first. Updates fill the map, beginFullSync
 * empties it before a fresh batch, and removeQuest or clearQuest drop entries. The single-quest
 * getters read the earliest-inserted quest, while getAllQuests and getQuestCount cover the whole
 * set.
 */
package com.cobblemon.dailies.client

import com.cobblemon.dailies.debug.DebugManager

object ClientQuestData {

    /**
     * mutableMapOf keeps insertion order, and replacing a value keeps the key's original position,
     * so the first quest stays first across progress updates.
     */
    private val activeQuests = mutableMapOf<String, QuestInfo>()

    /**
     * Whether the quest tracker HUD should be visible
     */
    var isVisible = true

    val hasQuest: Boolean
        get() = activeQuests.isNotEmpty()

    /**
     * With no quests these getters fall back to an empty string, zero or false instead of null.
     */
    fun getQuestDescription(): String = activeQuests.values.firstOrNull()?.description ?: ""

    fun getProgress(): Int = activeQuests.values.firstOrNull()?.progress ?: 0

    fun getMaxProgress(): Int = activeQuests.values.firstOrNull()?.maxProgress ?: 0

    fun isCompleted(): Boolean = activeQuests.values.firstOrNull()?.isCompleted ?: false

    fun getQuestTier(): String = activeQuests.values.firstOrNull()?.questTier ?: ""

    /**
     * Returns a snapshot copy, so a caller iterating it is not disturbed by later updates or
     * removals.
     */
    fun getAllQuests(): Map<String, QuestInfo> = activeQuests.toMap()

    fun getQuestCount(): Int = activeQuests.size

    /**
     * Every full sync replaces the list: existing quests are cleared and the incoming updates
     * refill it by type.
     */
    fun beginFullSync(expectedCount: Int) {
        activeQuests.clear()
    }

    fun updateQuestData(
        questType: String,
        description: String,
        progress: Int,
        maxProgress: Int,
        isCompleted: Boolean,
        questTier: String = ""
    ) {
        DebugManager.debugPrint("Updating client quest data - Type: $questType, Progress: $progress/$maxProgress, Tier: $questTier")
        activeQuests[questType] = QuestInfo(questType, description, progress, maxProgress, isCompleted, questTier)
        DebugManager.debugPrint("Client quest data updated successfully. Total quests: ${activeQuests.size}")
    }

    // Convenience helper to update / add a quest from description text, or clear all quests
    fun updateQuestData(
        hasQuest: Boolean,
        description: String,
        progress: Int,
        maxProgress: Int,
        isCompleted: Boolean,
        questTier: String = ""
    ) {
        if (hasQuest) {
            val questType = extractQuestType(description)
            updateQuestData(questType, description, progress, maxProgress, isCompleted, questTier)
        } else {
            clearQuest()
        }
    }

    /**
     * Checks run in order and the first match wins: "Gain experience by winning" yields
     * gain_pokemon_experience, not win_pvp_battle; text matching none maps to unknown, so such
     * quests share one key and overwrite each other.
     */
    private fun extractQuestType(description: String): String {
        return when {
            description.contains("Catch", ignoreCase = true) -> "catch_pokemon"
            description.contains("Gain", ignoreCase = true) || description.contains("experience", ignoreCase = true) -> "gain_pokemon_experience"
            description.contains("Win", ignoreCase = true) || description.contains("PvP", ignoreCase = true) -> "win_pvp_battle"
            description.contains("Trade", ignoreCase = true) -> "trade_pokemon"
            else -> "unknown"
        }
    }

    fun removeQuest(questType: String) {
        activeQuests.remove(questType)
        DebugManager.debugPrint("Removed quest $questType. Remaining quests: ${activeQuests.size}")
    }

    fun clearQuest() {
        activeQuests.clear()
        DebugManager.debugPrint("Cleared all quests")
    }

    fun toggleVisibility() {
        isVisible = !isVisible
        DebugManager.debugPrint("Quest HUD visibility toggled to: $isVisible")
    }
}
