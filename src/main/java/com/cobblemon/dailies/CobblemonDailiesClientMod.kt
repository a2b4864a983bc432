package com.cobblemon.dailies

import com.cobblemon.dailies.client.ClientQuestData
import com.cobblemon.dailies.client.QuestTrackerHud
import com.cobblemon.dailies.debug.DebugManager
import com.cobblemon.dailies.neoforge.NeoForgeModScreenHandlers as ModScreenHandlers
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
import org.lwjgl.glfw.GLFW

/**
 * Not subscribed to any bus: NeoForgeClientSetup does the client registration, so these handlers
 * would otherwise run twice. Game-bus listeners are added separately in client setup.
 */
object CobblemonDailiesClientMod {
    // Key binding for toggling quest HUD
    val TOGGLE_QUEST_HUD_KEY = KeyMapping(
        "key.cobblemon_dailies.toggle_quest_hud",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_J,
        "category.cobblemon_dailies.quest"
    )
    /**
     * Runs the listener registration on the main thread via enqueueWork, because client setup can
     * run in parallel with other mods.
     */
    @SubscribeEvent
    fun onClientSetup(event: FMLClientSetupEvent) {
        // Screen handler menu types are registered in CobblemonDailiesMod

        // Register event listeners for quest tracking
        event.enqueueWork {
            CobblemonDailiesMod.LOGGER.info("Client setup started")
            
            // Register client tick event on NeoForge.EVENT_BUS
            NeoForge.EVENT_BUS.addListener { event: PlayerTickEvent.Post -> onClientTick(event) }
            
            // Register GUI render event on NeoForge.EVENT_BUS
            NeoForge.EVENT_BUS.addListener { event: RenderGuiEvent.Post -> onRenderGui(event) }
            
            CobblemonDailiesMod.LOGGER.info("Client setup completed")
        }
    }

    @SubscribeEvent
    fun onRegisterKeyMappings(event: RegisterKeyMappingsEvent) {
        // Register the key mapping with Minecraft
        event.register(TOGGLE_QUEST_HUD_KEY)
    }

    @SubscribeEvent
    fun onRegisterMenuScreens(event: RegisterMenuScreensEvent) {
        event.register(ModScreenHandlers.QUEST_REWARD_SCREEN_HANDLER.get()) { handler, inventory, title ->
            QuestRewardScreen(handler, inventory, title)
        }
    }
    
    /**
     * Called every client tick
     * Handles quest HUD keybind input
     */
    private fun onClientTick(event: PlayerTickEvent.Post) {
        val player = event.entity
        // PlayerTickEvent fires on both logical sides in singleplayer, so this keeps HUD input
        // handling to the client-side player.
        if (!player.level().isClientSide) return
        
        // Check if quest HUD toggle key was pressed
        if (TOGGLE_QUEST_HUD_KEY.consumeClick()) {
            DebugManager.debugPrint("CLIENT: Quest HUD hotkey pressed - Current state: hasQuest=${ClientQuestData.hasQuest}, isVisible=${ClientQuestData.isVisible}")
            
            // Toggle visibility
            ClientQuestData.toggleVisibility()
            
            DebugManager.debugPrint("CLIENT: Quest HUD visibility toggled - New state: isVisible=${ClientQuestData.isVisible}")
            
            // When it became visible, show the tracker
            if (ClientQuestData.isVisible) {
                QuestTrackerHud.showTracker()
                DebugManager.debugPrint("CLIENT: Called QuestTrackerHud.showTracker()")
            }
        }
    }
    
    /**
     * Render the quest tracker HUD on screen
     */
    private fun onRenderGui(event: RenderGuiEvent.Post) {
        // Runs once a frame, after every GUI layer.
        QuestTrackerHud.render(event.guiGraphics, event.partialTick.realtimeDeltaTicks)
    }
}
