package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailiesMod
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.network.registration.PayloadRegistrar

/**
 * Main network handler for the Cobblemon Dailies mod
 * Handles registration of all network packets
 */
object NetworkHandler {
    
    private var isRegistered = false
    
    /**
     * Register all mod network packets and channels
     */
    fun register() {
        // Guards repeated calls; the flag is never cleared, so register() only logs once per
        // process.
        if (isRegistered) {
            CobblemonDailiesMod.LOGGER.warn("NetworkHandler already registered, skipping duplicate registration")
            return
        }
        
        // Actual registration happens in the RegisterPayloadHandlersEvent
        CobblemonDailiesMod.LOGGER.info("NetworkHandler register() called, but actual registration happens in RegisterPayloadHandlersEvent")
        isRegistered = true
    }
    
    /**
     * Register payload handlers with the event
     */
    fun registerPayloads(event: RegisterPayloadHandlersEvent) {
        // The registrar is scoped to the "cobblemon_dailies" namespace, and each packet TYPE is
        // registered under it.
        val registrar = event.registrar("cobblemon_dailies")
        
        CobblemonDailiesMod.LOGGER.info("Registering network packet handlers")
        
        // Server-bound packets (Client -> Server)
        registrar.playToServer(
            QuestSelectionResponsePacket.TYPE,
            QuestSelectionResponsePacket.CODEC,
            QuestSelectionResponsePacket::handleServer
        )
        
        // Server-bound handlers run when a client sends these payloads; the codec must match the
        // one the client encodes with.
        registrar.playToServer(
            RewardsEditorSavePacket.TYPE,
            RewardsEditorSavePacket.CODEC,
            RewardsEditorSavePacket::handleServer
        )
        
        // Client-bound packets (Server -> Client)
        // Always register client-bound packet handlers since we need them on both client and server
        registerClientBoundPackets(registrar)
        
        CobblemonDailiesMod.LOGGER.info("Network packets registered successfully")
    }
    
    
    /**
     * Register client-bound packet handlers
     */
    private fun registerClientBoundPackets(registrar: PayloadRegistrar) {
        // These handlers delegate to clientHandler, which
        // ClientPacketHandlers.registerClientHandlers fills in on the client.
        registrar.playToClient(
            QuestSyncPacket.TYPE,
            QuestSyncPacket.CODEC,
            QuestSyncPacket::handleClient
        )
        
        registrar.playToClient(
            QuestSelectionOpenPacket.TYPE,
            QuestSelectionOpenPacket.CODEC,
            QuestSelectionOpenPacket::handleClient
        )
        
        registrar.playToClient(
            RewardsEditorOpenPacket.TYPE,
            RewardsEditorOpenPacket.CODEC,
            RewardsEditorOpenPacket::handleClient
        )
    }
}
