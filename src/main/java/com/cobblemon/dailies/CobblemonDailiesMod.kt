/*
 * Bootstraps the mod on the NeoForge side. The constructor adds common setup and payload
 * registration to the mod event bus, registers screen handlers, and subscribes the instance to the
 * game bus for server start, player login and command registration. Common setup loads the config
 * and creates the quest manager. Server start then hands the running server to that manager and to
 * the quest giver registry. The companion keeps the shared server and manager references and the
 * logging helpers that other code calls statically.
 */
package com.cobblemon.dailies

import com.cobblemon.dailies.command.QuestCommands
import com.cobblemon.dailies.command.QuestNPCCommands
import com.cobblemon.dailies.config.ConfigManager
import com.cobblemon.dailies.event.NPCInteractionListener
import com.cobblemon.dailies.event.PokemonCaptureListener
import com.cobblemon.dailies.event.PokemonExperienceListener
import com.cobblemon.dailies.network.NetworkHandler
import com.cobblemon.dailies.quest.DailyQuestManager
import com.cobblemon.dailies.quest.QuestGiverRegistry
import com.cobblemon.dailies.neoforge.NeoForgeModScreenHandlers as ModScreenHandlers
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.neoforged.bus.api.IEventBus
import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.fml.common.Mod
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.RegisterCommandsEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.server.ServerStartedEvent
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import thedarkcolour.kotlinforforge.neoforge.KotlinModLoadingContext

/**
 * Main mod class for Cobblemon Daily Quests
 */
class CobblemonDailiesMod {
    
    companion object {
        const val MOD_ID = "cobblemon_dailies"
        val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)
        
        /**
         * Stays null until common setup runs; getQuestManager throws instead of returning null,
         * while the handlers below use safe calls and silently skip work.
         */
        private var questManager: DailyQuestManager? = null
        
        /**
         * Assigned only in onServerStarted, so getServer returns null before the server has
         * started.
         */
        private var server: MinecraftServer? = null
        
        fun getServer(): MinecraftServer? = server

        fun getQuestManager(): DailyQuestManager {
            return questManager ?: throw IllegalStateException("QuestManager not initialized")
        }
        
        /**
         * Debug output goes out at info level with a [DEBUG] prefix, and only when
         * enableDebugLogging is set in the loaded config.
         */
        fun logDebug(message: String) {
            if (ConfigManager.getConfig().enableDebugLogging) {
                LOGGER.info("[DEBUG] $message")
            }
        }
        
        fun logError(message: String, throwable: Throwable? = null) {
            if (throwable != null) {
                LOGGER.error(message, throwable)
            } else {
                LOGGER.error(message)
            }
        }
        
        /**
         * Warnings and info messages share the same debug flag and are dropped unless it is on;
         * only logError logs unconditionally.
         */
        fun logWarn(message: String) {
            if (ConfigManager.getConfig().enableDebugLogging) {
                LOGGER.warn(message)
            }
        }
        
        fun logInfo(message: String) {
            if (ConfigManager.getConfig().enableDebugLogging) {
                LOGGER.info(message)
            }
        }
    }
    
    init {
        LOGGER.info("Initializing Cobblemon-Dailies Mod")
        
        // The mod bus carries lifecycle events such as setup and payload registration, while the
        // game bus carries server, player and command events.
        val modEventBus: IEventBus = KotlinModLoadingContext.get().getKEventBus()
        val forgeEventBus: IEventBus = NeoForge.EVENT_BUS
        
        modEventBus.addListener(this::commonSetup)
        modEventBus.addListener(this::registerPayloads)
        
        // Register screen handlers
        ModScreenHandlers.register(modEventBus)
        
        // Registering the instance lets the @SubscribeEvent methods below receive game-bus events;
        // commonSetup and registerPayloads carry no annotation and reach the mod bus only through
        // the method references above.
        forgeEventBus.register(this)
        
        LOGGER.info("Cobblemon-Dailies Mod constructor completed")
    }
    
    private fun commonSetup(event: FMLCommonSetupEvent) {
        // enqueueWork defers the block to the main thread; the config is loaded before the manager
        // and the listeners are created.
        event.enqueueWork {
            LOGGER.info("Common setup started")
            
            // Load config
            ConfigManager.loadConfig()
            
            // Initialize quest manager
            questManager = DailyQuestManager()
            
            // Register Cobblemon event listeners for quest tracking
            PokemonCaptureListener.register()
            PokemonExperienceListener.register()
            
            // Register NPC quest-giver interaction listener
            NPCInteractionListener.register()
            
            LOGGER.info("Common setup completed")
        }
    }
    
    private fun registerPayloads(event: RegisterPayloadHandlersEvent) {
        NetworkHandler.registerPayloads(event)
    }
    
    @SubscribeEvent
    fun onServerStarted(event: ServerStartedEvent) {
        // The server is stored before the initialize calls, so getServer is already non-null for
        // any code those calls reach.
        server = event.server
        
        // Initialize quest manager with server
        questManager?.initialize(event.server)

        // Initialize quest giver registry with server
        QuestGiverRegistry.initialize(event.server)

        
        LOGGER.info("Server started - Quest system initialized")
    }
    
    @SubscribeEvent
    fun onPlayerLoggedIn(event: PlayerEvent.PlayerLoggedInEvent) {
        val player = event.entity
        // The login event supplies a general player, and only a ServerPlayer is passed on to the
        // quest manager.
        if (player is ServerPlayer) {
            questManager?.onPlayerJoin(player)
        }
    }
    
    @SubscribeEvent
    fun onRegisterCommands(event: RegisterCommandsEvent) {
        // Both command sets are registered into the same dispatcher, with the same build context
        // and command selection.
        QuestCommands.register(
            event.dispatcher,
            event.buildContext,
            event.commandSelection
        )
        
        // Register NPC quest management commands
        QuestNPCCommands.register(
            event.dispatcher,
            event.buildContext,
            event.commandSelection
        )
    }
}
