package com.cobblemon.dailies.debug

import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * The debug flag is global to the server, not per player, and starts off on every launch because
 * nothing here persists it.
 */
object DebugManager {
    private var debugEnabled = false
    
    fun isDebugEnabled(): Boolean = debugEnabled
    
    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }
    
    fun toggleDebug(): Boolean {
        debugEnabled = !debugEnabled
        return debugEnabled
    }
    
    /**
     * Send a debug message to a specific player if they have OP level 2 or higher and debug is enabled
     */
    fun sendDebugMessage(player: ServerPlayer, message: String, overlay: Boolean = false) {
        // When debug is off nothing is sent, even to operators; the permission check runs only
        // after this.
        if (!debugEnabled) return
        
        // Level 2 is the vanilla operator level for cheat commands, so non-operators never see
        // debug output even with debug on.
        if (player.hasPermissions(2)) {
            val formattedMessage = "§7[DEBUG] $message"  // Gray color for debug messages
            if (overlay) {
                // True sends the text to the action bar overlay instead of chat.
                player.displayClientMessage(Component.literal(formattedMessage), true)
            } else {
                player.sendSystemMessage(Component.literal(formattedMessage))
            }
        }
    }
    
    /**
     * Send a debug message to all OP players on the server when debug is enabled
     */
    fun sendDebugMessageToAllOps(server: MinecraftServer, message: String) {
        if (!debugEnabled) return
        
        server.playerList.players
            .filter { it.hasPermissions(2) }
            .forEach { player ->
                val formattedMessage = "§7[DEBUG] $message"  // Gray color for debug messages
                player.sendSystemMessage(Component.literal(formattedMessage))
            }
    }

    /**
     * Goes to standard output rather than the mod logger, so it skips logger levels and only the
     * debug flag gates it.
     */
    fun debugPrint(message: String) {
        if (debugEnabled) {
            val formattedMessage = "[CobblemonDailies DEBUG] $message"
            println(formattedMessage)
        }
    }
}
