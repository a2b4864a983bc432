/*
 * Carries the client's chosen quest type and tier to the server. sendToServer builds the packet on
 * the client and hands it to the platform layer, and CODEC writes the two strings in order. On the
 * server, handleServer schedules startQuestWithTier for the sending player.
 */
package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailies
import io.netty.buffer.ByteBuf
import net.minecraft.network.codec.ByteBufCodecs
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.handling.IPayloadContext

/**
 * Packet sent from Client -> Server to select a quest
 */
data class QuestSelectionResponsePacket(
    val questType: String,
    val tier: String
) : CustomPacketPayload {

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<QuestSelectionResponsePacket>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_dailies", "quest_selection")
        )

        /**
         * Encodes questType then tier as UTF-8 strings. Decoding passes them in the same order to
         * the constructor, so the field order here must stay aligned with the constructor
         * parameters.
         */
        val CODEC: StreamCodec<ByteBuf, QuestSelectionResponsePacket> = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, QuestSelectionResponsePacket::questType,
            ByteBufCodecs.STRING_UTF8, QuestSelectionResponsePacket::tier,
            ::QuestSelectionResponsePacket
        )

        /**
         * Convenience method for sending from client
         */
        fun sendToServer(questType: String, tier: String) {
            CobblemonDailies.platform.sendToServer(
                QuestSelectionResponsePacket(questType, tier)
            )
        }

        /**
         * Server-side packet handler
         */
        fun handleServer(packet: QuestSelectionResponsePacket, context: IPayloadContext) {
            // The work is deferred from the network thread to the main thread, where quest state
            // is changed.
            context.enqueueWork {
                val player = context.player()
                // Only a ServerPlayer is handled; any other player value leaves the selection
                // ignored.
                if (player is ServerPlayer) {
                    // Process quest selection server-side
                    val questManager = CobblemonDailies.questManager
                    // Both strings arrive exactly as the client sent them and are passed on
                    // unchanged.
                    questManager.startQuestWithTier(player, packet.questType, packet.tier)
                }
            }
        }
    }
}
