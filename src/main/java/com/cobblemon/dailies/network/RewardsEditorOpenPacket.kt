/*
 * Builds a snapshot of the configured quest rewards and tier requirements on the server, sends it
 * to one player, and rebuilds it on the client for the rewards editor. sendToPlayer turns each
 * quest type's easy, medium and hard tiers into reward lists keyed by "questType_tier", plus a
 * nested questType to tier to requirement map. CODEC writes both maps with encode and reads them
 * back with decode in the same field order. On arrival, handleClient passes the packet to
 * clientHandler, which must be assigned beforehand or the packet is dropped with a warning.
 */
package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.CobblemonDailiesMod
import com.cobblemon.dailies.config.ConfigManager
import io.netty.buffer.ByteBuf
import net.minecraft.network.codec.ByteBufCodecs
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.handling.IPayloadContext

/**
 * S2C packet that opens the rewards editor screen with current config rewards.
 */
data class RewardsEditorOpenPacket(
    val questRewardsData: Map<String, List<SerializedReward>>,
    val requirements: Map<String, Map<String, Int>> = emptyMap() // questType -> tier -> requirement
) : CustomPacketPayload {

    /**
     * Plain copy of a config reward's fields, so each can be written with a primitive codec;
     * encode and decode both rely on this field order.
     */
    data class SerializedReward(
        val itemId: String,
        val count: Int,
        val enableScaling: Boolean,
        val scalingType: String,
        val baseRequirement: Int,
        val maxScaling: Double
    )

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<RewardsEditorOpenPacket>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_dailies", "rewards_editor_open")
        )

        /**
         * Pairs the private encode and decode; each must consume exactly what the other produces,
         * or every later field is read from the wrong bytes.
         */
        val CODEC = StreamCodec.of<ByteBuf, RewardsEditorOpenPacket>(
            { buf, packet -> encode(buf, packet) },
            { buf -> decode(buf) }
        )

        /**
         * Client-side handler registration; packets are dropped while unset.
         */
        var clientHandler: ((RewardsEditorOpenPacket, IPayloadContext) -> Unit)? = null

        fun sendToPlayer(player: ServerPlayer) {
            val config = ConfigManager.getConfig()

            val serializedData = mutableMapOf<String, MutableList<SerializedReward>>()
            val requirements = mutableMapOf<String, MutableMap<String, Int>>()

            // Every quest type gets an empty requirements map up front, so the tier loop below can
            // fill it.
            config.questTiers.forEach { (questType, questTypeConfig) ->
                requirements[questType] = mutableMapOf()

                // Tier names are fixed here; the else branch cannot match this list and only gives
                // the when a value for every case.
                listOf("easy", "medium", "hard").forEach { tier ->
                    val tierConfig = when (tier) {
                        "easy" -> questTypeConfig.easy
                        "medium" -> questTypeConfig.medium
                        "hard" -> questTypeConfig.hard
                        else -> return@forEach
                    }

                    // The rewards map is flat while requirements stay nested, e.g. quest type
                    // "catch" with tier "hard" gives rewards key "catch_hard" but
                    // requirements["catch"]["hard"].
                    val key = "${questType}_$tier"
                    serializedData[key] = tierConfig.rewards.map { reward ->
                        SerializedReward(
                            itemId = reward.itemId,
                            count = reward.count,
                            enableScaling = reward.enableScaling,
                            scalingType = reward.scalingType,
                            baseRequirement = reward.baseRequirement,
                            maxScaling = reward.maxScaling
                        )
                    }.toMutableList()
                    // The non-null assertion holds because this quest type's inner map was created
                    // before the tier loop started.
                    requirements[questType]!![tier] = tierConfig.requirement
                }
            }

            val packet = RewardsEditorOpenPacket(serializedData, requirements)
            CobblemonDailies.platform.sendToPlayer(player, packet)
        }

        /**
         * Delegates to client handler if registered, otherwise logs a warning.
         */
        fun handleClient(packet: RewardsEditorOpenPacket, context: IPayloadContext) {
            // The elvis branch runs only when clientHandler is null; a registered handler returns
            // Unit, which is non-null, so no warning is logged.
            clientHandler?.invoke(packet, context) ?: run {
                CobblemonDailiesMod.LOGGER.warn("RewardsEditorOpenPacket received but no client handler registered - packet dropped")
            }
        }

        /**
         * Layout: a VAR_INT entry count, then for each entry its key, a reward count and each
         * reward's six fields. After that comes a VAR_INT count of quest types, each with its key,
         * a tier count and tier/requirement pairs. The leading counts tell decode how many items
         * to read.
         */
        private fun encode(buf: ByteBuf, packet: RewardsEditorOpenPacket) {
            // Encode quest rewards data
            ByteBufCodecs.VAR_INT.encode(buf, packet.questRewardsData.size)
            packet.questRewardsData.forEach { (questType, rewards) ->
                ByteBufCodecs.STRING_UTF8.encode(buf, questType)
                ByteBufCodecs.VAR_INT.encode(buf, rewards.size)
                rewards.forEach { reward ->
                    ByteBufCodecs.STRING_UTF8.encode(buf, reward.itemId)
                    ByteBufCodecs.VAR_INT.encode(buf, reward.count)
                    ByteBufCodecs.BOOL.encode(buf, reward.enableScaling)
                    ByteBufCodecs.STRING_UTF8.encode(buf, reward.scalingType)
                    ByteBufCodecs.VAR_INT.encode(buf, reward.baseRequirement)
                    ByteBufCodecs.DOUBLE.encode(buf, reward.maxScaling)
                }
            }

            // Encode requirements
            ByteBufCodecs.VAR_INT.encode(buf, packet.requirements.size)
            packet.requirements.forEach { (questType, tierReqs) ->
                ByteBufCodecs.STRING_UTF8.encode(buf, questType)
                ByteBufCodecs.VAR_INT.encode(buf, tierReqs.size)
                tierReqs.forEach { (tier, req) ->
                    ByteBufCodecs.STRING_UTF8.encode(buf, tier)
                    ByteBufCodecs.VAR_INT.encode(buf, req)
                }
            }
        }

        /**
         * Reads fields in exactly the order encode wrote them; if the same key arrives twice, the
         * later entry replaces the earlier one in the map.
         */
        private fun decode(buf: ByteBuf): RewardsEditorOpenPacket {
            val mapSize = ByteBufCodecs.VAR_INT.decode(buf)
            val questRewardsData = mutableMapOf<String, MutableList<SerializedReward>>()

            // mutableMapOf keeps insertion order, so the rebuilt maps iterate in the same order
            // the sender wrote them.
            repeat(mapSize) {
                val questType = ByteBufCodecs.STRING_UTF8.decode(buf)
                val rewardsSize = ByteBufCodecs.VAR_INT.decode(buf)
                val rewards = mutableListOf<SerializedReward>()

                repeat(rewardsSize) {
                    rewards.add(SerializedReward(
                        itemId = ByteBufCodecs.STRING_UTF8.decode(buf),
                        count = ByteBufCodecs.VAR_INT.decode(buf),
                        enableScaling = ByteBufCodecs.BOOL.decode(buf),
                        scalingType = ByteBufCodecs.STRING_UTF8.decode(buf),
                        baseRequirement = ByteBufCodecs.VAR_INT.decode(buf),
                        maxScaling = ByteBufCodecs.DOUBLE.decode(buf)
                    ))
                }

                questRewardsData[questType] = rewards
            }

            // Decode requirements
            val reqMapSize = ByteBufCodecs.VAR_INT.decode(buf)
            val requirements = mutableMapOf<String, MutableMap<String, Int>>()
            repeat(reqMapSize) {
                val questType = ByteBufCodecs.STRING_UTF8.decode(buf)
                val tierReqSize = ByteBufCodecs.VAR_INT.decode(buf)
                val tierReqs = mutableMapOf<String, Int>()
                // An empty inner map is still stored, because encode writes every quest type's
                // entry even when it has zero tiers.
                repeat(tierReqSize) {
                    val tier = ByteBufCodecs.STRING_UTF8.decode(buf)
                    val req = ByteBufCodecs.VAR_INT.decode(buf)
                    tierReqs[tier] = req
                }
                requirements[questType] = tierReqs
            }

            return RewardsEditorOpenPacket(questRewardsData, requirements)
        }
    }
}
