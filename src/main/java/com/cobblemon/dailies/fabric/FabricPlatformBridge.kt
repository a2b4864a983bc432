/*
 * Implements PlatformBridge with Fabric calls. It reads the config path from FabricLoader, sends
 * packets through Fabric networking and opens the reward menu through a MenuProvider. The common
 * initializer installs it as CobblemonDailies.platform.
 */
package com.cobblemon.dailies.fabric

import com.cobblemon.dailies.platform.PlatformBridge
import com.cobblemon.dailies.screen.QuestRewardScreenHandler
import java.nio.file.Path
import net.fabricmc.api.EnvType
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.MenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack

object FabricPlatformBridge : PlatformBridge {
    override fun getConfigDir(): Path = FabricLoader.getInstance().configDir

    override fun sendToPlayer(player: ServerPlayer, packet: CustomPacketPayload) {
        // Delivers the payload to this one player.
        ServerPlayNetworking.send(player, packet)
    }

    /**
     * Uses client-only networking, so it is meant for a physical client, which isPhysicalClient
     * below reports.
     */
    override fun sendToServer(packet: CustomPacketPayload) {
        ClientPlayNetworking.send(packet)
    }

    override fun openQuestRewardMenu(player: ServerPlayer, questType: String, rewards: List<ItemStack>) {
        player.openMenu(object : MenuProvider {
            override fun getDisplayName(): Component {
                return Component.literal("Quest Rewards")
            }

            // Runs when the menu opens and fills the new handler with the questType and rewards
            // captured from the enclosing openQuestRewardMenu call.
            override fun createMenu(syncId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu {
                val handler = QuestRewardScreenHandler(syncId, playerInventory)
                handler.questType = questType
                handler.setRewardItems(rewards)
                return handler
            }
        })
    }

    /**
     * Checks the physical side, so it is true on any client install, including one hosting a
     * single-player world.
     */
    override fun isPhysicalClient(): Boolean {
        return FabricLoader.getInstance().environmentType == EnvType.CLIENT
    }
}
