/*
 * Host-level operator tests. Each starts a fresh Fabric game in the shared temp directory, drives
 * it with text lines, and asserts on the returned chat, screen and HUD text and on the config file
 * on disk. The editor test covers widget numbering, saving, scrolling, the unsaved-changes prompt
 * and the op check at save time. The others cover the debug commands and both kinds of player
 * reset.
 */
package host

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import kotlin.io.path.readText

/** The rewards editor, the debug commands, the admin resets. */
class OpsTest : HostTest() {
    @Test
    fun `13 the rewards editor edits, saves, refuses a non-op and asks before discarding`() {
        val game = fabric()
        // #1 catch easy's requirement, #2-#4 its reward row (item, count, x), #5 "+ Add"; with 62 widgets #61 is Save, #62 Cancel
        val opened = game.run("join Alex op", "/cmquest edit_rewards", "screen")
        assertSees(opened, "#1 <1>", "#2 <minecraft:diamond>", "#3 <3>", "#47 <minecraft:gold_ingot>", "#48 <8>", "#61 [Save Changes]")
        // Sets the requirement to 2, adds a row and gives it a count of 4 in #6, and removes the
        // diamond row with its x. The added row's item field then becomes #2, which gets emerald
        // before the save.
        val saved = game.run("type 1 2", "click 5", "type 6 4", "click 4", "type 2 minecraft:emerald", "click 61", "screen")
        assertSees(saved, "[Alex] Quest rewards updated successfully!", "(no screen)")
        // Cuts the config text from catch_pokemon's easy key up to the next "medium" key, so the
        // checks see only that tier.
        val easy = Regex("\"catch_pokemon\".*?\"easy\": \\{(.*?)\"medium\"", RegexOption.DOT_MATCHES_ALL).find(config.readText())!!.groupValues[1]
        assertSees(easy, "\"requirement\": 2", "\"itemId\": \"minecraft:emerald\"", "\"count\": 4")
        assertNotSees(easy, "minecraft:diamond")
        // 7 notches down: catch's panel top is 100 px above the screen, its Hard tier still shows
        val scrolled = game.run("/cmquest edit_rewards", "scroll 7", "screen")
        assertSees(scrolled, "  Hard - Req:", "\n  <12>\n")
        assertNotSees(scrolled, "\n  <3>\n")
        // Editing a field and then pressing Cancel (#62) asks before discarding instead of
        // closing.
        assertSees(game.run("type 3 9", "click 62", "screen"), "You have unsaved changes.", "[Discard Changes]", "[Go Back]")
        val before = config.readText()
        // Go Back to the edited (and scrolled) editor: the edited row stays scrolled under the header; Alex rejoins without op and saves
        assertNotSees(game.run("click 2", "screen"), "\n  <9>\n")
        // The editor stays open while Alex loses op, so the refusal is made at save time. The file
        // compared next must be unchanged.
        assertSees(game.run("leave Alex", "join Alex", "click 61"), "[Alex] You don't have permission to edit quest rewards!")
        assertEquals(before, config.readText())
    }

    @Test
    fun `14 the debug commands, with debug lines to ops`() {
        val game = fabric()
        val out = game.run(*giver, "/cmquest debug_toggle_logging", "/cmquest debug_start_quest", "/cmquest debug_capture", "/cmquest debug_abandon_quest",
            "/cmquest debug_start water", "use Guide", "click 4", "click 7", "click 10", "/cmquest debug_experience 200", "/cmquest debug_pvp_win",
            "/cmquest debug_trade", "/cmquest list", "as Bob /cmquest debug_capture")
        assertSees(out, "[Alex] Quest debug mode enabled", "[Alex] New quest started: [EASY] Catch 1 Pokémon with", "[Alex] [DEBUG] Catch quest completed!",
            "[Alex] All quests abandoned.", "[Alex] New debug quest started: [EASY] Catch 3 Pokémon with water type",
            "[Alex] [DEBUG] Added 200 experience. Progress: 200/500", "[Alex] [DEBUG] Incremented PvP wins to 1/1", "[Alex] [DEBUG] Incremented trades to 1/1",
            "• [EASY] Gain 500 total Pokemon experience 200/500", "• [EASY] Trade 1 Pokemon with other player ✓ Complete")
        // Bob is not an op, and his debug command must not reach the no-active-quests reply.
        assertNotSees(out, "[Bob] You don't have any active quests to debug!")
        val quiet = game.run("/cmquest debug_toggle_logging", "/cmquest debug_capture")
        assertSees(quiet, "[Alex] Quest debug mode disabled")
        // Once logging is toggled off, no [DEBUG] line appears.
        assertNotSees(quiet, "[DEBUG]")
    }

    @Test
    fun `15 admins reset a player's daily limit, or everything`() {
        val game = fabric()
        // Completing and claiming the PvP Easy quest (#7) locks that type for the day, and a catch
        // quest is active when the reset runs.
        val out = game.run(*giver, "use Guide", "click 7", "battle Alex Bob", "use Guide", "slot 0", "/cmquest debug_start fire",
            "/cmquest reset_player Alex", "use Guide", "screen")
        // reset_player lifts only the daily lock: #7 Easy is open again and #8 Medium stays
        // unlocked.
        assertSees(out, "[Alex] Reset daily quest limit for online player Alex (tier progress preserved)", "#7 [Easy]\n", "#8 [Medium]\n")
        val full = game.run("/cmquest full_reset_player Alex", "/cmquest list", "use Guide", "screen")
        // full_reset_player also drops the active quest and locks Medium again.
        assertSees(full, "[Alex] Full reset for online player Alex (quest, tier progress, and daily limit)", "[Alex] You have no active quests.",
            "#8 [Medium [Locked]] (inactive)")
        // Bob, who has joined before, is reset while offline, while a name never seen gets the
        // not-found reply.
        val offline = game.run("leave Bob", "/cmquest reset_player Bob", "/cmquest full_reset_player Bob", "/cmquest reset_player Nobody")
        assertSees(offline, "[Alex] Reset daily quest limit for offline player Bob", "[Alex] Full reset for offline player Bob",
            "[Alex] Player 'Nobody' not found. Make sure the name is correct.")
    }
}
