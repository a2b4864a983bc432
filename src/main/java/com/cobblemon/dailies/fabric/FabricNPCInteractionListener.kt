package com.cobblemon.dailies.fabric

import com.cobblemon.dailies.event.NPCInteractionHandler
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_3222

object FabricNPCInteractionListener {

    fun register() {
        // The first check that fails returns a pass result, letting other handlers and vanilla
        // behaviour process the interaction.
        UseEntityCallback.EVENT.register { player, world, hand, entity, hitResult ->
            // Only handle main hand to avoid double-triggering
            if (hand != class_1268.field_5808) return@register class_1269.field_5811

            // Only handle on server side
            if (world.field_9236) return@register class_1269.field_5811

            // Only handle if player is a server player
            val serverPlayer = player as? class_3222 ?: return@register class_1269.field_5811

            // Try to handle the interaction
            val handled = NPCInteractionHandler.onEntityInteract(serverPlayer, entity)

            // Consuming the interaction when handled stops further processing of the use, such as
            // vanilla entity interaction.
            if (handled) {
                class_1269.field_5812
            } else {
                class_1269.field_5811
            }
        }
    }
}
