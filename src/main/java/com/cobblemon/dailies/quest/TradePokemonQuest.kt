/*
 * Tracks progress on one daily trading quest. incrementTrades counts trades up to tradesRequired,
 * and questType with questTier select this quest's reward entry when RewardGenerator builds its
 * rewards.
 */
package com.cobblemon.dailies.quest

class TradePokemonQuest(
    val tradesRequired: Int,
    val tier: String = "easy"
) : DailyQuest {

    private var currentProgress = 0

    override val description: String
        get() = "[${tier.uppercase()}] Trade $tradesRequired Pokemon with other player${if (tradesRequired > 1) "s" else ""}"

    override val progress: Int
        get() = currentProgress

    override val maxProgress: Int
        get() = tradesRequired

    override val questType: String
        get() = "trade_pokemon"

    override val questTier: String
        get() = tier

    /**
     * Trades after completion are ignored, so progress never exceeds maxProgress.
     */
    fun incrementTrades() {
        if (currentProgress < maxProgress) {
            currentProgress++
        }
    }
}
