/*
 * End-to-end quest flows on the host: givers, the selection screen, progress from each event kind,
 * completion and claiming, abandoning, listing and the HUD tracker. Buttons come three per type in
 * the order catch, experience, PvP, trade, so #1, #4, #7 and #10 are each type's Easy button. A
 * started tier's button shows Abandon.
 */
package host

import org.junit.jupiter.api.Test
import java.time.ZoneId
import java.time.ZonedDateTime

/** Givers, the selection screen, quests from start to claim, the HUD. */
class QuestTest : HostTest() {
    @Test
    fun `4 ops designate, remove, list and clear quest givers`() {
        val game = fabric()
        // After remove, using Guide opens nothing, and Bob, who is not an op, gets no Quest System
        // reply.
        val out = game.run(*giver, "/cmquestnpc list", "/cmquestnpc remove", "use Guide", "/cmquestnpc list", "as Bob /cmquestnpc list")
        assertSees(out, "[Alex] [Quest System] This NPC is now a daily quest giver!", "[Alex] 1. NPC at (10, 64, 10) in minecraft:overworld",
            "[Alex] [Quest System] Removed quest giver functionality from this NPC.", "[Alex] [Quest System] No quest giver NPCs are currently registered.")
        assertNotSees(out, "[Bob] [Quest System]")
        val cleared = game.run("/cmquestnpc designate", "use Guide", "/cmquestnpc clear", "use Guide", "screen")
        // clear removes every giver, so the later use opens no screen.
        assertSees(cleared, "[Alex] [Quest System] Removed quest functionality from 1 NPC.", "(no screen)")
    }

    @Test
    fun `5 the selection screen shows available, locked, active and done tiers and the next reset`() {
        // Starts PvP (#7), wins it so that row shows Easy (Done), then starts experience (#4) and
        // reads the screen.
        val out = fabric().run(*giver, "use Guide", "click 7", "battle Alex Bob", "click 4", "screen")
        assertSees(out, "Catch Pokemon", "Gain Pokemon Experience", "Win PvP Battles", "Trade Pokemon", "(1)", "(1250)",
            "#1 [Easy]", "#2 [Medium [Locked]] (inactive)", "#4 [Abandon]", "0/500", "#7 [Easy (Done)] (inactive)", "✓ Complete", "Next reset: ")
    }

    @Test
    fun `6 a tier button starts the quest and the HUD gets it`() {
        val out = fabric().run(*giver, "use Guide", "click 10", "hud", "screen")
        assertSees(out, "Daily Quests (1)", "[EASY] Trade 1 Pokemon with othe...", "0/1", "#10 [Abandon]")
    }

    @Test
    fun `7 captures, experience, PvP wins and trades count`() {
        // A first run where Bob makes Guide a giver and takes a trade quest, then quits. The
        // second run can use Guide without designating it.
        fabric().run("join Bob op", "/cmquestnpc designate", "spawn Guide 10 64 10", "use Guide", "use Guide", "click 10", "quit")
        val game = fabric()
        // A wild battle win must not count toward the PvP quest.
        val first = game.run("join Alex op", "join Bob", "spawn Guide 10 64 10", "use Guide", "click 4", "click 7", "click 10",
            "/cmquest debug_start Fire", "capture charmander fire", "exp 120", "battle Alex wild", "/cmquest list")
        assertSees(first, "Catch 3 Pokémon with Fire type 1/3", "Gain 500 total Pokemon experience 120/500", "Win 1 player vs player battle 0/1")
        // A trade counts for both participants, as Bob's own list shows.
        val out = game.run("battle Alex Bob", "trade Alex Bob", "/cmquest list", "as Bob /cmquest list")
        assertSees(out, "[Alex] • [EASY] Win 1 player vs player battle ✓ Complete",
            "[Alex] • [EASY] Trade 1 Pokemon with other player ✓ Complete", "[Bob] • [EASY] Trade 1 Pokemon with other player ✓ Complete")
    }

    @Test
    fun `8 completion scales experience rewards, unlocks the next tier and records the daily lock`() {
        // Turns scaling on for the easy experience reward with a base of 100.
        val game = gameWithConfig(dir) {
            val reward = it.getAsJsonObject("questTiers").getAsJsonObject("gain_pokemon_experience").getAsJsonObject("easy")
                .getAsJsonArray("rewards")[0].asJsonObject
            reward.addProperty("enableScaling", true)
            reward.addProperty("baseRequirement", 100)
        }
        val out = game.run(*giver, "use Guide", "click 4", "exp 500", "use Guide", "screen")
        // The unlock is announced at completion, before anything is claimed. The reward menu then
        // holds the reward scaled by the 500 experience earned.
        assertSees(out, "[Alex] [Quest System] Unlocked Medium tier for this quest type!", "slot 0: 20 minecraft:emerald")
        // After the claim, both Easy and the just-unlocked Medium show as locked.
        assertSees(game.run("slot 0", "use Guide", "screen"), "#4 [Easy [Locked]] (inactive)", "#5 [Medium [Locked]] (inactive)")
    }

