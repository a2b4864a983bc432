package com.cobblemon.dailies.platform

import java.nio.file.Path

import net.minecraft.class_1799
import net.minecraft.class_3222
import net.minecraft.class_8710

/**
 * Platform-agnostic bridge interface for common services.
 */
interface PlatformBridge {
    /**
     * Sends a packet from the server to one player's client.
     */
    fun sendToPlayer(player: class_3222, packet: class_8710)
    fun sendToServer(packet: class_8710)
    fun openQuestRewardMenu(player: class_3222, questType: String, rewards: List<class_1799>)
    fun getConfigDir(): Path
    /**
     * True when running on a client installation rather than a dedicated server.
     */
    fun isPhysicalClient(): Boolean
}
