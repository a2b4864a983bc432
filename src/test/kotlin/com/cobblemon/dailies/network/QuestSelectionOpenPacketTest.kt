/*
 * Round-trips selection-open packets through CODEC. Each packet is encoded into a fresh Netty
 * buffer, decoded back and compared by equality, and the buffer must then be fully drained. The
 * cases are a reset time, a reset time of zero, no reset time, and an empty option list.
 */
package com.cobblemon.dailies.network

import com.cobblemon.dailies.network.QuestSelectionOpenPacket.ActiveQuestInfo
import com.cobblemon.dailies.network.QuestSelectionOpenPacket.ClientQuestOption
import io.netty.buffer.Unpooled
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The selection packet reads back as written, with or without a reset time, its active quests included. */
class QuestSelectionOpenPacketTest {
    private val options = listOf(
        ClientQuestOption("catch_pokemon", "easy", "Catch Pokemon", "Catch 1 Fire-type Pokemon", 1, true),
        ClientQuestOption("gain_pokemon_experience", "hard", "Gain Pokemon Experience", "Gain 2500 total experience", 2500, false)
    )
    private val active = listOf(
        ActiveQuestInfo("catch_pokemon", "Catch Pokemon", "[EASY] Catch 1 Pokémon with Fire type", "easy", 0, 1, false),
        ActiveQuestInfo("trade_pokemon", "Trade Pokemon", "[MEDIUM] Trade 2 Pokemon", "medium", 2, 2, true)
    )

    private fun roundTrip(packet: QuestSelectionOpenPacket) {
        val buf = Unpooled.buffer()
        QuestSelectionOpenPacket.CODEC.encode(buf, packet)
        assertEquals(packet, QuestSelectionOpenPacket.CODEC.decode(buf))
        // No bytes may be left over, so the decoder must read exactly what the encoder wrote. A
        // field that is written but never read fails here even when the decoded packet compares
        // equal.
        assertEquals(0, buf.readableBytes())
    }

    @Test
    fun `a packet with a reset time reads back whole`() {
        roundTrip(QuestSelectionOpenPacket(options, 1_767_225_600L, active))
        // 0L is a real reset time, distinct from null, and must come back as 0 rather than absent.
        roundTrip(QuestSelectionOpenPacket(options, 0L, active))
    }

    @Test
    fun `a packet without a reset time keeps it absent and still carries its active quests`() {
        roundTrip(QuestSelectionOpenPacket(options, null, active))
        roundTrip(QuestSelectionOpenPacket(emptyList(), null, active.take(1)))
    }
}
