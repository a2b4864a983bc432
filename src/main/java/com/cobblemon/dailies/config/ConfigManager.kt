/*
 * Holds the quest rewards configuration in memory and keeps it in step with quest_rewards.json
 * under the platform config directory, written by a pretty-printing Gson. loadConfig has to run
 * before getConfig, which throws until a config is set. Loading writes defaults when the file is
 * missing, converts the older questRewards layout into per-quest easy, medium and hard tiers and
 * writes it back, and falls back to in-memory defaults on any error. reloadConfig rereads the file
 * without migration, and updateAndSaveConfig replaces the config and writes it out, always through
 * saveConfig, which serialises whatever _config holds at that moment.
 */
package com.cobblemon.dailies.config

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.CobblemonDailiesMod
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.FileReader
import java.io.FileWriter
import java.nio.file.Files
import java.nio.file.Path

object ConfigManager {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Lazy, so the platform config directory is resolved on first use instead of when this object
     * is initialised.
     */
    private val configDir: Path by lazy { CobblemonDailies.platform.getConfigDir().resolve("cobblemon_dailies") }
    private val configFile: Path by lazy { configDir.resolve("quest_rewards.json") }

    /**
     * Stays null until loadConfig or updateAndSaveConfig assigns it; reloadConfig cannot replace
     * null with null.
     */
    private var _config: QuestRewardsConfig? = null
    
    fun loadConfig() {
        try {
            // Create config directory if it doesn't exist
            Files.createDirectories(configDir)
            
            if (!Files.exists(configFile)) {
                // Create default config file
                _config = createDefaultConfig()
                saveConfig()
                CobblemonDailiesMod.logInfo("Created default quest rewards configuration")
            } else {
                // Load existing config
                FileReader(configFile.toFile()).use { reader ->
                    // Check if it's the old format by looking for questRewards
                    val jsonElement = JsonParser.parseReader(reader)
                    // asJsonObject throws when the top-level value is not a JSON object, which
                    // lands in the catch below.
                    val jsonObject = jsonElement.asJsonObject

                    // A file counts as old only when it has questRewards and lacks questTiers; a
                    // file holding both keys is read as the tiered format.
                    if (jsonObject.has("questRewards") && !jsonObject.has("questTiers")) {
                        _config = migrateOldConfig(jsonObject)
                        CobblemonDailiesMod.logInfo("Detected old config format, migrating to tier system...")
                        // Writing the migrated result back means the next load finds questTiers
                        // and takes the plain parsing branch.
                        saveConfig()
                        CobblemonDailiesMod.logInfo("Config migration completed")
                    } else {
                        _config = gson.fromJson(jsonElement, QuestRewardsConfig::class.java)
                    }
                }
                CobblemonDailiesMod.logInfo("Loaded quest rewards configuration")
            }
        } catch (e: Exception) {
            // These defaults stay in memory only and are not saved, so a file that failed to parse
            // is left on disk unchanged.
            CobblemonDailiesMod.LOGGER.error("Failed to load quest rewards configuration", e)
            _config = createDefaultConfig()
        }
    }
    
    fun saveConfig() {
        try {
            FileWriter(configFile.toFile()).use { writer ->
                gson.toJson(_config, writer)
            }
        } catch (e: Exception) {
            CobblemonDailiesMod.LOGGER.error("Failed to save quest rewards configuration", e)
        }
    }

    fun getConfig(): QuestRewardsConfig {
        // Callers must wait until loadConfig has run, otherwise this throws IllegalStateException.
        return _config ?: throw IllegalStateException("Configuration not loaded")
    }

    /**
     * Unlike loadConfig, this skips migration and leaves the current config unchanged on error or
     * when the file is missing or empty (gson.fromJson returns null for an empty file).
     */
    fun reloadConfig() {
        try {
            if (Files.exists(configFile)) {
                FileReader(configFile.toFile()).use { reader ->
                    _config = gson.fromJson(reader, QuestRewardsConfig::class.java) ?: _config
                }
                CobblemonDailiesMod.logInfo("Reloaded quest rewards configuration")
            } else {
                CobblemonDailiesMod.logWarn("Config file does not exist, cannot reload")
            }
        } catch (e: Exception) {
            CobblemonDailiesMod.LOGGER.error("Failed to reload quest rewards configuration", e)
        }
    }

