package com.cobblemon.dailies

import com.cobblemon.dailies.config.ConfigManager
import com.cobblemon.dailies.event.PokemonCaptureListener
import com.cobblemon.dailies.event.PokemonExperienceListener
import com.cobblemon.dailies.platform.PlatformBridge
import com.cobblemon.dailies.quest.DailyQuestManager
import com.cobblemon.dailies.quest.QuestGiverRegistry

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.inventory.MenuType

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object CobblemonDailies {
    const val MOD_ID = "cobblemon_dailies"
    val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)
    
    // Platform-specific bridge
    lateinit var platform: PlatformBridge
    
    // Quest reward menu type
    lateinit var questRewardMenuType: MenuType<*>
    
    // Quest system components
    private var _questManager: DailyQuestManager? = null
    /**
     * Reading this before initialize() has run throws IllegalStateException rather than returning
     * null.
     */
    val questManager: DailyQuestManager
        get() = _questManager ?: throw IllegalStateException("QuestManager not initialized")
    
    private var _server: MinecraftServer? = null
    val server: MinecraftServer?
        get() = _server
        
    /**
     * Config is loaded first so the manager and listeners see its values when they are created.
     */
    fun initialize() {
        LOGGER.info("Initializing Cobblemon-Dailies Mod")
        
        // Initialize configuration
        ConfigManager.loadConfig()
        
        // Initialize quest system
        _questManager = DailyQuestManager()
        
        // Register event listeners for Cobblemon events
        PokemonCaptureListener.register()
        PokemonExperienceListener.register()
        
        LOGGER.info("Cobblemon-Dailies common setup completed")
    }
    
    /**
     * Must run after initialize(); if it has not, the quest manager call is skipped silently while
     * the registry still initializes.
     */
    fun onServerStarted(server: MinecraftServer) {
        _server = server
        // The server is stored first so anything reached from here can already read it through
        // server.
        _questManager?.initialize(server)
        
        // Initialize quest giver registry
        QuestGiverRegistry.initialize(server)
        
        LOGGER.info("Server started - Quest system initialized")
    }
    
    /**
     * Before initialize() the join is ignored, because the manager is still null.
     */
    fun onPlayerJoin(player: ServerPlayer) {
        _questManager?.onPlayerJoin(player)
    }
    
    /**
     * Log a debug message if debug logging is enabled
     */
    fun logDebug(message: String) {
        if (ConfigManager.getConfig().enableDebugLogging) {
            // Debug output goes through LOGGER.info so it appears without lowering the logger
            // level.
            LOGGER.info("[DEBUG] $message")
        }
    }
    
    /**
     * Log an error message with optional throwable
     */
    fun logError(message: String, throwable: Throwable? = null) {
        if (throwable != null) {
            LOGGER.error(message, throwable)
        } else {
            LOGGER.error(message)
        }
    }
    
    /**
     * Log a warning message if debug logging is enabled
     */
    fun logWarn(message: String) {
        // Warnings are dropped entirely unless debug logging is on; only logError always writes.
        if (ConfigManager.getConfig().enableDebugLogging) {
            LOGGER.warn(message)
        }
    }
    
    /**
     * Log an info message if debug logging is enabled
     */
    fun logInfo(message: String) {
        if (ConfigManager.getConfig().enableDebugLogging) {
            LOGGER.info(message)
        }
    }
}
