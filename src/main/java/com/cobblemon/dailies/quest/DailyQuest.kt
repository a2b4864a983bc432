package com.cobblemon.dailies.quest

/**
 * Interface for daily quests
 */
interface DailyQuest {
    /**
     * Get the description of the quest
     */
    fun getDescription(): String
    
    /**
     * Get the current progress of the quest
     */
    fun getProgress(): Int
    
    /**
     * Get the maximum progress required to complete the quest
     */
    fun getMaxProgress(): Int
    
    /**
     * Get the type identifier of the quest
     */
    fun getQuestType(): String
    
    /**
     * Get the tier of the quest (easy, medium, hard)
     */
    fun getQuestTier(): String
}
