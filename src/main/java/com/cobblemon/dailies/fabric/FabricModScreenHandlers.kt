/*
 * Registers the quest reward menu type under cobblemon_dailies:quest_reward and keeps the result
 * for both initializers. Its factory builds an empty QuestRewardScreenHandler from only the sync
 * id and player inventory.
 */
package com.cobblemon.dailies.fabric

import com.cobblemon.dailies.screen.QuestRewardScreenHandler
import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.flag.FeatureFlags
import net.minecraft.world.inventory.MenuType

object FabricModScreenHandlers {
    /**
     * Only register assigns this, through the private setter; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var QUEST_REWARD_SCREEN_HANDLER: MenuType<QuestRewardScreenHandler>
        private set

    fun register() {
        QUEST_REWARD_SCREEN_HANDLER = Registry.register(
            BuiltInRegistries.MENU,
            ResourceLocation.fromNamespaceAndPath("cobblemon_dailies", "quest_reward"),
            MenuType(
                { syncId, playerInventory -> QuestRewardScreenHandler(syncId, playerInventory) },
                FeatureFlags.VANILLA_SET
            )
        )
    }
}
