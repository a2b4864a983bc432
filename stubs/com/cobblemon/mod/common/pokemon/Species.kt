// Stand-in for Cobblemon's Species: a species name with its primary and optional secondary type.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.types.ElementalType

class Species(val name: String, val primaryType: ElementalType, val secondaryType: ElementalType? = null) {
    override fun toString(): String = name
}
