/*
 * Each test drives a fresh Fabric game through text lines and reads back printed output. The tests
 * check that invalid quest actions, commands from a player without op, and a rewards save from
 * such a player are all refused with a message. The last test skips the game and calls the packet
 * handler directly on a bare player.
 */
package com.cobblemon.dailies.command

import com.cobblemon.dailies.network.RewardsEditorSavePacket
import com.cobblemon.dailies.network.ServerPacketHandler
import com.mojang.authlib.GameProfile
import host.Game
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Refusals: abandoning nothing or a completed quest, and a non-op using op commands or saving rewards. */
class CommandRefusalTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Chat messages print as "[Name] text", so only those lines are kept.
     */
    private fun chat(out: String) = out.lines().filter { it.startsWith("[") }

    @Test
    fun `abandoning a quest type with no active quest is refused`() {
        val game = Game("fabric", dir)
        // Alex holds an active catch quest, so only the trade type has none.
        game.run("join Alex op", "/cmquest debug_start fire")
        assertEquals(listOf("[Alex] You don't have an active trade_pokemon quest!"), chat(game.run("/cmquest abandon trade_pokemon")))
        // The existing quest is left untouched by the refusal.
        assertEquals("[Alex] • [EASY] Catch 3 Pokémon with fire type 0/3", chat(game.run("/cmquest list")).last())
    }

    @Test
    fun `a completed quest cannot be abandoned`() {
        val game = Game("fabric", dir)
        // Three fire captures bring the catch quest to 3/3.
        game.run("join Alex op", "/cmquest debug_start fire", "capture a fire", "capture b fire", "capture c fire")
        assertEquals(listOf("[Alex] You cannot abandon a completed quest! Claim your rewards first."),
            chat(game.run("/cmquest abandon catch_pokemon")))
        assertEquals("[Alex] • [EASY] Catch 3 Pokémon with fire type ✓ Complete", chat(game.run("/cmquest list")).last())
    }

    @Test
    fun `a non-op cannot run op commands`() {
        val game = Game("fabric", dir)
        // Bob joined first, and no line uses "as", so every command runs as Bob, who is not op.
        val out = game.run("join Bob", "join Alex op", "/cmquest debug_start fire", "/cmquest reset_player Alex",
            "/cmquestnpc designate", "spawn Guide 1 64 1", "use Guide", "/cmquest edit_rewards", "screen", "/cmquest list")
        // Command errors echo the input with "<--[HERE]"; removing them leaves only the list
        // reply.
        assertEquals(listOf("[Bob] You have no active quests."), chat(out).filter { "<--[HERE]" !in it })
        // The only line starting with "(" or "---" is "(no screen)", so neither the giver nor the
        // editor opened a screen.
        assertEquals("(no screen)", out.lines().single { it.startsWith("(") || it.startsWith("---") })
    }

    @Test
    fun `a non-op's rewards editor save is refused`() {
        // Permission level 0 on a fresh server, without a Game.
        val bob = ServerPlayer(MinecraftServer(dir), GameProfile(UUID.randomUUID(), "Bob"), 0)
        val packet = RewardsEditorSavePacket(mapOf("catch_pokemon_easy" to listOf(RewardsEditorSavePacket.RewardData("minecraft:stone", 64, false, "fixed", 1, 1.0))))
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // The refusal message is printed to standard output, so output is captured here and
        // restored in finally.
        System.setOut(PrintStream(out, true, "UTF-8"))
        try {
            ServerPacketHandler.handleRewardsEditorSave(bob, packet)
        } finally {
            System.setOut(stdout)
        }
        assertEquals("[Bob] §cYou don't have permission to edit quest rewards!", out.toString("UTF-8").trim())
    }
}
