/*
 * Sets up the client side of the mod. It adds a key mapping that toggles the quest tracker, a
 * screen for the quest reward menu, and two game-bus listeners. One polls the key on each player
 * tick and the other draws the tracker each frame. The annotated methods are subscribed to the mod
 * bus, and client setup adds the tick and render listeners to the game bus, so those two only
 * start after setup. The key mapping is one shared instance: it is registered in the key-mapping
 * event and then read in the tick handler.
 */
package com.cobblemon.dailies.neoforge

import com.cobblemon.dailies.client.ClientQuestData
import com.cobblemon.dailies.client.QuestTrackerHud
import com.cobblemon.dailies.client.screen.QuestRewardScreen
import com.mojang.blaze3d.platform.InputConstants
import net.minecraft.client.KeyMapping
import net.neoforged.api.distmarker.Dist
import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.fml.common.EventBusSubscriber
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent
import net.neoforged.neoforge.client.event.RenderGuiEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.tick.PlayerTickEvent

/**
 * Client-side setup for NeoForge.
 */
@EventBusSubscriber(Dist.CLIENT, modid = "cobblemon_dailies", bus = EventBusSubscriber.Bus.MOD)
object NeoForgeClientSetup {

    /**
     * Key binding to toggle quest tracker visibility.
     */
    val TOGGLE_QUEST_HUD_KEY = KeyMapping(
        "key.cobblemon_dailies.toggle_quest_hud",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_J,
        "category.cobblemon_dailies.quest"
    )

    @SubscribeEvent
    fun onClientSetup(event: FMLClientSetupEvent) {
        // The listeners are added by hand because this object is subscribed to the mod bus only.
        // The event type each one receives comes from its handler's parameter.
        event.enqueueWork {
            // Register tick handler
            NeoForge.EVENT_BUS.addListener(::onClientTick)

            // Register HUD render
            NeoForge.EVENT_BUS.addListener(::onRenderGui)
        }
    }

    @SubscribeEvent
    fun onRegisterKeyMappings(event: RegisterKeyMappingsEvent) {
        event.register(TOGGLE_QUEST_HUD_KEY)
    }

    @SubscribeEvent
    fun onRegisterMenuScreens(event: RegisterMenuScreensEvent) {
        // Binds the screen to the same menu type holder that the server's menu uses, so a reward
        // menu sent by the server opens as QuestRewardScreen on the client.
        event.register(NeoForgeModScreenHandlers.QUEST_REWARD_SCREEN_HANDLER.get()) { handler, inventory, title ->
            QuestRewardScreen(handler, inventory, title)
        }
    }

    private fun onClientTick(event: PlayerTickEvent.Post) {
        val player = event.entity
        // Player ticks also fire on the logical server, so this returns early there and only the
        // client side polls the key.
        if (!player.level().isClientSide) return

        // Check for toggle key press
        if (TOGGLE_QUEST_HUD_KEY.consumeClick()) {
            // consumeClick takes one queued press per call, so each tick handles at most one
            // toggle. For example, two quick presses flip visibility on two ticks in a row.
            ClientQuestData.toggleVisibility()

            // The tracker is only asked to show when the toggle left it visible, and nothing is
            // called when it was hidden.
            if (ClientQuestData.isVisible) {
                QuestTrackerHud.showTracker()
            }
        }
    }

    /**
     * Runs once a frame after all GUI layers are rendered, so the HUD draws on top of the vanilla layers.
     */
    private fun onRenderGui(event: RenderGuiEvent.Post) {
        // Pass tick delta for smooth animations
        val tickDelta = event.partialTick.realtimeDeltaTicks
        // The delta comes from real frame time, not the partial tick, and it drives the tracker's
        // animations.
        QuestTrackerHud.render(event.guiGraphics, tickDelta)
    }
}
