// Stand-in for Cobblemon's CobblemonEvents: the event observables the mod subscribes to and the host emits.
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent
import com.cobblemon.mod.common.api.reactive.EventObservable

object CobblemonEvents {
    @JvmField val POKEMON_CAPTURED = EventObservable<PokemonCapturedEvent>()
    @JvmField val EXPERIENCE_GAINED_EVENT_POST = EventObservable<ExperienceGainedEvent.Post>()
    @JvmField val LEVEL_UP_EVENT = EventObservable<LevelUpEvent>()
    @JvmField val BATTLE_VICTORY = EventObservable<BattleVictoryEvent>()
    @JvmField val TRADE_EVENT_POST = EventObservable<TradeEvent.Post>()
}
