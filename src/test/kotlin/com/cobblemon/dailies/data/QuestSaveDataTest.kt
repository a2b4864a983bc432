/*
 * Builds quest data on one server, stops it, then loads it again through a new server on the same
 * directory. A second test writes NBT by hand in both stored layouts: one quest per player, or
 * quests keyed by type. It expects entries under invalid player ids to be skipped. Quests are
 * compared as one summary string each, so every field must match.
 */
package com.cobblemon.dailies.data

import com.cobblemon.dailies.config.QuestRewardsConfig
import com.cobblemon.dailies.quest.CatchPokemonQuest
import com.cobblemon.dailies.quest.GainPokemonExperienceQuest
import com.cobblemon.dailies.quest.PlayerQuestData
import com.cobblemon.dailies.quest.PlayerTierProgress
import com.cobblemon.dailies.quest.TierLevel
import com.cobblemon.dailies.quest.TradePokemonQuest
import com.cobblemon.dailies.quest.WinPvPBattleQuest
import java.nio.file.Path
import java.util.UUID
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtIo
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The world's quest data survives a save and load; both quest layouts are read, bad player ids skipped. */
class QuestSaveDataTest {
    @TempDir
    lateinit var dir: Path

    private val alex = UUID.randomUUID()
    private val bob = UUID.randomUUID()

    /**
     * A new server on the same directory each time, so the data comes from disk.
     */
    private fun load() = QuestSaveData.getServerState(MinecraftServer(dir))

    /**
     * Puts every quest field into one string, so a single assertion compares them all.
     */
    private fun PlayerQuestData.summary() = with(quest) {
        "$questType $questTier $progress/$maxProgress $description at $acceptedTime done=$isCompleted claimed=$isRewardClaimed rewards=$generatedRewards"
    }

    private fun quests(data: QuestSaveData, player: UUID) = data.getPlayerQuests(player)?.mapValues { it.value.summary() }

    @Test
    fun `quests, givers, completions and tiers survive a save and load`() {
        val server = MinecraftServer(dir)
        val saved = QuestSaveData.getServerState(server)
        val diamonds = ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:diamond")), 6)
        // A medium water catch quest at 2 of 5.
        val catch = CatchPokemonQuest("Water", 5, "medium").apply { repeat(2) { incrementProgress() } }
        saved.setQuest(alex, "catch_pokemon", PlayerQuestData(catch, 1111L, isCompleted = false, generatedRewards = listOf(diamonds)))
        val exp = GainPokemonExperienceQuest(1250, "hard").apply { addExperience(1250) }
        saved.setQuest(alex, "gain_pokemon_experience", PlayerQuestData(exp, 2222L, isCompleted = true))
        saved.setQuest(bob, "win_pvp_battle", PlayerQuestData(WinPvPBattleQuest(3, "hard").apply { incrementWins() }, 3333L))
        saved.setQuest(bob, "trade_pokemon", PlayerQuestData(TradePokemonQuest(2).apply { incrementTrades() }, 4444L))
        val giver = UUID.randomUUID()
        saved.setQuestGiverNPC(giver, true)
        saved.recordQuestCompletion(alex, "gain_pokemon_experience", QuestRewardsConfig())
        saved.setTierProgress(alex, PlayerTierProgress(TierLevel.MEDIUM, TierLevel.HARD, TierLevel.EASY, TierLevel.MEDIUM))
        // The load below reads what this stop left on disk.
        server.stop()

        val loaded = load()
        assertEquals(quests(saved, alex), quests(loaded, alex))
        assertEquals(quests(saved, bob), quests(loaded, bob))
        assertEquals(setOf(giver), loaded.getQuestGiverNPCs())
        // Only epoch seconds are compared, so sub-second differences don't fail the test.
        assertEquals(saved.getTimeUntilReset(alex, "gain_pokemon_experience")!!.epochSecond,
            loaded.getTimeUntilReset(alex, "gain_pokemon_experience")!!.epochSecond)
        assertEquals(PlayerTierProgress(TierLevel.MEDIUM, TierLevel.HARD, TierLevel.EASY, TierLevel.MEDIUM), loaded.getTierProgress(alex))
    }

    /**
     * Values of any other type are silently left out of the tag.
     */
    private fun tag(vararg entries: Pair<String, Any>): CompoundTag = CompoundTag().apply {
        entries.forEach { (key, value) ->
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Boolean -> putBoolean(key, value)
                is CompoundTag -> put(key, value)
            }
        }
    }

    @Test
    fun `a single quest per player, quests by type and bad player ids all load`() {
        // In the single layout, the player id maps straight to one quest tag carrying its "type".
        val trade = tag("type" to "trade_pokemon", "tradesRequired" to 3, "progress" to 2, "tier" to "hard", "acceptedTime" to 42L)
        // Progress 5 exceeds the 2 required, and no tier is given. The expected output reads 2/2
        // and easy.
        val pvp = tag("type" to "win_pvp_battle", "battlesRequired" to 2, "progress" to 5, "isCompleted" to true)
        // The keys "not-a-uuid" and "bad" are not UUIDs, so they must be skipped while the valid
        // entries still load.
        val root = tag(
            "quests" to tag("not-a-uuid" to trade, alex.toString() to trade, bob.toString() to tag("win_pvp_battle" to pvp)),
            "tierProgress" to tag("bad" to tag("catchPokemon" to "hard"), alex.toString() to tag("catchPokemon" to "hard", "tradePokemon" to "medium"))
        )
        // The file holds the root under a "data" key.
        NbtIo.write(tag("data" to root), dir.resolve("data/cobblemon_dailies_quests.dat"))

        val loaded = load()
        assertEquals(setOf(alex, bob), loaded.getAllQuests().keys)
        // The accepted time of 42 and the hard tier come from the tag. Missing flags load as false
        // and rewards as null.
        assertEquals(mapOf("trade_pokemon" to "trade_pokemon hard 2/3 [HARD] Trade 3 Pokemon with other players at 42 done=false claimed=false rewards=null"),
            quests(loaded, alex))
        assertEquals(mapOf("win_pvp_battle" to "win_pvp_battle easy 2/2 [EASY] Win 2 player vs player battles at 0 done=true claimed=false rewards=null"),
            quests(loaded, bob))
        // Catch hard and trade medium land in the first and fourth places; the two tiers not given
        // default to EASY.
        assertEquals(PlayerTierProgress(TierLevel.HARD, TierLevel.EASY, TierLevel.EASY, TierLevel.MEDIUM), loaded.getTierProgress(alex))
    }
}
