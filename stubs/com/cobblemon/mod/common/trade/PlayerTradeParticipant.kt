// Stand-in for Cobblemon's PlayerTradeParticipant: a trade side that is a player.
package com.cobblemon.mod.common.trade

import net.minecraft.server.level.ServerPlayer

class PlayerTradeParticipant(val player: ServerPlayer) : TradeParticipant
