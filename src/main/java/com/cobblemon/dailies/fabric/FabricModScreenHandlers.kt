package com.cobblemon.dailies.fabric

import com.cobblemon.dailies.screen.QuestRewardScreenHandler
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_3917
import net.minecraft.class_7701
import net.minecraft.class_7923

/**
 * Holds the registered menu type shared by the server initializer, the client screen factory and
 * the reward menu.
 */
object FabricModScreenHandlers {
    lateinit var QUEST_REWARD_SCREEN_HANDLER: class_3917<QuestRewardScreenHandler>
        private set

    /**
     * Must run exactly once before the type is read; reading the lateinit property earlier throws,
     * and a second registration under the same id fails.
     */
    fun register() {
        QUEST_REWARD_SCREEN_HANDLER = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("cobblemon_dailies", "quest_reward"),
            class_3917(
                { syncId, playerInventory -> QuestRewardScreenHandler(syncId, playerInventory) },
                class_7701.field_40183
            )
        )
    }
}
