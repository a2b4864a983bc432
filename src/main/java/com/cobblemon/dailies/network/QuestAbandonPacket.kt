/*
 * Carries a client's request to abandon one quest, identified only by its quest type string, to
 * the server. The codec writes that one string as UTF-8, and sendToServer builds the payload and
 * hands it to the platform layer for delivery.
 */
package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailies
import io.netty.buffer.ByteBuf
import net.minecraft.network.codec.ByteBufCodecs
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

/**
 * Packet sent from client to server when player wants to abandon a specific quest
 */
data class QuestAbandonPacket(
    val questType: String
) : CustomPacketPayload {

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        /**
         * Payloads are matched to this type by its namespaced id, so both sides must use the same
         * value.
         */
        val TYPE = CustomPacketPayload.Type<QuestAbandonPacket>(ResourceLocation.fromNamespaceAndPath("cobblemon_dailies", "quest_abandon"))
        /**
         * Encodes and decodes only questType, so any added field also needs an entry here.
         */
        val CODEC: StreamCodec<ByteBuf, QuestAbandonPacket> = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, QuestAbandonPacket::questType,
            ::QuestAbandonPacket
        )

        fun sendToServer(questType: String) {
            // Platform-specific implementation will be called
            CobblemonDailies.platform.sendToServer(QuestAbandonPacket(questType))
        }
    }
}
