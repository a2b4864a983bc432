/*
 * Records a completion in a standalone QuestSaveData and checks where the lock ends. A completion
 * locks only its own quest type, until the next dailyResetHour in the configured zone. Reset hours
 * are computed from the current time, so the expected window holds whenever the tests run. The
 * last test goes through the game and expects the giver to show the claimed type as locked.
 */
package com.cobblemon.dailies.data

import com.cobblemon.dailies.config.QuestRewardsConfig
import host.Game
import java.nio.file.Path
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.UUID
import net.minecraft.core.HolderLookup
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** A completed quest type stays locked until the next `dailyResetHour` in `timeZone`; `enableDailyLimits: false` lifts it. */
class DailyLimitTest {
    @TempDir
    lateinit var dir: Path

    private val player = UUID.randomUUID()

    /** Records a catch completion now and returns the reset time, checked to be on the hour in [zone]. */
    private fun resetAfterCompletion(config: QuestRewardsConfig, zone: ZoneId): Duration {
        // The data lives in memory here, with no world or server.
        val data = QuestSaveData(object : HolderLookup.Provider {})
        // Taken before the completion, so the measured duration can only run long, never short.
        val before = Instant.now()
        data.recordQuestCompletion(player, "catch_pokemon", config)
        // Despite its name, the result is an Instant. `!!` fails the test if no reset was
        // recorded.
        val reset = data.getTimeUntilReset(player, "catch_pokemon")!!
        val local = reset.atZone(zone)
        // The reset falls exactly on the hour, in the given zone.
        assertEquals(listOf(config.dailyResetHour, 0, 0), listOf(local.hour, local.minute, local.second), "$local")
        assertFalse(data.canPlayerStartQuest(player, "catch_pokemon", config))
        assertTrue(data.canPlayerStartQuest(player, "trade_pokemon", config))
        return Duration.between(before, reset)
    }

    private fun hourIn(zone: ZoneId, plusHours: Long) = Instant.now().plus(Duration.ofHours(plusHours)).atZone(zone).hour

    @Test
    fun `before the reset hour the lock ends at that hour today`() {
        // The reset hour is two hours ahead. At 10:30 UTC it is 12, and the lock ends at 12:00
        // today, 1h30 later, inside (59 min, 2 h].
        val untilReset = resetAfterCompletion(QuestRewardsConfig(dailyResetHour = hourIn(ZoneOffset.UTC, 2)), ZoneOffset.UTC)
        assertTrue(untilReset > Duration.ofMinutes(59) && untilReset <= Duration.ofHours(2), "$untilReset")
    }

    @Test
    fun `after the reset hour the lock ends at that hour tomorrow, in the configured zone`() {
        val tokyo = ZoneId.of("Asia/Tokyo")
        // The reset hour is the current Tokyo hour, which has already begun. At 15:20 in Tokyo the
        // lock ends at 15:00 tomorrow, 23h40 later.
        val config = QuestRewardsConfig(dailyResetHour = hourIn(tokyo, 0), timeZone = "Asia/Tokyo")
        val untilReset = resetAfterCompletion(config, tokyo)
        assertTrue(untilReset > Duration.ofMinutes(23 * 60 - 1) && untilReset <= Duration.ofHours(24), "$untilReset")
    }

    @Test
    fun `an unknown time zone counts in UTC`() {
        // The unreadable zone is expected to give the same UTC window as the first test.
        val config = QuestRewardsConfig(dailyResetHour = hourIn(ZoneOffset.UTC, 2), timeZone = "Mars/Olympus_Mons")
        val untilReset = resetAfterCompletion(config, ZoneOffset.UTC)
        assertTrue(untilReset > Duration.ofMinutes(59) && untilReset <= Duration.ofHours(2), "$untilReset")
    }

    @Test
    fun `without daily limits a completion locks nothing`() {
        val data = QuestSaveData(object : HolderLookup.Provider {})
        val config = QuestRewardsConfig(enableDailyLimits = false)
        data.recordQuestCompletion(player, "catch_pokemon", config)
        // With limits off, no reset is recorded and the type stays open.
        assertNull(data.getTimeUntilReset(player, "catch_pokemon"))
        assertTrue(data.canPlayerStartQuest(player, "catch_pokemon", config))
    }

    @Test
    fun `with daily limits the giver locks a claimed quest type and shows the reset`() {
        val game = Game("fabric", dir)
        // The catch quest is completed, then "use Guide" and "slot 0" quick-move from slot 0 of
        // the menu that opens. The last "use Guide" opens the selection screen, whose output is
        // kept.
        val out = game.run(
            "join Alex op", "/cmquestnpc designate", "spawn Guide 1 64 1", "use Guide", "/cmquest debug_start fire",
            "capture a fire", "capture b fire", "capture c fire", "use Guide", "slot 0", "use Guide", "screen"
        ).substringAfter("--- QuestSelectionScreen ---")
        val buttons = out.lines().filter { it.startsWith("  #") }.map { it.trim() }
        // The catch type's three tiers are locked and inactive, while the next type's Easy button
        // stays active.
        assertEquals(
            listOf("#1 [Easy [Locked]] (inactive)", "#2 [Medium [Locked]] (inactive)", "#3 [Hard [Locked]] (inactive)", "#4 [Easy]"),
            buttons.take(4)
        )
        assertTrue(out.contains("Next reset: "), out)
    }
}
