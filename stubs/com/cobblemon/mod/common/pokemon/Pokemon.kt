// Stand-in for Cobblemon's Pokemon: a Pokémon of a species (its types come from the species), owned by a player or wild.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.server.level.ServerPlayer

class Pokemon(val species: Species, val ownerPlayer: ServerPlayer? = null) {
    val primaryType: ElementalType get() = species.primaryType
    val secondaryType: ElementalType? get() = species.secondaryType
}
