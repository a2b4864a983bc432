// Stand-in for Cobblemon's BattleActor: one side of a battle (a plain instance stands for a wild or NPC side).
package com.cobblemon.mod.common.api.battles.model.actor

open class BattleActor
