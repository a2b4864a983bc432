/*
 * Declares the services that each platform implementation must supply to shared code: sending
 * packets to a player or to the server, opening a quest reward menu, locating the config directory
 * and detecting a physical client.
 */
package com.cobblemon.dailies.platform

import java.nio.file.Path

import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

/**
 * Platform-agnostic bridge interface for common services.
 */
interface PlatformBridge {
    fun sendToPlayer(player: ServerPlayer, packet: CustomPacketPayload)
    fun sendToServer(packet: CustomPacketPayload)
    fun openQuestRewardMenu(player: ServerPlayer, questType: String, rewards: List<ItemStack>)
    fun getConfigDir(): Path
    fun isPhysicalClient(): Boolean
}
