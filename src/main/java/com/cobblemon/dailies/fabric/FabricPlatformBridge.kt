package com.cobblemon.dailies.fabric

import com.cobblemon.dailies.platform.PlatformBridge
import com.cobblemon.dailies.screen.QuestRewardScreenHandler
import java.nio.file.Path
import net.fabricmc.api.EnvType
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3908
import net.minecraft.class_8710

/**
 * Fabric implementation of the platform hooks used by common code.
 */
object FabricPlatformBridge : PlatformBridge {
    override fun getConfigDir(): Path = FabricLoader.getInstance().configDir

    override fun sendToPlayer(player: class_3222, packet: class_8710) {
        // Only valid when the payload type was registered for server-to-client, otherwise the send
        // fails.
        ServerPlayNetworking.send(player, packet)
    }

    override fun sendToServer(packet: class_8710) {
        // Only valid on a physical client connected to a server.
        ClientPlayNetworking.send(packet)
    }

    /**
     * The quest type and reward list are captured by the factory and applied to each menu it
     * creates, not copied at call time.
     */
    override fun openQuestRewardMenu(player: class_3222, questType: String, rewards: List<class_1799>) {
        player.method_17355(object : class_3908 {
            override fun method_5476(): class_2561 {
                return class_2561.method_43470("Quest Rewards")
            }

            // Quest type is set before the rewards, matching the order in which the handler
            // receives them.
            override fun createMenu(syncId: Int, playerInventory: class_1661, player: class_1657): class_1703 {
                val handler = QuestRewardScreenHandler(syncId, playerInventory)
                handler.questType = questType
                handler.setRewardItems(rewards)
                return handler
            }
        })
    }

    /**
     * Reports the physical side only; an integrated server inside a client also returns true.
     */
    override fun isPhysicalClient(): Boolean {
        return FabricLoader.getInstance().environmentType == EnvType.CLIENT
    }
}
