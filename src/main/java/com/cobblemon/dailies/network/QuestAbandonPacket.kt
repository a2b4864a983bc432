package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailies
import io.netty.buffer.ByteBuf
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9135
import net.minecraft.class_9139
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

/**
 * Packet sent from client to server when player wants to abandon a specific quest
 */
data class QuestAbandonPacket(
    val questType: String
) : class_8710 {

    override fun method_56479(): CustomPacketPayload.Type<out class_8710> = TYPE

    companion object {
        /**
         * This identifier must match on client and server or the packet cannot be routed.
         */
        val TYPE = CustomPacketPayload.Type<QuestAbandonPacket>(class_2960.method_60655("cobblemon_dailies", "quest_abandon"))
        /**
         * The wire format holds the quest type string alone; encoding and decoding both go through
         * this single field.
         */
        val CODEC: class_9139<ByteBuf, QuestAbandonPacket> = class_9139.method_56434(
            class_9135.field_48554, QuestAbandonPacket::questType,
            ::QuestAbandonPacket
        )

        fun sendToServer(questType: String) {
            // Platform-specific implementation will be called
            CobblemonDailies.platform.sendToServer(QuestAbandonPacket(questType))
        }
    }
}
