/*
 * Writes an old-format config file, starts a game so the loader reads it, then checks the
 * rewritten file and the giver's selection screen. Old per-type reward lists become easy, medium
 * and hard tiers. A second test reloads an empty file and expects the in-memory config to stay
 * unchanged.
 */
package com.cobblemon.dailies.config

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.useConfig
import host.configFile
import com.google.gson.JsonParser
import host.Game
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** An old `questRewards` file is migrated to tiers and rewritten (a broken file is tested with the starts). */
class ConfigFileTest {
    @TempDir
    lateinit var dir: Path

    /**
     * The config file's parent folder may not exist yet in the temp directory.
     */
    private fun write(text: String) {
        Files.createDirectories(configFile(dir).parent)
        Files.writeString(configFile(dir), text)
    }

    /** The selection screen's quest types and requirements as the giver shows them. */
    private fun selectionScreen(game: Game): List<String> =
        game.run("join Alex op", "/cmquestnpc designate", "spawn Guide 1 64 1", "use Guide", "use Guide", "screen")
            .substringAfter("--- QuestSelectionScreen ---").lines()
            .filter { it.startsWith("  ") && !it.startsWith("  #") && !it.startsWith("  [") }.map { it.trim() }

    @Test
    fun `an old questRewards file becomes tiers of 1x, 2x and 4x its first reward and is rewritten`() {
        // catch_pokemon lists two rewards, but only the first (2 emerald) carries into the tiers.
        // trade_pokemon has an empty list.
        write("""{"questRewards": {"catch_pokemon": [{"itemId": "minecraft:emerald", "count": 2}, {"itemId": "minecraft:stone", "count": 9}],
            "trade_pokemon": []}, "dailyResetHour": 9, "enableDailyLimits": false}""")
        // Starting the game is what reads and rewrites the file.
        val game = Game("fabric", dir)
        val file = JsonParser.parseString(Files.readString(configFile(dir))).asJsonObject
        assertFalse(file.has("questRewards"), "$file")
        val tiers = file.getAsJsonObject("questTiers")
        assertEquals(setOf("catch_pokemon", "trade_pokemon"), tiers.keySet())
        fun tier(type: String, name: String) = tiers.getAsJsonObject(type).getAsJsonObject(name).let { t ->
            val rewards = t.getAsJsonArray("rewards").map { it.asJsonObject.let { r -> "${r["count"].asInt} ${r["itemId"].asString}" } }
            "${t["requirement"].asInt}: $rewards"
        }
        // 2 emerald times 1, 2 and 4 gives 2, 4 and 8, with requirements 1, 3 and 5.
        assertEquals(listOf("1: [2 minecraft:emerald]", "3: [4 minecraft:emerald]", "5: [8 minecraft:emerald]"),
            listOf("easy", "medium", "hard").map { tier("catch_pokemon", it) })
        // The empty trade list yields diamonds instead: 1, 2 and 4.
        assertEquals(listOf("1: [1 minecraft:diamond]", "2: [2 minecraft:diamond]", "3: [4 minecraft:diamond]"),
            listOf("easy", "medium", "hard").map { tier("trade_pokemon", it) })
        // The old reset hour and limit flag are kept, and timeZone is added as UTC.
        assertEquals(listOf(9, false, "UTC"), listOf(file["dailyResetHour"].asInt, file["enableDailyLimits"].asBoolean, file["timeZone"].asString))
        // Each quest type's title is followed by its tier requirements in parentheses.
        assertEquals(listOf("Daily Quests", "Catch Pokemon", "(1)", "(3)", "(5)", "Trade Pokemon", "(1)", "(2)", "(3)"), selectionScreen(game))
    }

    @Test
    fun `a reload of an empty file keeps the config in memory`() {
        val config = QuestRewardsConfig(dailyResetHour = 11)
        // A valid config is saved first, so the reload has something in memory to keep.
        useConfig(config)
        Files.writeString(CobblemonDailies.platform.getConfigDir().resolve("cobblemon_dailies/quest_rewards.json"), "")
        ConfigManager.reloadConfig()
        assertEquals(config, ConfigManager.getConfig())
    }
}
