/*
 * Catches right-clicks on entities and passes the main-hand, server-side ones to the shared NPC
 * handler. When that handler reports it took the interaction, the event is cancelled with a
 * success result, so other listeners and the default behaviour do not act on it.
 */
package com.cobblemon.dailies.neoforge

import com.cobblemon.dailies.event.NPCInteractionHandler
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.neoforged.bus.api.EventPriority
import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent

/**
 * NeoForge listener for NPC entity interactions.
 */
object NeoForgeNPCInteractionListener {

    fun register() {
        NeoForge.EVENT_BUS.register(this)
    }

    /**
     * High priority runs this before normal-priority listeners. receiveCanceled still delivers the
     * event when an earlier listener has already cancelled it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH, receiveCanceled = true)
    fun onEntityInteract(event: PlayerInteractEvent.EntityInteract) {
        // Only handle the main hand so each click is processed once
        if (event.hand != InteractionHand.MAIN_HAND) return

        val player = event.entity
        if (player is ServerPlayer && !player.level().isClientSide) {
            if (NPCInteractionHandler.onEntityInteract(player, event.target)) {
                // Setting SUCCESS as the cancellation result reports the click as handled, not
                // just stopped.
                event.setCanceled(true)
                event.setCancellationResult(InteractionResult.SUCCESS)
            }
        }
    }
}
