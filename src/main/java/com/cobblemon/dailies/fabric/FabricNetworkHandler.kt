/*
 * Binds each quest packet type to its codec and to its handler on each side. registerServerPackets
 * registers the payload types for both directions plus the three client-to-server receivers, so it
 * must run before any of these packets are sent or received. registerClientPackets adds only the
 * three server-to-client receivers and relies on the types already being registered. Every
 * receiver queues its work with execute, so ServerPacketHandler and ClientPacketHandler are called
 * on the game thread, not the network thread that delivered the packet.
 */
package com.cobblemon.dailies.fabric

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.network.ClientPacketHandler
import com.cobblemon.dailies.network.QuestAbandonPacket
import com.cobblemon.dailies.network.QuestSelectionOpenPacket
import com.cobblemon.dailies.network.QuestSelectionResponsePacket
import com.cobblemon.dailies.network.QuestSyncPacket
import com.cobblemon.dailies.network.RewardsEditorOpenPacket
import com.cobblemon.dailies.network.RewardsEditorSavePacket
import com.cobblemon.dailies.network.ServerPacketHandler
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.client.Minecraft

object FabricNetworkHandler {

    /**
     * Register server-side packet receivers (Client -> Server)
     */
    fun registerServerPackets() {
        // Register C2S packet types
        PayloadTypeRegistry.playC2S().register(QuestSelectionResponsePacket.TYPE, QuestSelectionResponsePacket.CODEC)
        PayloadTypeRegistry.playC2S().register(QuestAbandonPacket.TYPE, QuestAbandonPacket.CODEC)
        PayloadTypeRegistry.playC2S().register(RewardsEditorSavePacket.TYPE, RewardsEditorSavePacket.CODEC)

        // Register S2C packet types
        PayloadTypeRegistry.playS2C().register(QuestSyncPacket.TYPE, QuestSyncPacket.CODEC)
        // Server-to-client types are registered here because this runs from the common initializer
        // on both client and dedicated server, so one side can encode them and the other decode
        // them.
        PayloadTypeRegistry.playS2C().register(QuestSelectionOpenPacket.TYPE, QuestSelectionOpenPacket.CODEC)
        PayloadTypeRegistry.playS2C().register(RewardsEditorOpenPacket.TYPE, RewardsEditorOpenPacket.CODEC)

        // Register server-side packet handlers
        ServerPlayNetworking.registerGlobalReceiver(QuestSelectionResponsePacket.TYPE) { payload, context ->
            context.server().execute {
                // Deferred with execute so the handler touches game state on the server thread;
                // context.player() is the player who sent the packet.
                ServerPacketHandler.handleQuestSelectionResponse(context.player(), payload)
            }
        }

        ServerPlayNetworking.registerGlobalReceiver(QuestAbandonPacket.TYPE) { payload, context ->
            context.server().execute {
                ServerPacketHandler.handleQuestAbandon(context.player(), payload)
            }
        }

        // Same pattern: the save is applied on the server thread, after whatever work is already
        // queued there.
        ServerPlayNetworking.registerGlobalReceiver(RewardsEditorSavePacket.TYPE) { payload, context ->
            context.server().execute {
                ServerPacketHandler.handleRewardsEditorSave(context.player(), payload)
            }
        }

        CobblemonDailies.LOGGER.info("Fabric server network packets registered")
    }

    /**
     * Register client-side packet receivers (Server -> Client)
     */
    fun registerClientPackets() {
        // Queued on Minecraft.getInstance() so the handler runs on the client main thread, not the
        // network thread.
        ClientPlayNetworking.registerGlobalReceiver(QuestSyncPacket.TYPE) { payload, context ->
            Minecraft.getInstance().execute {
                ClientPacketHandler.handleQuestSync(payload)
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(QuestSelectionOpenPacket.TYPE) { payload, context ->
            Minecraft.getInstance().execute {
                ClientPacketHandler.handleQuestSelectionOpen(payload)
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(RewardsEditorOpenPacket.TYPE) { payload, context ->
            Minecraft.getInstance().execute {
                ClientPacketHandler.handleRewardsEditorOpen(payload)
            }
        }

        // Logged after all three client receivers are in place.
        CobblemonDailies.LOGGER.info("Fabric client network packets registered")
    }
}
