/*
 * Declares the quest reward menu type through a deferred register. The type is only built after
 * the register has been attached to the mod bus and the registry event runs. Until then the holder
 * has no value, which is why callers read it during setup.
 */
package com.cobblemon.dailies.neoforge

import com.cobblemon.dailies.screen.QuestRewardScreenHandler
import net.minecraft.core.registries.Registries
import net.minecraft.world.flag.FeatureFlags
import net.minecraft.world.inventory.MenuType
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister

/**
 * Registry of screen handlers (menu types) for NeoForge.
 */
object NeoForgeModScreenHandlers {
    /**
     * Every entry is created under this namespace. For example, quest_reward becomes
     * cobblemon_dailies:quest_reward.
     */
    private val MENU_TYPES = DeferredRegister.create(Registries.MENU, "cobblemon_dailies")

    /**
     * The quest reward screen handler type.
     */
    val QUEST_REWARD_SCREEN_HANDLER: DeferredHolder<MenuType<*>, MenuType<QuestRewardScreenHandler>> =
        MENU_TYPES.register("quest_reward") { ->
            MenuType({ syncId, inventory ->
                QuestRewardScreenHandler(syncId, inventory)
            }, FeatureFlags.DEFAULT_FLAGS)
        }

    /**
     * Must be called while the mod is being constructed, before the registry event fires.
     */
    fun register(modEventBus: IEventBus) {
        MENU_TYPES.register(modEventBus)
    }
}
