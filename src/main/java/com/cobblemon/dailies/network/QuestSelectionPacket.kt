package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailiesMod
import com.cobblemon.dailies.screen.QuestSelectionScreenHandler

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object QuestSelectionPacket {
    val ID = class_2960("cobblemon-dailies", "quest_selection")
    val OPEN_ID = class_2960("cobblemon-dailies", "open_quest_selection")

    fun register() {
        ServerPlayNetworking.registerGlobalReceiver(ID) { server, player, handler, buf, responseSender ->
            val questType = buf.method_19772()
            
            // The packet is received off the main server thread, so quest selection is deferred
            // onto the server thread before touching player or quest state.
            server.execute {
                CobblemonDailiesMod.getQuestManager()
                val screenHandler = QuestSelectionScreenHandler(player, server)
                // Each request builds a fresh handler for this player; nothing is kept between
                // selections.
                screenHandler.selectQuest(questType)
            }
        }
    }

    fun sendQuestData(player: class_3222) {
        val server: MinecraftServer? = player.method_37908().method_8503()
        // Without a server there is nothing to build the handler from, so no packet is sent.
        if (server == null) return
        val handler = QuestSelectionScreenHandler(player, server)
        // Layout: option count, then per option (type, name, description, available), then optional reset time
        val buf = PacketByteBufs.create()
        val questOptions = handler.questOptions
        buf.writeInt(questOptions.size)
        for ((questType, option) in questOptions) {
            buf.method_10814(questType)
            buf.method_10814(option.displayName)
            buf.method_10814(option.description)
            buf.writeBoolean(option.isAvailable)
        }
        val resetTime = handler.nextResetTime
        // Flag first so the client knows whether an epoch-second long follows.
        buf.writeBoolean(resetTime != null)
        if (resetTime != null) {
            buf.writeLong(resetTime.epochSecond)
        }
        ServerPlayNetworking.send(player, OPEN_ID, buf)
    }
}
