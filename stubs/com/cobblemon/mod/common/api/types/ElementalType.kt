// Stand-in for Cobblemon's ElementalType: a Pokémon type such as "fire".
package com.cobblemon.mod.common.api.types

class ElementalType(val name: String) {
    override fun toString(): String = name
}
