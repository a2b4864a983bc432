/*
 * Logs a message once when the client side of the mod starts; it registers nothing else and is
 * loaded only in the client environment.
 */
package com.cobblemon.dailies

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class CobblemonDailiesClient : ClientModInitializer {
    private val LOGGER = LoggerFactory.getLogger("cobblemon-dailies-client")

    override fun onInitializeClient() {
        LOGGER.info("Cobblemon-Dailies Client initialized")
    }
}
