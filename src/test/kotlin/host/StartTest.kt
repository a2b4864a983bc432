/*
 * Covers both loader starts, loading and migrating the config, persistence and the join sync. A
 * new Game on the same directory after quit acts as a restart on the saved data.
 */
package host

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import kotlin.io.path.readText
import kotlin.io.path.writeText

/** The starts and config, persistence and the sync on join. */
class StartTest : HostTest() {
    @Test
    fun `1 Fabric start calls the entrypoints and writes the default config`() {
        val out = fabric().run("join Alex", "/cmquest list")
        assertSees(out, "[Alex] You have no active quests.")
        assertNotSees(out, "error:") // the join sync needs the client entrypoint's receivers
        // The first start writes default values, among them a reset hour of 6 in UTC.
        assertSees(config.readText(), "\"questTiers\"", "\"itemId\": \"minecraft:diamond\"", "\"dailyResetHour\": 6", "\"timeZone\": \"UTC\"")
    }

    @Test
    fun `2 NeoForge start - giver, quest started from the screen, a capture counted`() {
        val game = Game("neoforge", dir)
        val started = game.run("join Alex op", "/cmquestnpc designate", "spawn Guide 10 64 10", "use Guide", "use Guide", "click 1", "hud", "/cmquest list")
        assertSees(started, "This NPC is now a daily quest giver!", "Daily Quests (1)", "0/1")
        assertEquals(1, Regex("Daily Quests").findAll(started).count(), started) // once a frame, not once a HUD layer
        // The game picks the catch type, so it is read from the list and the capture below matches
        // it.
        val type = Regex("Catch 1 Pokémon with (\\w+) type 0/1").find(started)!!.groupValues[1]
        val out = game.run("capture pikachu $type", "/cmquest list")
        assertSees(out, "Unlocked Medium tier for this quest type!", "[Alex] • [EASY] Catch 1 Pokémon with $type type ✓ Complete")
        assertSees(config.readText(), "\"questTiers\"")
    }

    @Test
    fun `3 config - existing file loaded, old format migrated, broken file left alone`() {
        // Writes the JSON into a subdirectory of its own and starts a game there. It returns the
        // editor screen followed by the file as the game left it.
        fun editor(name: String, json: String): String {
            val file = dir.resolve("$name/config/cobblemon_dailies/quest_rewards.json")
            Files.createDirectories(file.parent)
            file.writeText(json)
            return Game("fabric", dir.resolve(name)).run("join Alex op", "/cmquest edit_rewards", "screen") + file.readText()
        }
        val existing = editor("existing", """{"questTiers": {"catch_pokemon": {
            "easy": {"requirement": 2, "rewards": [{"itemId": "minecraft:apple", "count": 9, "scalingType": "linear"}]},
            "medium": {"requirement": 4, "rewards": []}, "hard": {"requirement": 6, "rewards": []}}}}""")
        assertSees(existing, "#1 <2>", "#2 <minecraft:apple>", "#3 <9>")
        val old = editor("old", """{"questRewards": {"catch_pokemon": [{"itemId": "minecraft:gold_ingot", "count": 2}]}, "dailyResetHour": 3}""")
        // The flat questRewards format is migrated to questTiers, dailyResetHour is kept and the
        // old key is removed.
        assertSees(old, "#2 <minecraft:gold_ingot>", "<4>", "<8>", "\"questTiers\"", "\"count\": 8", "\"dailyResetHour\": 3")
        assertNotSees(old, "\"questRewards\"")
        val broken = editor("broken", "{ broken")
        // JSON that cannot be parsed falls back to the defaults in memory, and the file on disk is
        // left as it was.
        assertSees(broken, "#2 <minecraft:diamond>", "#3 <3>")
        assertTrue(broken.endsWith("{ broken"))
    }

    @Test
    fun `16 quests, givers, completions and tiers survive a restart`() {
        // Saved on quit: a catch quest at 1/3, a completed PvP quest whose reward is not yet
        // claimed, and Guide as a giver.
        fabric().run(*giver, "/cmquest debug_start fire", "capture a fire", "use Guide", "click 7", "battle Alex Bob", "quit")
        val game = fabric()
        val out = game.run("join Alex op", "/cmquest list", "/cmquestnpc list", "spawn Guide 10 64 10", "use Guide", "screen", "slot 0")
        // The giver is listed before Guide is spawned again, so it shows as not loaded.
        assertSees(out, "• [EASY] Catch 3 Pokémon with fire type 1/3", "• [EASY] Win 1 player vs player battle ✓ Complete",
            "Not currently loaded", "slot 0: 2 minecraft:netherite_ingot")
        assertSees(game.run("use Guide", "screen"), "#7 [Easy [Locked]] (inactive)")
        // reset_player lifts the daily lock, and Medium stays unlocked from the earlier
        // completion.
        assertSees(game.run("/cmquest reset_player Alex", "use Guide", "screen"), "#8 [Medium]")
    }

    @Test
    fun `18 a joining player's client receives their quests`() {
        fabric().run(*giver, "use Guide", "click 7", "quit")
        // Alex runs no command after joining, yet the HUD shows the saved PvP quest, so the join
        // sync delivered it.
        assertSees(fabric().run("join Alex", "hud"), "Daily Quests (1)", "[EASY] Win 1 player vs player ba...", "0/1")
    }
}
