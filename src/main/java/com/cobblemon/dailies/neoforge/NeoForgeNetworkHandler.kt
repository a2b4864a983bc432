/*
 * Registers the mod's six custom payloads, each with its type, codec and handler. The three
 * client-to-server packets go to ServerPacketHandler along with the sending ServerPlayer. The
 * three server-to-client packets go to ClientPacketHandler. Each handler body is wrapped in
 * enqueueWork, so it runs as a task on the main game thread. This only works inside the payload
 * registration event on the mod bus. The platform bridge's send methods need these types to be
 * registered.
 */
package com.cobblemon.dailies.neoforge

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.network.ClientPacketHandler
import com.cobblemon.dailies.network.QuestAbandonPacket
import com.cobblemon.dailies.network.QuestSelectionOpenPacket
import com.cobblemon.dailies.network.QuestSelectionResponsePacket
import com.cobblemon.dailies.network.QuestSyncPacket
import com.cobblemon.dailies.network.RewardsEditorOpenPacket
import com.cobblemon.dailies.network.RewardsEditorSavePacket
import com.cobblemon.dailies.network.ServerPacketHandler
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent

/**
 * NeoForge network handler for registering and handling packets.
 */
object NeoForgeNetworkHandler {

    /**
     * Registers all payloads with the network registrar.
     */
    fun registerPayloads(event: RegisterPayloadHandlersEvent) {
        // The string passed to registrar is the version these payloads are registered under.
        val registrar = event.registrar("cobblemon_dailies")

        // C2S payloads (client to server)
        registrar.playToServer(
            QuestSelectionResponsePacket.TYPE,
            QuestSelectionResponsePacket.CODEC
        ) { packet, context ->
            context.enqueueWork {
                // If the sender is not a ServerPlayer, the packet is dropped without a reply. The
                // other two client-to-server handlers below do the same.
                val player = context.player() as? ServerPlayer ?: return@enqueueWork
                ServerPacketHandler.handleQuestSelectionResponse(player, packet)
            }
        }

        registrar.playToServer(
            QuestAbandonPacket.TYPE,
            QuestAbandonPacket.CODEC
        ) { packet, context ->
            context.enqueueWork {
                val player = context.player() as? ServerPlayer ?: return@enqueueWork
                // Abandoning a quest is handled entirely by the shared server handler, which gets
                // both the player and the packet.
                ServerPacketHandler.handleQuestAbandon(player, packet)
            }
        }

        registrar.playToServer(
            RewardsEditorSavePacket.TYPE,
            RewardsEditorSavePacket.CODEC
        ) { packet, context ->
            context.enqueueWork {
                val player = context.player() as? ServerPlayer ?: return@enqueueWork
                // The save packet is decoded by its codec before it gets here, so the handler
                // receives a fully built packet.
                ServerPacketHandler.handleRewardsEditorSave(player, packet)
            }
        }

        // S2C payloads (server to client)
        registrar.playToClient(
            QuestSyncPacket.TYPE,
            QuestSyncPacket.CODEC
        ) { packet, context ->
            context.enqueueWork {
                // Client handlers only take the packet, because the receiving side has just the
                // one local player.
                ClientPacketHandler.handleQuestSync(packet)
            }
        }

        registrar.playToClient(
            QuestSelectionOpenPacket.TYPE,
            QuestSelectionOpenPacket.CODEC
        ) { packet, context ->
            context.enqueueWork {
                ClientPacketHandler.handleQuestSelectionOpen(packet)
            }
        }

        registrar.playToClient(
            RewardsEditorOpenPacket.TYPE,
            RewardsEditorOpenPacket.CODEC
        ) { packet, context ->
            context.enqueueWork {
                ClientPacketHandler.handleRewardsEditorOpen(packet)
            }
        }

        // Logged once, after all six payloads have been registered.
        CobblemonDailies.LOGGER.info("NeoForge network packets registered")
    }
}
