/*
 * Points the mod at a platform bridge whose packet sends and menu openings do nothing and that
 * reports a server rather than a client. Its config directory is a fixed folder under target. The
 * given config is then saved through ConfigManager. Every caller in the same JVM shares that
 * folder and the last config written.
 */
package com.cobblemon.dailies

import com.cobblemon.dailies.config.ConfigManager
import com.cobblemon.dailies.config.QuestRewardsConfig
import com.cobblemon.dailies.platform.PlatformBridge
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

/** The test loader's own ConfigManager, on a config folder of this JVM, holding [config]. */
fun useConfig(config: QuestRewardsConfig) {
    // The bridge is replaced on every call.
    CobblemonDailies.platform = object : PlatformBridge {
        override fun sendToPlayer(player: ServerPlayer, packet: CustomPacketPayload) = Unit
        override fun sendToServer(packet: CustomPacketPayload) = Unit
        override fun openQuestRewardMenu(player: ServerPlayer, questType: String, rewards: List<ItemStack>) = Unit
        override fun getConfigDir(): Path = testConfigDir
        override fun isPhysicalClient() = false
    }
    // Runs after the bridge is set, so the file is written under testConfigDir.
    ConfigManager.updateAndSaveConfig(config)
}

private val testConfigDir: Path by lazy {
    // Created once, on first use, together with the cobblemon_dailies subfolder the config file
    // goes in.
    Path.of("target", "rules-config").also { Files.createDirectories(it.resolve("cobblemon_dailies")) }
}
