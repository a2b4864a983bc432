package com.cobblemon.dailies.fabric

import com.cobblemon.dailies.event.NPCInteractionHandler
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult

object FabricNPCInteractionListener {

    fun register() {
        // The first check that fails returns a pass result, letting other handlers and vanilla
        // behaviour process the interaction.
        UseEntityCallback.EVENT.register { player, world, hand, entity, hitResult ->
            // Only handle main hand to avoid double-triggering
            if (hand != InteractionHand.MAIN_HAND) return@register InteractionResult.PASS

            // Only handle on server side
            if (world.isClientSide) return@register InteractionResult.PASS

            // Only handle if player is a server player
            val serverPlayer = player as? ServerPlayer ?: return@register InteractionResult.PASS

            // Try to handle the interaction
            val handled = NPCInteractionHandler.onEntityInteract(serverPlayer, entity)

            // Consuming the interaction when handled stops further processing of the use, such as
            // vanilla entity interaction.
            if (handled) {
                InteractionResult.SUCCESS
            } else {
                InteractionResult.PASS
            }
        }
    }
}
