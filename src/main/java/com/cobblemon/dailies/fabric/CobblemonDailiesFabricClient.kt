/*
 * Sets up the client side. It adds a key, J by default, that toggles the quest tracker. It adds
 * the factory that turns the quest reward menu into a QuestRewardScreen, the server-to-client
 * packet receivers and the HUD draw hook. The key is polled once per client tick, and each frame
 * the HUD callback passes the real-time delta ticks to QuestTrackerHud.
 */
package com.cobblemon.dailies.fabric

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.client.ClientQuestData
import com.cobblemon.dailies.client.QuestTrackerHud
import com.cobblemon.dailies.client.screen.QuestRewardScreen
import com.mojang.blaze3d.platform.InputConstants
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.client.KeyMapping
import net.minecraft.client.gui.screens.MenuScreens

class CobblemonDailiesFabricClient : ClientModInitializer {

    /**
     * QUEST_REWARD_SCREEN_HANDLER is lateinit, so FabricModScreenHandlers.register from the common
     * initializer must have run first; reading it earlier throws.
     */
    override fun onInitializeClient() {
        // Register keybind for toggling quest HUD
        val toggleQuestHudKey = KeyBindingHelper.registerKeyBinding(
            KeyMapping(
                "key.cobblemon_dailies.toggle_quest_hud",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_J,
                "category.cobblemon_dailies.quest"
            )
        )

        // Register screen factory for quest reward menu
        MenuScreens.register(FabricModScreenHandlers.QUEST_REWARD_SCREEN_HANDLER) { screenHandler, inventory, title ->
            QuestRewardScreen(screenHandler, inventory, title)
        }

        // Register client-side packet handlers
        FabricNetworkHandler.registerClientPackets()

        // Handle keybind events
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (toggleQuestHudKey.consumeClick()) {
                // consumeClick sits in an if, so at most one press is handled per tick, and
                // further queued presses are taken on later ticks.
                ClientQuestData.toggleVisibility()
                if (ClientQuestData.isVisible) {
                    // showTracker is called only when the toggle leaves the HUD visible; hiding
                    // just flips the flag.
                    QuestTrackerHud.showTracker()
                }
            }
        }

        // Register HUD renderer
        HudRenderCallback.EVENT.register { guiGraphics, tickCounter ->
            QuestTrackerHud.render(guiGraphics, tickCounter.realtimeDeltaTicks)
        }

        CobblemonDailies.LOGGER.info("Cobblemon Dailies Fabric client initialized")
    }
}
