/*
 * Connects the shared quest mod to NeoForge. The constructor installs the platform bridge,
 * attaches the menu register, setup and payload registration to the mod bus, and registers
 * game-bus handlers. Common setup then stores the registered menu type in the shared object and
 * calls its initializer. Server start, player login and command registration are forwarded to
 * shared code.
 */
package com.cobblemon.dailies.neoforge

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.command.QuestCommands
import com.cobblemon.dailies.command.QuestNPCCommands
import net.minecraft.server.level.ServerPlayer
import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.fml.common.Mod
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.RegisterCommandsEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.server.ServerStartedEvent
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import thedarkcolour.kotlinforforge.neoforge.KotlinModLoadingContext

/**
 * Main NeoForge mod entrypoint for Cobblemon Dailies.
 */
@Mod("cobblemon_dailies")
class CobblemonDailiesNeoForge {

    /**
     * Runs once, when the loader builds the mod. The bridge is assigned before any listener is
     * added, so it is already set when those listeners later fire.
     */
    init {
        // Set the platform bridge
        CobblemonDailies.platform = NeoForgePlatformBridge

        // Register mod event bus handlers
        NeoForgeModScreenHandlers.register(KotlinModLoadingContext.get().kEventBus)
        // Setup and payload registration fire on the mod bus, not the game bus, so they are added
        // here as method references instead of through the annotated methods below.
        KotlinModLoadingContext.get().kEventBus.addListener(this::commonSetup)
        KotlinModLoadingContext.get().kEventBus.addListener(this::registerPayloads)

        // Register game event bus handlers - use regular EVENT_BUS to handle @SubscribeEvent methods
        NeoForge.EVENT_BUS.register(this)
        // Registers a separate listener object on the game bus. This object's own annotated
        // methods were registered on the line above.
        NeoForgeNPCInteractionListener.register()
    }

    private fun commonSetup(event: FMLCommonSetupEvent) {
        // The menu type can only be read from its holder once the registry has been filled. It
        // must also be stored before initialize runs, so both steps share one queued task.
        event.enqueueWork {
            // Set the menu types
            CobblemonDailies.questRewardMenuType = NeoForgeModScreenHandlers.QUEST_REWARD_SCREEN_HANDLER.get()

            // Initialize the mod
            CobblemonDailies.initialize()
        }
    }

    /**
     * Registers network payload handlers.
     */
    private fun registerPayloads(event: RegisterPayloadHandlersEvent) {
        NeoForgeNetworkHandler.registerPayloads(event)
    }

    @SubscribeEvent
    fun onServerStarted(event: ServerStartedEvent) {
        CobblemonDailies.onServerStarted(event.server)
    }

    @SubscribeEvent
    fun onPlayerLoggedIn(event: PlayerEvent.PlayerLoggedInEvent) {
        // The safe cast drops any entity that is not a ServerPlayer, because the shared join
        // handler takes one.
        val serverPlayer = event.entity as? ServerPlayer ?: return
        CobblemonDailies.onPlayerJoin(serverPlayer)
    }

    @SubscribeEvent
    fun onRegisterCommands(event: RegisterCommandsEvent) {
        // Both command trees get the same dispatcher, build context and selection from this event.
        QuestCommands.register(event.dispatcher, event.buildContext, event.commandSelection)
        QuestNPCCommands.register(event.dispatcher, event.buildContext, event.commandSelection)
    }
}