    fun updateAndSaveConfig(newConfig: QuestRewardsConfig) {
        _config = newConfig
        saveConfig()
        CobblemonDailiesMod.logInfo("Updated and saved quest rewards configuration")
    }

    private fun createDefaultConfig(): QuestRewardsConfig {
        // Each of the four quest types gets three tiers whose first value is the requirement; for
        // catch_pokemon, catching 1 yields 3 diamonds, 3 yields 6 and 5 yields 12.
        return QuestRewardsConfig(
            questTiers = mapOf(
                "catch_pokemon" to QuestTypeConfig(
                    easy = TierConfig(1, listOf(QuestReward("minecraft:diamond", 3))),
                    medium = TierConfig(3, listOf(QuestReward("minecraft:diamond", 6))),
                    hard = TierConfig(5, listOf(QuestReward("minecraft:diamond", 12)))
                ),
                "gain_pokemon_experience" to QuestTypeConfig(
                    easy = TierConfig(500, listOf(QuestReward("minecraft:emerald", 5))),
                    medium = TierConfig(1250, listOf(QuestReward("minecraft:emerald", 12))),
                    hard = TierConfig(2500, listOf(QuestReward("minecraft:emerald", 25)))
                ),
                "win_pvp_battle" to QuestTypeConfig(
                    easy = TierConfig(1, listOf(QuestReward("minecraft:netherite_ingot", 2))),
                    medium = TierConfig(2, listOf(QuestReward("minecraft:netherite_ingot", 4))),
                    hard = TierConfig(3, listOf(QuestReward("minecraft:netherite_ingot", 8)))
                ),
                "trade_pokemon" to QuestTypeConfig(
                    easy = TierConfig(1, listOf(QuestReward("minecraft:gold_ingot", 8))),
                    medium = TierConfig(2, listOf(QuestReward("minecraft:gold_ingot", 16))),
                    hard = TierConfig(3, listOf(QuestReward("minecraft:gold_ingot", 32)))
                )
            ),
            enableDailyLimits = true,
            dailyResetHour = 6,
            timeZone = "UTC",
            enableDebugLogging = false
        )
    }

    /**
     * Requirements come from the fixed table below and rewards from the old list; for example an
     * old trade_pokemon entry of 8 gold ingots becomes easy 1 for 8, medium 2 for 16 and hard 3
     * for 32.
     */
    private fun migrateOldConfig(jsonObject: JsonObject): QuestRewardsConfig {
        // Extract old rewards format
        val oldRewards = gson.fromJson(
            jsonObject.getAsJsonObject("questRewards"),
            object : TypeToken<Map<String, List<QuestReward>>>() {}.type
        ) as Map<String, List<QuestReward>>

        // Default requirements for each quest type
        val defaultRequirements = mapOf(
            "catch_pokemon" to listOf(1, 3, 5),
            "gain_pokemon_experience" to listOf(500, 1250, 2500),
            "win_pvp_battle" to listOf(1, 2, 3),
            "trade_pokemon" to listOf(1, 2, 3)
        )

        // Convert to new tier format
        val questTiers = mutableMapOf<String, QuestTypeConfig>()

        oldRewards.forEach { (questType, rewards) ->
            val requirements = defaultRequirements[questType] ?: listOf(1, 3, 5)
            // Only the first old reward is kept, and an empty list becomes a single diamond that
            // then scales to 1, 2 and 4.
            val baseReward = rewards.firstOrNull() ?: QuestReward("minecraft:diamond", 1)

            questTiers[questType] = QuestTypeConfig(
                easy = TierConfig(requirements[0], listOf(baseReward)),
                medium = TierConfig(requirements[1], listOf(baseReward.copy(count = baseReward.count * 2))),
                hard = TierConfig(requirements[2], listOf(baseReward.copy(count = baseReward.count * 4)))
            )
        }

        return QuestRewardsConfig(
            questTiers = questTiers,
            enableDailyLimits = jsonObject.get("enableDailyLimits")?.asBoolean ?: true,
            dailyResetHour = jsonObject.get("dailyResetHour")?.asInt ?: 6,
            timeZone = jsonObject.get("timeZone")?.asString ?: "UTC",
            enableDebugLogging = jsonObject.get("enableDebugLogging")?.asBoolean ?: false
        )
    }
}
