/*
 * Advances a player's "catch_pokemon" quest when a Pokémon they capture has the quest's target
 * type as its primary or secondary type, compared without regard to case. Each capture event looks
 * up the player's active quest of that type and increments it on a match. It then reports the new
 * progress to the quest manager and marks the quest completed once progress reaches its maximum.
 * Debug messages trace each step for players with permission level 2 when debug mode is on.
 */
package com.cobblemon.dailies.event

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.debug.DebugManager
import com.cobblemon.dailies.quest.CatchPokemonQuest
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent

object PokemonCaptureListener {
    
    /**
     * Call once during setup, since each subscription runs the handler on every capture.
     */
    fun register() {
        CobblemonEvents.POKEMON_CAPTURED.subscribe { event ->
            onPokemonCaptured(event)
        }
    }
    
    private fun onPokemonCaptured(event: PokemonCapturedEvent) {
        val player = event.player
        val questManager = CobblemonDailies.questManager
        
        // Debug: Log the captured Pokemon's info
        val pokemon = event.pokemon
        DebugManager.sendDebugMessage(player, "Pokemon captured: ${pokemon.species.name} (Type: ${pokemon.primaryType.name})")
        
        // Get the player's active catch Pokemon quest
        val catchQuest = questManager.getPlayerQuestByType(player, "catch_pokemon")
        // Captures with no active catch quest are ignored apart from a debug message.
        if (catchQuest == null) {
            DebugManager.sendDebugMessage(player, "No active catch quest found")
            return
        }
        
        val quest = catchQuest.quest
        // If the stored quest is not a CatchPokemonQuest, the capture is ignored without any
        // message.
        if (quest is CatchPokemonQuest) {
            // Check if captured Pokemon matches quest requirements
            val primaryType = pokemon.primaryType.name
            val secondaryType = pokemon.secondaryType?.name
            
            DebugManager.sendDebugMessage(player, "Pokemon types: Primary='$primaryType', Secondary='${secondaryType ?: "None"}', Target='${quest.pokemonType}'")
            
            // Match if the target type matches either the primary or secondary type, regardless of order
            val typeMatches = primaryType.equals(quest.pokemonType, ignoreCase = true) ||
                            (secondaryType?.equals(quest.pokemonType, ignoreCase = true) ?: false)

            // For example, with primary "WATER", secondary "FLYING" and target "flying", the
            // secondary check matches. A mono-type Pokémon has a null secondary, so only its
            // primary type can match.
            if (typeMatches) {
                DebugManager.sendDebugMessage(player, "Types match! Incrementing progress...")
                // Update progress
                quest.incrementProgress()
                DebugManager.sendDebugMessage(player, "Progress incremented to ${quest.progress}/${quest.maxProgress}")
                // This is called after the increment so the manager sees the new progress value.
                questManager.updateQuestProgress(player, "catch_pokemon")
                
                // Check if quest completed
                if (quest.progress >= quest.maxProgress) {
                    // For a maxProgress of 5, the fifth matching capture reaches the threshold and
                    // marks the quest completed.
                    questManager.markQuestCompleted(player, "catch_pokemon")
                }
            } else {
                DebugManager.sendDebugMessage(player, "Types don't match - no progress")
            }
        }
    }
}
