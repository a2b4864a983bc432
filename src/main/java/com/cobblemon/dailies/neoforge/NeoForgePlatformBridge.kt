/*
 * Provides NeoForge-specific services to shared code: the config directory, sending packets in
 * either direction, opening the quest reward menu, and checking whether this is a physical client.
 * Any packet sent here must already be registered by the network handler.
 */
package com.cobblemon.dailies.neoforge

import com.cobblemon.dailies.screen.QuestRewardScreenHandler
import com.cobblemon.dailies.platform.PlatformBridge
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.MenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.neoforged.fml.loading.FMLEnvironment
import net.neoforged.fml.loading.FMLPaths
import net.neoforged.neoforge.network.PacketDistributor
import java.nio.file.Path

/**
 * NeoForge implementation of the PlatformBridge interface.
 */
object NeoForgePlatformBridge : PlatformBridge {

    override fun getConfigDir(): Path {
        return FMLPaths.CONFIGDIR.get()
    }

    override fun sendToPlayer(player: ServerPlayer, packet: CustomPacketPayload) {
        PacketDistributor.sendToPlayer(player, packet)
    }

    override fun sendToServer(packet: CustomPacketPayload) {
        PacketDistributor.sendToServer(packet)
    }

    override fun openQuestRewardMenu(player: ServerPlayer, questType: String, rewards: List<ItemStack>) {
        player.openMenu(object : MenuProvider {
            // Runs when the server opens the menu. It builds the handler with the given sync id
            // and inventory, then sets the quest type and reward items before returning it.
            override fun createMenu(syncId: Int, inventory: Inventory, player: Player): AbstractContainerMenu {
                val handler = QuestRewardScreenHandler(syncId, inventory)
                handler.questType = questType
                handler.setRewardItems(rewards)
                return handler
            }
            // The title is a fixed literal, not a translation key, so it shows the same text in
            // every language.
            override fun getDisplayName(): Component = Component.literal("Quest Rewards")
        })
    }

    override fun isPhysicalClient(): Boolean {
        // Checks the physical distribution, so it returns true on a client even while that client
        // runs its own integrated server.
        return FMLEnvironment.dist.isClient
    }
}
