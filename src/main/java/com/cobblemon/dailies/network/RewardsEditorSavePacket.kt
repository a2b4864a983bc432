/*
 * Carries the rewards editor's edited reward lists and tier requirements from the client to the
 * server and applies them to the mod config. The client calls sendToServer, and CODEC writes two
 * nested maps in a fixed order and reads them back in that same order. On the server, handleServer
 * checks the sender's permission level, rebuilds the tiers of four fixed quest types from the
 * packet and saves them through ConfigManager. Reward keys join a quest type and a tier suffix,
 * while requirement keys are a bare quest type mapped to tier names.
 */
package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.CobblemonDailiesMod
import com.cobblemon.dailies.config.ConfigManager
import com.cobblemon.dailies.config.QuestReward
import com.cobblemon.dailies.config.QuestRewardsConfig
import com.cobblemon.dailies.config.QuestTypeConfig
import com.cobblemon.dailies.config.TierConfig
import io.netty.buffer.ByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.network.codec.ByteBufCodecs
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.handling.IPayloadContext

/**
 * Packet for saving quest rewards configuration from the GUI editor
 */
data class RewardsEditorSavePacket(
    val questRewardsData: Map<String, List<RewardData>>,
    val requirements: Map<String, Map<String, Int>> = emptyMap()
) : CustomPacketPayload {

    /**
     * Holds the same six fields as QuestReward, and handleServer copies each one across unchanged;
     * the codec writes and reads these fields in the order they are declared here.
     */
    data class RewardData(
        val itemId: String,
        val count: Int,
        val enableScaling: Boolean,
        val scalingType: String,
        val baseRequirement: Int,
        val maxScaling: Double
    )

    /**
     * Returns the shared TYPE, whose cobblemon_dailies:rewards_editor_save id is what this payload
     * is matched by.
     */
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<RewardsEditorSavePacket>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_dailies", "rewards_editor_save")
        )

        /**
         * The encoder and decoder must stay in lockstep, because fields carry no tags or version
         * and are read back purely by position, so adding or reordering a field on one side
         * misreads every byte after it. For example, one key "catch_pokemon_easy" holding one
         * reward and no requirements encodes as VAR_INT 1, the key string, VAR_INT 1, then string,
         * VAR_INT, BOOL, string, VAR_INT and DOUBLE, followed by VAR_INT 0.
         */
        val CODEC: StreamCodec<ByteBuf, RewardsEditorSavePacket> = StreamCodec.of(
            { buf, packet ->
                ByteBufCodecs.VAR_INT.encode(buf, packet.questRewardsData.size)
                // The map's iteration order sets the wire order, and decoding into mutableMapOf
                // keeps that order.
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
                // The requirements section is always written, even when empty, because the decoder
                // always reads its count after the rewards.
                ByteBufCodecs.VAR_INT.encode(buf, packet.requirements.size)
                packet.requirements.forEach { (questType, tierReqs) ->
                    ByteBufCodecs.STRING_UTF8.encode(buf, questType)
                    ByteBufCodecs.VAR_INT.encode(buf, tierReqs.size)
                    tierReqs.forEach { (tier, req) ->
                        ByteBufCodecs.STRING_UTF8.encode(buf, tier)
                        ByteBufCodecs.VAR_INT.encode(buf, req)
                    }
                }
            },
            { buf ->
                val mapSize = ByteBufCodecs.VAR_INT.decode(buf)
                val questRewardsData = mutableMapOf<String, MutableList<RewardData>>()

                // Decoded entries go into a map, so a key repeated on the wire keeps only its last
                // list.
                repeat(mapSize) {
                    val questType = ByteBufCodecs.STRING_UTF8.decode(buf)
                    val rewardsSize = ByteBufCodecs.VAR_INT.decode(buf)
                    val rewards = mutableListOf<RewardData>()

                    repeat(rewardsSize) {
                        rewards.add(
                            RewardData(
                                itemId = ByteBufCodecs.STRING_UTF8.decode(buf),
                                count = ByteBufCodecs.VAR_INT.decode(buf),
                                enableScaling = ByteBufCodecs.BOOL.decode(buf),
                                scalingType = ByteBufCodecs.STRING_UTF8.decode(buf),
                                baseRequirement = ByteBufCodecs.VAR_INT.decode(buf),
                                maxScaling = ByteBufCodecs.DOUBLE.decode(buf)
                            )
                        )
                    }
                    questRewardsData[questType] = rewards
                }
                
                // Mirrors the requirements half of the encoder: a quest-type count, then for each
                // quest type a tier count and tier/value pairs.
                val reqMapSize = ByteBufCodecs.VAR_INT.decode(buf)
                val requirements = mutableMapOf<String, MutableMap<String, Int>>()
                repeat(reqMapSize) {
                    val questType = ByteBufCodecs.STRING_UTF8.decode(buf)
                    val tierReqSize = ByteBufCodecs.VAR_INT.decode(buf)
                    val tierReqs = mutableMapOf<String, Int>()
                    repeat(tierReqSize) {
                        val tier = ByteBufCodecs.STRING_UTF8.decode(buf)
                        val req = ByteBufCodecs.VAR_INT.decode(buf)
                        tierReqs[tier] = req
                    }
                    requirements[questType] = tierReqs
                }

                RewardsEditorSavePacket(questRewardsData, requirements)
            }
        )

        fun handleServer(packet: RewardsEditorSavePacket, context: IPayloadContext) {
            // enqueueWork defers the body to the main server thread, so the config and the player
            // are touched there rather than on the network thread.
            context.enqueueWork {
                // A context whose player is not a ServerPlayer is ignored without any reply.
                val player = context.player() as? ServerPlayer ?: return@enqueueWork

                // Senders below permission level 2 get an error message, and the config is left
                // unchanged.
                if (!player.hasPermissions(2)) {
                    player.sendSystemMessage(Component.literal("§cYou don't have permission to edit quest rewards!"))
                    return@enqueueWork
                }

                try {
                    val currentConfig = ConfigManager.getConfig()

                    // Build all quest tiers from the packet data
                    val newQuestTiers = mutableMapOf<String, QuestTypeConfig>()
                    
                    // List of standard quest types to ensure they are all there
                    val questTypes = listOf("catch_pokemon", "gain_pokemon_experience", "win_pvp_battle", "trade_pokemon")
                    
                    // Only these four quest types are rebuilt, and packet keys for any other type
                    // are ignored. Because questTiers is later replaced as a whole, types in the
                    // current config outside this list are dropped.
                    questTypes.forEach { questType ->
                        val easyRewards = packet.questRewardsData["${questType}_easy"]?.map {
                            QuestReward(
                                itemId = it.itemId,
                                count = it.count,
                                enableScaling = it.enableScaling,
                                scalingType = it.scalingType,
                                baseRequirement = it.baseRequirement,
                                maxScaling = it.maxScaling
                            )
                        } ?: emptyList()

                        // The lookup key is the quest type plus a tier suffix, such as
                        // catch_pokemon_medium. A missing key yields an empty list rather than
                        // keeping that tier's existing rewards.
                        val mediumRewards = packet.questRewardsData["${questType}_medium"]?.map {
                            QuestReward(
                                itemId = it.itemId,
                                count = it.count,
                                enableScaling = it.enableScaling,
                                scalingType = it.scalingType,
                                baseRequirement = it.baseRequirement,
                                maxScaling = it.maxScaling
                            )
                        } ?: emptyList()

                        val hardRewards = packet.questRewardsData["${questType}_hard"]?.map {
                            QuestReward(
                                itemId = it.itemId,
                                count = it.count,
                                enableScaling = it.enableScaling,
                                scalingType = it.scalingType,
                                baseRequirement = it.baseRequirement,
                                maxScaling = it.maxScaling
                            )
                        } ?: emptyList()

                        // Falls back per quest type and then per tier. With no entry for the type,
                        // the tiers get 1, 3 and 5. With an entry of only {"easy": 2}, they get
                        // easy 2, medium 3 and hard 5.
                        val reqs = packet.requirements[questType] ?: mapOf("easy" to 1, "medium" to 3, "hard" to 5)
                        newQuestTiers[questType] = QuestTypeConfig(
                            easy = TierConfig(reqs["easy"] ?: 1, easyRewards),
                            medium = TierConfig(reqs["medium"] ?: 3, mediumRewards),
                            hard = TierConfig(reqs["hard"] ?: 5, hardRewards)
                        )
                    }

                    // Update config
                    val updatedConfig = currentConfig.copy(questTiers = newQuestTiers)
                    // Every other config field is carried over by copy, so only questTiers changes
                    // before the config is stored and written out.
                    ConfigManager.updateAndSaveConfig(updatedConfig)

                    player.sendSystemMessage(Component.literal("§aQuest rewards updated successfully!"))
                    CobblemonDailiesMod.logInfo("Quest rewards updated by ${player.name.string}")

                } catch (e: Exception) {
                    // Any exception raised while building or saving is reported to the editing
                    // player with its message and logged with its stack trace.
                    player.sendSystemMessage(Component.literal("§cFailed to update quest rewards: ${e.message}"))
                    CobblemonDailiesMod.LOGGER.error("Failed to update quest rewards", e)
                }
            }
        }

        /**
         * Called on the client. If requirements is left as the default empty map, the server
         * applies the 1, 3 and 5 fallbacks to every quest type.
         */
        fun sendToServer(
            questRewardsData: Map<String, List<RewardData>>,
            requirements: Map<String, Map<String, Int>> = emptyMap()
        ) {
            CobblemonDailies.platform.sendToServer(RewardsEditorSavePacket(questRewardsData, requirements))
        }
    }
}
