// Stand-in for Cobblemon's ExperienceGainedEvent: a Pokémon gained experience (Post = after it was added).
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon

interface ExperienceGainedEvent {
    val pokemon: Pokemon
    val experience: Int

    class Post(override val pokemon: Pokemon, override val experience: Int) : ExperienceGainedEvent
}
