/*
 * Tracks progress on one daily quest to win player-versus-player battles. incrementWins counts
 * wins up to battlesRequired, and questType with questTier select this quest's reward entry when
 * RewardGenerator builds its rewards.
 */
package com.cobblemon.dailies.quest

class WinPvPBattleQuest(
    val battlesRequired: Int,
    val tier: String = "easy"
) : DailyQuest {

    private var currentProgress = 0

    override val description: String
        get() = "[${tier.uppercase()}] Win $battlesRequired player vs player battle${if (battlesRequired > 1) "s" else ""}"

    override val progress: Int
        get() = currentProgress

    override val maxProgress: Int
        get() = battlesRequired

    override val questType: String
        get() = "win_pvp_battle"

    override val questTier: String
        get() = tier

    /**
     * Wins after completion are ignored, so progress never exceeds maxProgress.
     */
    fun incrementWins() {
        if (currentProgress < maxProgress) {
            currentProgress++
        }
    }
}
