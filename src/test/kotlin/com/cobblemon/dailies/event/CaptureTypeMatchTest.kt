/*
 * Starts a catch quest for "Fire", runs the given captures, and reads the quest's line from the
 * list output. The tests expect a capture to count when either of its types matches, ignoring
 * case, and not to count otherwise.
 */
package com.cobblemon.dailies.event

import host.Game
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** A capture counts for a catch quest when its primary or secondary type is the quest's type, in any case. */
class CaptureTypeMatchTest {
    @TempDir
    lateinit var dir: Path

    private fun progressAfter(vararg captures: String): String {
        val out = Game("fabric", dir).run("join Alex op", "/cmquest debug_start Fire", *captures, "/cmquest list")
        // The last matching line is the list's catch quest.
        return out.lines().last { "Catch 3" in it }
    }

    @Test
    fun `a matching secondary type counts, and case does not matter`() {
        assertEquals(
            "[Alex] • [EASY] Catch 3 Pokémon with Fire type 2/3",
            progressAfter("capture charmander water FIRE", "capture vulpix fire")
        )
    }

    @Test
    fun `captures of other types do not count`() {
        assertEquals(
            "[Alex] • [EASY] Catch 3 Pokémon with Fire type 0/3",
            progressAfter("capture squirtle water", "capture bulbasaur grass poison", "capture pikachu electric")
        )
    }
}
