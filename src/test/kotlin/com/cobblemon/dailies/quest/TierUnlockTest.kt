/*
 * Checks how TierLevel parses names and orders tiers, then plays the unlock flow in a host Game
 * with daily limits off, so a type can be taken again at once. game() sets up Guide as a giver.
 * catchRow reads the catch type's three tier buttons from the screen text. unlocks keeps only the
 * chat lines that announce an unlock.
 */
package com.cobblemon.dailies.quest

import host.gameWithConfig
import com.google.gson.JsonPrimitive
import host.Game
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Tiers go easy -> medium -> hard; completing a tier unlocks the next one, once. */
class TierUnlockTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `tier names read in any case, unknown names are easy, and hard is the top`() {
        assertEquals(TierLevel.MEDIUM, TierLevel.fromString("MEDIUM"))
        assertEquals(TierLevel.HARD, TierLevel.fromString("Hard"))
        assertEquals(TierLevel.EASY, TierLevel.fromString("easy"))
        // A name that matches no tier falls back to EASY instead of failing.
        assertEquals(TierLevel.EASY, TierLevel.fromString("legendary"))
        assertEquals(TierLevel.MEDIUM, TierLevel.EASY.getNext())
        assertEquals(TierLevel.HARD, TierLevel.MEDIUM.getNext())
        // HARD is the top tier, so it has no next tier.
        assertEquals(null, TierLevel.HARD.getNext())
    }

    /** A game without daily limits, a giver "Guide", and Alex (op) at it. */
    private fun game(): Game = gameWithConfig(dir) { it.add("enableDailyLimits", JsonPrimitive(false)) }
        .also { it.run("join Alex op", "/cmquestnpc designate", "spawn Guide 1 64 1", "use Guide") }

    /** The catch row of the selection screen: its three buttons. */
    private fun catchRow(game: Game): List<String> =
        game.run("use Guide", "screen").lines().filter { Regex("""^  #[123] """).containsMatchIn(it) }.map { it.trim() }

    private fun unlocks(out: String) = out.lines().filter { "Unlocked" in it }

    @Test
    fun `completing easy unlocks medium and completing medium unlocks hard`() {
        val game = game()
        assertEquals(listOf("#1 [Easy]", "#2 [Medium [Locked]] (inactive)", "#3 [Hard [Locked]] (inactive)"), catchRow(game))
        // The fire captures complete the easy catch quest and announce the Medium unlock. Using
        // Guide and taking slot 0 then claims the reward, which frees the type for its next tier.
        var out = game.run("/cmquest debug_start fire", "capture a fire", "capture b fire", "capture c fire", "use Guide", "slot 0")
        assertEquals(listOf("[Alex] [Quest System] Unlocked Medium tier for this quest type!"), unlocks(out))
        assertEquals(listOf("#1 [Easy]", "#2 [Medium]", "#3 [Hard [Locked]] (inactive)"), catchRow(game))
        // click 2 starts the now-open Medium tier, and the debug captures run it to completion,
        // which unlocks Hard.
        out = game.run("click 2", "/cmquest debug_capture", "/cmquest debug_capture", "/cmquest debug_capture", "use Guide", "slot 0")
        assertEquals(listOf("[Alex] [Quest System] Unlocked Hard tier for this quest type!"), unlocks(out))
        assertEquals(listOf("#1 [Easy]", "#2 [Medium]", "#3 [Hard]"), catchRow(game))
        // Completing Hard, the top tier, must announce nothing.
        out = game.run("click 3", *Array(5) { "/cmquest debug_capture" })
        assertEquals(listOf<String>(), unlocks(out))
    }

    @Test
    fun `progress after completion or a lower tier done again unlocks nothing more`() {
        val game = game()
        // The fourth capture lands on an already complete quest and adds no second unlock.
        var out = game.run("/cmquest debug_start fire", "capture a fire", "capture b fire", "capture c fire", "capture d fire")
        // Doing Easy again once Medium is open unlocks nothing new, so Hard stays locked.
        out += game.run("use Guide", "slot 0", "/cmquest debug_start fire", "capture a fire", "capture b fire", "capture c fire", "use Guide", "slot 0")
        assertEquals(listOf("[Alex] [Quest System] Unlocked Medium tier for this quest type!"), unlocks(out))
        assertEquals(listOf("#1 [Easy]", "#2 [Medium]", "#3 [Hard [Locked]] (inactive)"), catchRow(game))
    }
}
