/*
 * Handles quest selection between server and client over two channels. Packets arriving on ID
 * carry a quest type string, which a new QuestSelectionScreenHandler for that player applies
 * through selectQuest. sendQuestData builds its own handler, writes that handler's options and
 * next reset time into a buffer, and sends it on OPEN_ID. Incoming selections are handled only
 * after register has been called.
 */
package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailiesMod
import com.cobblemon.dailies.screen.QuestSelectionScreenHandler

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object QuestSelectionPacket {
    val ID = ResourceLocation("cobblemon-dailies", "quest_selection")
    val OPEN_ID = ResourceLocation("cobblemon-dailies", "open_quest_selection")

    fun register() {
        ServerPlayNetworking.registerGlobalReceiver(ID) { server, player, handler, buf, responseSender ->
            val questType = buf.readUtf()
            
            // Fabric runs receivers on the network thread, so the handler is created and used on
            // the server thread instead.
            server.execute {
                CobblemonDailiesMod.getQuestManager()
                val screenHandler = QuestSelectionScreenHandler(player, server)
                screenHandler.selectQuest(questType)
            }
        }
    }

    fun sendQuestData(player: ServerPlayer) {
        // If the player's level has no server, the method returns early and nothing is sent.
        val server: MinecraftServer? = player.level().server
        if (server == null) return
        val handler = QuestSelectionScreenHandler(player, server)
        // Layout: option count, then per option (type, name, description, available), then optional reset time
        val buf = PacketByteBufs.create()
        val questOptions = handler.questOptions
        buf.writeInt(questOptions.size)
        for ((questType, option) in questOptions) {
            buf.writeUtf(questType)
            buf.writeUtf(option.displayName)
            buf.writeUtf(option.description)
            buf.writeBoolean(option.isAvailable)
        }
        val resetTime = handler.nextResetTime
        // A presence flag comes before the timestamp so the reader knows whether a long follows; a
        // null reset time writes only false.
        buf.writeBoolean(resetTime != null)
        if (resetTime != null) {
            // Written as whole seconds since the epoch, so any sub-second part is dropped.
            buf.writeLong(resetTime.epochSecond)
        }
        ServerPlayNetworking.send(player, OPEN_ID, buf)
    }
}
