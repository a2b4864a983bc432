/*
 * Connects the shared quest logic to Fabric on the common side. onInitialize installs the platform
 * bridge and the reward menu type, then calls CobblemonDailies.initialize. After that it registers
 * packets, the entity-use listener, and callbacks for server start, player join and command
 * registration. Those callbacks run later, when Fabric fires the matching events.
 */
package com.cobblemon.dailies.fabric

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.command.QuestCommands
import com.cobblemon.dailies.command.QuestNPCCommands
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents

class CobblemonDailiesFabric : ModInitializer {

    override fun onInitialize() {
        // Set up platform bridge
        CobblemonDailies.platform = FabricPlatformBridge

        // Register screen handlers
        FabricModScreenHandlers.register()

        // Set the quest reward menu type
        CobblemonDailies.questRewardMenuType = FabricModScreenHandlers.QUEST_REWARD_SCREEN_HANDLER

        // Runs after platform and questRewardMenuType are assigned, so the shared initializer
        // finds both already set.
        CobblemonDailies.initialize()

        // Register network packets
        FabricNetworkHandler.registerServerPackets()

        // Register NPC interaction listener
        FabricNPCInteractionListener.register()

        // Server lifecycle events
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            CobblemonDailies.onServerStarted(server)
        }

        // Player join events
        ServerPlayConnectionEvents.JOIN.register { handler, _, _ ->
            CobblemonDailies.onPlayerJoin(handler.player)
        }

        // Register commands
        CommandRegistrationCallback.EVENT.register { dispatcher, registryAccess, environment ->
            QuestCommands.register(dispatcher, registryAccess, environment)
            // Both command sets are added to the same dispatcher, so they share one command tree.
            QuestNPCCommands.register(dispatcher, registryAccess, environment)
        }

        // Printed once the hooks are registered; none of the callbacks above have run yet.
        CobblemonDailies.LOGGER.info("Cobblemon Dailies Fabric initialized")
    }
}
