// Stand-in for Cobblemon's TradeEvent: two participants traded Pokémon (Post = after the trade).
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.trade.TradeParticipant

interface TradeEvent {
    val tradeParticipant1: TradeParticipant
    val tradeParticipant2: TradeParticipant

    class Post(
        override val tradeParticipant1: TradeParticipant,
        override val tradeParticipant2: TradeParticipant,
    ) : TradeEvent
}
