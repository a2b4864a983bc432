package com.cobblemon.dailies

import com.cobblemon.dailies.config.ConfigManager
import com.cobblemon.dailies.config.QuestRewardsConfig
import com.cobblemon.dailies.platform.PlatformBridge
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.class_1799
import net.minecraft.class_3222
import net.minecraft.class_8710

/** The test loader's own ConfigManager, on a config folder of this JVM, holding [config]. */
fun useConfig(config: QuestRewardsConfig) {
    CobblemonDailies.platform = object : PlatformBridge {
        override fun sendToPlayer(player: class_3222, packet: class_8710) = Unit
        override fun sendToServer(packet: class_8710) = Unit
        override fun openQuestRewardMenu(player: class_3222, questType: String, rewards: List<class_1799>) = Unit
        override fun getConfigDir(): Path = testConfigDir
        override fun isPhysicalClient() = false
    }
    ConfigManager.updateAndSaveConfig(config)
}

private val testConfigDir: Path by lazy {
    Path.of("target", "rules-config").also { Files.createDirectories(it.resolve("cobblemon_dailies")) }
}
