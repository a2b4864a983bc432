package com.cobblemon.dailies.quest

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Experience progress stops at the goal: an overshooting gain is cut, later gains are dropped. */
class ExperienceCapTest {
    @Test
    fun `progress is capped at the goal`() {
        val quest = GainPokemonExperienceQuest(100)
        quest.addExperience(90)
        assertEquals(90, quest.progress)
        // 90 + 25 = 115 is cut to the goal of 100.
        quest.addExperience(25)
        assertEquals(100, quest.progress)
        // At the goal, further gains are dropped.
        quest.addExperience(40)
        assertEquals(100, quest.progress)
    }
}
