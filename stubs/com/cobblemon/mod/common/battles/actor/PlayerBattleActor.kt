// Stand-in for Cobblemon's PlayerBattleActor: a battle side played by a player.
package com.cobblemon.mod.common.battles.actor

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor
import net.minecraft.server.level.ServerPlayer

class PlayerBattleActor(val entity: ServerPlayer?) : BattleActor()
