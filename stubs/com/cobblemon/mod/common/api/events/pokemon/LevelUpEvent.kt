// Stand-in for Cobblemon's LevelUpEvent: a Pokémon went from oldLevel to newLevel.
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon

class LevelUpEvent(val pokemon: Pokemon, val oldLevel: Int, val newLevel: Int)
