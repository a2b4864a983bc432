// Stand-in for Cobblemon's TradeParticipant: one side of a trade.
package com.cobblemon.mod.common.trade

interface TradeParticipant
