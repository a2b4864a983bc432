/*
 * Connects Cobblemon's experience, level-up, battle-victory and trade events to the daily quest
 * system, turning each event into progress on one quest type per player. register() subscribes the
 * handlers and counts how many subscriptions went through. When an event fires, its handler finds
 * the player involved and looks up that player's active quest by a fixed type key through
 * CobblemonDailies.questManager. If the quest exists and has the expected class, the handler
 * advances it, calls updateQuestProgress, and calls markQuestCompleted once progress reaches
 * maxProgress. Each event handler catches its own exceptions and logs them, so they do not leave
 * the handler.
 */
package com.cobblemon.dailies.event

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.CobblemonDailiesMod
import com.cobblemon.dailies.CobblemonDailiesMod.Companion.logDebug
import com.cobblemon.dailies.CobblemonDailiesMod.Companion.logError
import com.cobblemon.dailies.CobblemonDailiesMod.Companion.logInfo
import com.cobblemon.dailies.debug.DebugManager.sendDebugMessage
import com.cobblemon.dailies.quest.GainPokemonExperienceQuest
import com.cobblemon.dailies.quest.TradePokemonQuest
import com.cobblemon.dailies.quest.WinPvPBattleQuest
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.trade.PlayerTradeParticipant
import net.minecraft.server.level.ServerPlayer

object PokemonExperienceListener {
    
    /**
     * The total is the sum of the two helper counts, so it runs from 0 to 4. At 0 no handler is
     * attached, and addExperienceToQuest, which is public, is the only path shown here that
     * advances experience quests.
     */
    fun register() {
        var registeredCount = 0
        
        logDebug("Registering Pokemon experience events for quest system...")
        
        // Try to register specific events directly
        logDebug("Attempting direct event registration...")
        registeredCount += tryDirectEventRegistration()
        
        // Also try to register trade events
        logDebug("Attempting direct trade event registration...")
        registeredCount += tryDirectTradeEventRegistration()
        
        if (registeredCount > 0) {
            logInfo("=== SUCCESSFULLY REGISTERED $registeredCount EXPERIENCE-RELATED EVENTS ===")
        } else {
            logError("=== NO EXPERIENCE EVENTS COULD BE REGISTERED - USING DEBUG MODE ONLY ===")
            logInfo("Use /cmquest debug_experience <amount> to progress experience quests")
        }
    }

    
    /**
     * Each subscription has its own try block. A throw from one leaves count unchanged for that
     * event, and the next event is still attempted, so the result runs from 0 to 3.
     */
    private fun tryDirectEventRegistration(): Int {
        var count = 0
        
        // Try EXPERIENCE_GAINED_EVENT_POST
        try {
            logDebug("Attempting direct registration of EXPERIENCE_GAINED_EVENT_POST...")
            CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.subscribe { event: ExperienceGainedEvent.Post ->
                logDebug("=== DIRECT EXPERIENCE EVENT FIRED ===")
                handleExperienceEvent(event)
            }
            logDebug("Successfully registered EXPERIENCE_GAINED_EVENT_POST directly")
            // The count is incremented only after subscribe returns, so a subscription that throws
            // is never counted.
            count++
        } catch (e: Exception) {
            logError("Direct registration of EXPERIENCE_GAINED_EVENT_POST failed: ${e.message}")
        }
        
        // Try LEVEL_UP_EVENT
        try {
            logDebug("Attempting direct registration of LEVEL_UP_EVENT...")
            // Level-ups add no quest progress here. Experience quests are credited only from the
            // experience event's amount.
            CobblemonEvents.LEVEL_UP_EVENT.subscribe { event: LevelUpEvent ->
                logDebug("=== DIRECT LEVEL EVENT FIRED ===")
                handleLevelEvent(event)
            }
            logDebug("Successfully registered LEVEL_UP_EVENT directly")
            count++
        } catch (e: Exception) {
            logError("Direct registration of LEVEL_UP_EVENT failed: ${e.message}")
        }
        
        // Try BATTLE_VICTORY
        try {
            logDebug("Attempting direct registration of BATTLE_VICTORY...")
            CobblemonEvents.BATTLE_VICTORY.subscribe { event: BattleVictoryEvent ->
                logDebug("=== DIRECT BATTLE VICTORY EVENT FIRED ===")
                handleBattleVictoryEvent(event)
            }
            logDebug("Successfully registered BATTLE_VICTORY directly")
            count++
        } catch (e: Exception) {
            logError("Direct registration of BATTLE_VICTORY failed: ${e.message}")
        }
        
        return count
    }
    