    @Test
    fun `9 taking every reward claims the quest`() {
        val game = fabric()
        assertSees(game.run(*giver, "use Guide", "click 7", "battle Alex Bob", "use Guide", "close", "use Guide", "screen"),
            "slot 0: 2 minecraft:netherite_ingot")
        // Once the only reward is taken, the quest leaves the list and the HUD.
        val out = game.run("slot 0", "screen", "/cmquest list", "hud")
        assertSees(out, "slot 62: 2 minecraft:netherite_ingot", "[Alex] You have no active quests.")
        assertNotSees(out, "Daily Quests")
        // An own item clicked onto a reward slot stays on the cursor and comes back when the menu closes
        val kept = game.run("close", "use Guide", "click 10", "trade Alex Bob", "use Guide", "pickup 62", "pickup 1", "close", "use Guide", "screen")
        assertSees(kept, "slot 0: 8 minecraft:gold_ingot", "2 minecraft:netherite_ingot")
    }

    @Test
    fun `10 a completed type stays locked until the reset hour of the zone, unless daily limits are off`() {
        // The reset hour is two hours past the current Tokyo hour, wrapping past 23. At 14:30 the
        // reset is at 16, 1h 30m away, shown as "1h".
        val resetHour = (ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).hour + 2) % 24
        val out = gameWithConfig(dir) {
            it.addProperty("dailyResetHour", resetHour)
            it.addProperty("timeZone", "Asia/Tokyo")
        }.run(*giver, "use Guide", "click 7", "battle Alex Bob", "use Guide", "slot 0", "use Guide", "screen", "quit")
        assertSees(out, "#7 [Easy [Locked]] (inactive)", "Next reset: 1h ")
        // The match relies on the compact JSON written by gameWithConfig. The restart then reads
        // the changed file, and Guide needs no new designation.
        config.toFile().writeText(config.toFile().readText().replace("\"enableDailyLimits\":true", "\"enableDailyLimits\":false"))
        assertSees(fabric().run("join Alex op", "spawn Guide 10 64 10", "use Guide", "screen"), "#7 [Easy]\n")
    }

    @Test
    fun `11 abandon by command and by the screen's button`() {
        val game = fabric()
        assertSees(game.run(*giver, "use Guide", "click 4", "screen"), "#4 [Abandon]")
        // Abandoning from the screen turns the button back into Easy.
        assertSees(game.run("click 4", "screen", "/cmquest list"), "[Alex] [Quest System] Quest abandoned.", "#4 [Easy]", "[Alex] You have no active quests.")
        // Abandoning an inactive type and abandoning a completed PvP quest are both refused. The
        // experience quest started by click 4 is abandoned and leaves the list.
        val out = game.run("/cmquest abandon trade_pokemon", "click 4", "click 7", "battle Alex Bob", "/cmquest abandon win_pvp_battle",
            "/cmquest abandon gain_pokemon_experience", "/cmquest list")
        assertSees(out, "[Alex] You don't have an active trade_pokemon quest!", "[Alex] You cannot abandon a completed quest! Claim your rewards first.",
            "[Alex] [Quest System] Quest abandoned.", "[Alex] • [EASY] Win 1 player vs player battle ✓ Complete")
        assertNotSees(out, "Gain 500 total Pokemon experience 0/500")
    }

    @Test
    fun `12 cmquest list shows progress or completion`() {
        val game = fabric()
        assertSees(game.run("join Alex op", "/cmquest list"), "[Alex] You have no active quests.")
        // The description keeps the type as it was typed, in lower case.
        assertSees(game.run("/cmquest debug_start fire", "capture a fire", "/cmquest list"),
            "[Alex] === Your Active Quests ===", "[Alex] • [EASY] Catch 3 Pokémon with fire type 1/3")
        assertSees(game.run("/cmquest debug_capture", "/cmquest debug_capture", "/cmquest list"),
            "[Alex] • [EASY] Catch 3 Pokémon with fire type ✓ Complete")
    }

    @Test
    fun `17 the HUD tracker toggles with J and fades out 5 s after the last change`() {
        val game = fabric()
        assertSees(game.run(*giver, "use Guide", "click 7", "hud"), "Daily Quests (1)", "[EASY] Win 1 player vs player ba...", "0/1")
        assertNotSees(game.run("key J", "hud"), "Daily Quests")
        // Pressing J again shows the tracker, and the finished quest gets a check mark.
        assertSees(game.run("key J", "battle Alex Bob", "hud"), "Daily Quests (1)", "  ✓\n")
        // Waits past the 5 s fade with a margin.
        Thread.sleep(6100)
        assertNotSees(game.run("hud"), "Daily Quests")
        // A new change shows the HUD again, now with two quests.
        assertSees(game.run("/cmquest debug_start fire", "hud"), "Daily Quests (2)", "[EASY] Catch 3 Pokémon with fire...")
    }
}
