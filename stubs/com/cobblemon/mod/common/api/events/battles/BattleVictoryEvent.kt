// Stand-in for Cobblemon's BattleVictoryEvent: a battle ended with these winning and losing actors.
package com.cobblemon.mod.common.api.events.battles

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor

class BattleVictoryEvent(val winners: List<BattleActor>, val losers: List<BattleActor>)