    /**
     * Returns 1 if the trade subscription succeeded and 0 if it threw.
     */
    private fun tryDirectTradeEventRegistration(): Int {
        var count = 0
        
        // Try TRADE_EVENT_POST
        try {
            logDebug("Attempting direct registration of TRADE_EVENT_POST...")
            CobblemonEvents.TRADE_EVENT_POST.subscribe { event: TradeEvent.Post ->
                logDebug("=== DIRECT TRADE EVENT POST FIRED ===")
                handleTradeEvent(event)
            }
            logDebug("Successfully registered TRADE_EVENT_POST directly")
            count++
        } catch (e: Exception) {
            logError("Direct registration of TRADE_EVENT_POST failed: ${e.message}")
        }
        
        return count
    }
    
    /**
     * A battle counts as PvP only when both sides contain at least one PlayerBattleActor with a
     * non-null entity. For example, a player who beats a non-player side has loserPlayers empty,
     * so nothing is credited.
     */
    private fun handleBattleVictoryEvent(event: BattleVictoryEvent) {
        logDebug("=== BATTLE VICTORY EVENT TRIGGERED ===")
        try {
            val winners = event.winners
            val losers = event.losers
            
            logDebug("Winners: ${winners.size}, Losers: ${losers.size}")
            
            // Check if this is a PvP battle (players on both the winning and losing side)
            val winnerPlayers = winners.filterIsInstance<PlayerBattleActor>()
                .mapNotNull { it.entity }
            // mapNotNull drops player actors whose entity is null, so those actors cannot make a
            // battle count as PvP.
            val loserPlayers = losers.filterIsInstance<PlayerBattleActor>()
                .mapNotNull { it.entity }
            
            logDebug("Winner players: ${winnerPlayers.size}, Loser players: ${loserPlayers.size}")
            
            if (winnerPlayers.isNotEmpty() && loserPlayers.isNotEmpty()) {
                // This is a PvP battle
                logDebug("Is PvP battle: true")
                // Every winning player is credited once per battle. In a battle with two player
                // winners against one player loser, both winners get one win.
                for (player in winnerPlayers) {
                    logDebug("Processing PvP win for player: ${player.name.string}")
                    handlePvPBattleWin(player)
                }
            } else {
                logDebug("Is PvP battle: false")
            }
            
        } catch (e: Exception) {
            logError("Error handling battle victory event: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * Reads the player's "win_pvp_battle" quest, adds one win, reports progress, and then checks
     * for completion. Because the check uses >=, progress at or past maxProgress triggers
     * markQuestCompleted on each later win as well.
     */
    private fun handlePvPBattleWin(player: ServerPlayer) {
        val questManager = CobblemonDailies.questManager
        sendDebugMessage(player, "PvP battle victory detected!")
        
        val questData = questManager.getPlayerQuestByType(player, "win_pvp_battle")
        if (questData == null) {
            sendDebugMessage(player, "No active PvP quest found")
            return
        }
        
        val quest = questData.quest
        // If the stored quest under this key is not a WinPvPBattleQuest, nothing changes and no
        // further message is sent.
        if (quest is WinPvPBattleQuest) {
            sendDebugMessage(player, "Adding PvP win to quest progress")
            quest.incrementWins()
            
            sendDebugMessage(player, "PvP quest progress updated to ${quest.progress}/${quest.maxProgress}")
            questManager.updateQuestProgress(player, "win_pvp_battle")
            
            if (quest.progress >= quest.maxProgress) {
                questManager.markQuestCompleted(player, "win_pvp_battle")
            }
        }
    }
    

    
    /**
     * Only logs the level change. A null ownerPlayer simply skips the player log line, and nothing
     * here changes quest state.
     */
    private fun handleLevelEvent(event: LevelUpEvent) {
        logDebug("=== LEVEL UP EVENT TRIGGERED ===")
        try {
            val pokemon = event.pokemon
            val player = pokemon.ownerPlayer
            
            logDebug("Pokemon: ${pokemon.species.name}, Level: ${event.oldLevel} -> ${event.newLevel}")
            
            if (player != null) {
                logDebug("Found player: ${player.name.string}")
                logDebug("Level up detected - experience will be handled by EXPERIENCE_GAINED_EVENT_POST")
            }
            
        } catch (e: Exception) {
            CobblemonDailiesMod.LOGGER.error("Error handling level up event: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * Credits the event's experience value unchanged to the owning player. When ownerPlayer is
     * null, no quest is touched.
     */
    private fun handleExperienceEvent(event: ExperienceGainedEvent.Post) {
        logDebug("=== EXPERIENCE EVENT POST TRIGGERED ===")
        try {
            val pokemon = event.pokemon
            val player = pokemon.ownerPlayer
            val amount = event.experience
            
            logDebug("Pokemon: ${pokemon.species.name}, Experience: $amount")
            
            if (player != null) {
                logDebug("Found player: ${player.name.string}")
                addExperienceToQuest(player, amount, "experience gain event")
            } else {
                logDebug("No player owner found for pokemon")
            }
            
        } catch (e: Exception) {
            CobblemonDailiesMod.LOGGER.error("Error handling experience event: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * Shared by the experience event handler and other callers. source is used only in debug
     * messages and defaults to "debug", and amount is passed through without checks.
     */
    fun addExperienceToQuest(player: ServerPlayer, amount: Int, source: String = "debug") {
        val questManager = CobblemonDailies.questManager
        
        sendDebugMessage(player, "Adding $amount experience from $source")
        
        val questData = questManager.getPlayerQuestByType(player, "gain_pokemon_experience")
        if (questData == null) {
            sendDebugMessage(player, "No active experience quest found")
            return
        }
        
        val quest = questData.quest
        // A quest under "gain_pokemon_experience" that is not a GainPokemonExperienceQuest is left
        // untouched.
        if (quest is GainPokemonExperienceQuest) {
            sendDebugMessage(player, "Adding $amount experience to quest from $source")
            
            // The amount comes straight from the event. For example, a gain of 120 on a quest at
            // 900/1000 gives 1000/1000 (addExperience caps it), which the >= check below completes.
            quest.addExperience(amount)
            
            sendDebugMessage(player, "Quest progress updated to ${quest.progress}/${quest.maxProgress}")
            // updateQuestProgress runs on every gain, before the completion check, so the saved
            // progress reflects this gain even when the quest completes.
            questManager.updateQuestProgress(player, "gain_pokemon_experience")
            
            if (quest.progress >= quest.maxProgress) {
                questManager.markQuestCompleted(player, "gain_pokemon_experience")
            }
        }
    }
    
    /**
     * The two participants are checked independently. A trade between two players credits one
     * trade to each, and a non-player participant is skipped.
     */
    private fun handleTradeEvent(event: TradeEvent.Post) {
        logInfo("=== TRADE EVENT POST TRIGGERED ===")
        try {
            val participant1 = event.tradeParticipant1
            val participant2 = event.tradeParticipant2
            
            // These lines log each participant's runtime class at info level, not debug, so they
            // appear whenever the info log is shown.
            logInfo("Participant 1: ${participant1::class.java.name}")
            logInfo("Participant 2: ${participant2::class.java.name}")
            
            // Credit each participant that is a player
            if (participant1 is PlayerTradeParticipant) {
                val player = participant1.player
                logInfo("Processing trade for player 1: ${player.name.string}")
                handlePlayerTrade(player)
            }
            
            if (participant2 is PlayerTradeParticipant) {
                val player = participant2.player
                logInfo("Processing trade for player 2: ${player.name.string}")
                handlePlayerTrade(player)
            }
            
        } catch (e: Exception) {
            CobblemonDailiesMod.LOGGER.error("Error handling trade event: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * Follows the same steps as handlePvPBattleWin, but under the "trade_pokemon" key with
     * TradePokemonQuest. Each call adds exactly one trade, whichever participant slot the player
     * held.
     */
    private fun handlePlayerTrade(player: ServerPlayer) {
        val questManager = CobblemonDailies.questManager
        sendDebugMessage(player, "Pokemon trade completed!")
        
        val questData = questManager.getPlayerQuestByType(player, "trade_pokemon")
        if (questData == null) {
            sendDebugMessage(player, "No active trade quest found")
            return
        }
        
        val quest = questData.quest
        if (quest is TradePokemonQuest) {
            sendDebugMessage(player, "Adding trade to quest progress")
            quest.incrementTrades()
            
            sendDebugMessage(player, "Trade quest progress updated to ${quest.progress}/${quest.maxProgress}")
            questManager.updateQuestProgress(player, "trade_pokemon")
            
            // For example, a quest at 2/3 reaches 3/3 on this trade and is marked completed. Any
            // later trade at 3/3 or above also calls markQuestCompleted again.
            if (quest.progress >= quest.maxProgress) {
                questManager.markQuestCompleted(player, "trade_pokemon")
            }
        }
    }
}
