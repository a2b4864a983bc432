package com.cobblemon.dailies.quest

/**
 * Interface for daily quests
 */
interface DailyQuest {
    /**
     * Get the description of the quest
     */
    val description: String
    
    /**
     * Get the current progress of the quest
     */
    val progress: Int
    
    /**
     * Get the maximum progress required to complete the quest
     */
    val maxProgress: Int
    
    /**
     * Get the type identifier of the quest
     */
    val questType: String
    
    /**
     * Get the tier of the quest (easy, medium, hard)
     */
    val questTier: String
}
