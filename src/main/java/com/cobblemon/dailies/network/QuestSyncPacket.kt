/*
 * Carries daily-quest state from the server to the client as a custom payload, one quest per
 * packet. The server builds packets with sendToPlayer or sendAllQuestsToPlayer and sends them
 * through CobblemonDailies.platform, and CODEC writes and reads the fields in a fixed order. On
 * the client, handleClient first loads ClientPacketHandlers by reflection, once, and then passes
 * each packet to clientHandler. Within one sync, only the first packet has isFullSync set and
 * carries the total in questCount.
 */
package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.CobblemonDailiesMod
import com.cobblemon.dailies.quest.PlayerQuestData
import io.netty.buffer.ByteBuf
import net.minecraft.network.codec.ByteBufCodecs
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.neoforged.fml.loading.FMLEnvironment
import net.neoforged.neoforge.network.handling.IPayloadContext

/**
 * The defaults let a "no quest" packet be built from hasQuest alone. Packets after the first in a
 * sync keep isFullSync false and questCount 0.
 */
data class QuestSyncPacket(
    val hasQuest: Boolean,
    val questType: String = "",
    val questDescription: String = "",
    val progress: Int = 0,
    val maxProgress: Int = 0,
    val isCompleted: Boolean = false,
    val questTier: String = "",
    val isFullSync: Boolean = false, // True for the first packet of a sync
    val questCount: Int = 0 // Total number of quests, set on the first packet of a sync
) : CustomPacketPayload {
    
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE
    
    companion object {
        /**
         * The id cobblemon_dailies:quest_sync must match on both sides for the payload to be
         * routed to this type.
         */
        val TYPE = CustomPacketPayload.Type<QuestSyncPacket>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_dailies", "quest_sync")
        )
        
        /**
         * The decoder passes its values by position, so their order must match both the encoder's
         * write order and the constructor's parameter order; a new field needs all three changed
         * together.
         */
        val CODEC: StreamCodec<ByteBuf, QuestSyncPacket> = StreamCodec.of(
            { buffer, packet ->
                ByteBufCodecs.BOOL.encode(buffer, packet.hasQuest)
                ByteBufCodecs.STRING_UTF8.encode(buffer, packet.questType)
                ByteBufCodecs.STRING_UTF8.encode(buffer, packet.questDescription)
                // VAR_INT stores small non-negative values in few bytes, but a negative value
                // takes five.
                ByteBufCodecs.VAR_INT.encode(buffer, packet.progress)
                ByteBufCodecs.VAR_INT.encode(buffer, packet.maxProgress)
                ByteBufCodecs.BOOL.encode(buffer, packet.isCompleted)
                ByteBufCodecs.STRING_UTF8.encode(buffer, packet.questTier)
                ByteBufCodecs.BOOL.encode(buffer, packet.isFullSync)
                ByteBufCodecs.VAR_INT.encode(buffer, packet.questCount)
            },
            { buffer ->
                QuestSyncPacket(
                    ByteBufCodecs.BOOL.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.BOOL.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.BOOL.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer)
                )
            }
        )
        
        // Client-side handler
        var clientHandler: ((QuestSyncPacket, IPayloadContext) -> Unit)? = null
        
        // Ensure client handlers are initialized (lazy initialization)
        private var clientHandlersInitialized = false
        /**
         * The flag is set before the reflective call, so a failed lookup is never retried and
         * later calls do nothing. On a server dist nothing runs.
         */
        private fun ensureClientHandlersInitialized() {
            if (!clientHandlersInitialized && FMLEnvironment.dist.isClient) {
                clientHandlersInitialized = true
                CobblemonDailiesMod.LOGGER.info("QuestSyncPacket: Attempting to initialize client handlers...")
                try {
                    // Look up the client handlers by reflection at runtime
                    val clientClass = Class.forName("com.cobblemon.dailies.network.ClientPacketHandlers")
                    // INSTANCE is the static field Kotlin generates for an object declaration;
                    // getting it by name means this class holds no direct reference to
                    // ClientPacketHandlers.
                    val instance = clientClass.getDeclaredField("INSTANCE").get(null)
                    val method = clientClass.getDeclaredMethod("registerClientHandlers")
                    // handleClient only forwards packets when clientHandler is non-null after this
                    // call, so the invoked method must set it for any packet to be handled.
                    method.invoke(instance)
                    CobblemonDailiesMod.LOGGER.info("QuestSyncPacket: Client handlers initialized successfully!")
                } catch (e: Exception) {
                    // Only the exception's class name and message are logged, with no stack trace.
                    CobblemonDailiesMod.LOGGER.error("QuestSyncPacket: Failed to initialize client handlers: ${e.javaClass.simpleName}: ${e.message}")
                }
            }
        }
        
        fun sendToPlayer(
            player: ServerPlayer,
            hasQuest: Boolean,
            questDescription: String = "",
            progress: Int = 0,
            maxProgress: Int = 0,
            isCompleted: Boolean = false,
            questTier: String = ""
        ) {
            // Always marks the packet as a full sync with questCount 1 when hasQuest is true and 0
            // otherwise; questType stays empty.
            val packet = QuestSyncPacket(
                hasQuest = hasQuest,
                questDescription = questDescription,
                progress = progress,
                maxProgress = maxProgress,
                isCompleted = isCompleted,
                questTier = questTier,
                isFullSync = true,
                questCount = if (hasQuest) 1 else 0
            )
            CobblemonDailies.platform.sendToPlayer(player, packet)
        }
        
        fun sendAllQuestsToPlayer(player: ServerPlayer, quests: Map<String, PlayerQuestData>) {
            // An empty map still sends one packet with hasQuest false and count 0, so the client
            // is told there are no quests.
            if (quests.isEmpty()) {
                val packet = QuestSyncPacket(hasQuest = false, isFullSync = true, questCount = 0)
                CobblemonDailies.platform.sendToPlayer(player, packet)
                return
            }
            
            // Send each quest as a separate packet
            val questList = quests.entries.toList()
            // With three entries, the first packet has isFullSync true and questCount 3, and the
            // next two have false and 0. Packets follow the map's iteration order.
            questList.forEachIndexed { index, (questType, questData) ->
                val isFirst = index == 0
                val packet = QuestSyncPacket(
                    hasQuest = true,
                    questType = questType,
                    questDescription = questData.quest.description,
                    progress = questData.quest.progress,
                    maxProgress = questData.quest.maxProgress,
                    isCompleted = questData.isCompleted,
                    questTier = questData.quest.questTier,
                    isFullSync = isFirst,
                    questCount = if (isFirst) questList.size else 0
                )
                CobblemonDailies.platform.sendToPlayer(player, packet)
            }
        }
        
        fun handleClient(packet: QuestSyncPacket, context: IPayloadContext) {
            ensureClientHandlersInitialized()
            // invoke returns Unit, so the warning path is taken only when clientHandler is null.
            clientHandler?.invoke(packet, context) ?: run {
                CobblemonDailiesMod.LOGGER.warn("QuestSyncPacket received but no client handler registered - packet dropped")
            }
        }
    }
}
