/*
 * Builds and serializes the server-to-client payload that opens the tiered quest selection screen.
 * On the server, sendToPlayer collects quest options and the next reset time from a
 * QuestSelectionScreenHandler and the player's quests from questManager, then sends them through
 * the platform layer. CODEC writes the options, an optional reset time and the active quests, and
 * decode must read them back in exactly that order. On the client, handleClient first registers
 * client handlers once through reflection, then forwards the packet to clientHandler. If
 * clientHandler is still unset, the packet is dropped with a warning.
 */
package com.cobblemon.dailies.network

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.CobblemonDailiesMod
import com.cobblemon.dailies.screen.QuestSelectionScreenHandler
import io.netty.buffer.ByteBuf
import net.minecraft.network.codec.ByteBufCodecs
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.neoforged.fml.loading.FMLEnvironment
import net.neoforged.neoforge.network.handling.IPayloadContext

/**
 * Server -> Client packet to trigger opening the tiered quest selection screen
 */
data class QuestSelectionOpenPacket(
    val questOptions: List<ClientQuestOption>,
    val resetTime: Long?,
    val activeQuests: List<ActiveQuestInfo>
) : CustomPacketPayload {

    /**
     * Returns the shared companion TYPE, so every instance reports the same identifier.
     */
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        /**
         * Identifier that ties this payload to its registration. Sender and receiver must use the
         * same namespace and path for the payload to be matched.
         */
        val TYPE = CustomPacketPayload.Type<QuestSelectionOpenPacket>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_dailies", "open_quest_selection")
        )

        /**
         * Wire layout: a var-int option count, then per option four strings, a var-int and a bool;
         * next a bool flag and, if it is set, a var-long reset time; last, the active-quest list.
         * Any change to field order on one side only shifts every later read.
         */
        val CODEC: StreamCodec<ByteBuf, QuestSelectionOpenPacket> = object : StreamCodec<ByteBuf, QuestSelectionOpenPacket> {
            override fun decode(buf: ByteBuf): QuestSelectionOpenPacket {
                // A count of 0 gives an empty list, and reading goes straight on to the reset
                // flag.
                val optionCount = ByteBufCodecs.VAR_INT.decode(buf)
                val options = mutableListOf<ClientQuestOption>()

                repeat(optionCount) {
                    // These six reads mirror the writes in encode field for field: questType,
                    // tier, displayName, description, requirement, isAvailable.
                    val questType = ByteBufCodecs.STRING_UTF8.decode(buf)
                    val tier = ByteBufCodecs.STRING_UTF8.decode(buf)
                    val displayName = ByteBufCodecs.STRING_UTF8.decode(buf)
                    val description = ByteBufCodecs.STRING_UTF8.decode(buf)
                    val requirement = ByteBufCodecs.VAR_INT.decode(buf)
                    val isAvailable = ByteBufCodecs.BOOL.decode(buf)

                    options.add(
                        ClientQuestOption(
                            questType = questType,
                            tier = tier,
                            displayName = displayName,
                            description = description,
                            requirement = requirement,
                            isAvailable = isAvailable
                        )
                    )
                }

                // A false flag means no long follows, so the next bytes are read as the
                // active-quest count.
                val hasResetTime = ByteBufCodecs.BOOL.decode(buf)
                val resetTime = if (hasResetTime) ByteBufCodecs.VAR_LONG.decode(buf) else null

                // Active quests come last: a count, then per quest four UTF-8 strings, two var-ints
                // and a bool, read in the order encode writes them.
                val activeQuests = List(ByteBufCodecs.VAR_INT.decode(buf)) {
                    // Kotlin evaluates named arguments in the order they are written. The reads
                    // therefore happen as questType, displayName, description, tier, progress,
                    // maxProgress, isCompleted, which matches encode rather than the parameter
                    // order of ActiveQuestInfo.
                    ActiveQuestInfo(
                        questType = ByteBufCodecs.STRING_UTF8.decode(buf),
                        displayName = ByteBufCodecs.STRING_UTF8.decode(buf),
                        description = ByteBufCodecs.STRING_UTF8.decode(buf),
                        tier = ByteBufCodecs.STRING_UTF8.decode(buf),
                        progress = ByteBufCodecs.VAR_INT.decode(buf),
                        maxProgress = ByteBufCodecs.VAR_INT.decode(buf),
                        isCompleted = ByteBufCodecs.BOOL.decode(buf)
                    )
                }

                // A null resetTime here comes only from a false presence flag.
                return QuestSelectionOpenPacket(options, resetTime, activeQuests)
            }

            override fun encode(buf: ByteBuf, packet: QuestSelectionOpenPacket) {
                // The size is written first so that decode knows how many option records to read.
                ByteBufCodecs.VAR_INT.encode(buf, packet.questOptions.size)

                packet.questOptions.forEach { option ->
                    ByteBufCodecs.STRING_UTF8.encode(buf, option.questType)
                    ByteBufCodecs.STRING_UTF8.encode(buf, option.tier)
                    ByteBufCodecs.STRING_UTF8.encode(buf, option.displayName)
                    ByteBufCodecs.STRING_UTF8.encode(buf, option.description)
                    ByteBufCodecs.VAR_INT.encode(buf, option.requirement)
                    ByteBufCodecs.BOOL.encode(buf, option.isAvailable)
                }

                // The presence flag precedes the value. For example, a null resetTime writes only
                // a false byte, while a non-null one writes true followed by the var-long.
                ByteBufCodecs.BOOL.encode(buf, packet.resetTime != null)
                // Runs only for a non-null resetTime, which keeps encode in step with the flag
                // just written.
                packet.resetTime?.let { ByteBufCodecs.VAR_LONG.encode(buf, it) }

                // The active quests go last, after the reset field, matching the read order in
                // decode.
                ByteBufCodecs.VAR_INT.encode(buf, packet.activeQuests.size)
                packet.activeQuests.forEach { quest ->
                    ByteBufCodecs.STRING_UTF8.encode(buf, quest.questType)
                    ByteBufCodecs.STRING_UTF8.encode(buf, quest.displayName)
                    ByteBufCodecs.STRING_UTF8.encode(buf, quest.description)
                    ByteBufCodecs.STRING_UTF8.encode(buf, quest.tier)
                    // Progress and maxProgress are sent as raw counts; the screen receives both
                    // and can derive a ratio itself.
                    ByteBufCodecs.VAR_INT.encode(buf, quest.progress)
                    ByteBufCodecs.VAR_INT.encode(buf, quest.maxProgress)
                    ByteBufCodecs.BOOL.encode(buf, quest.isCompleted)
                }
            }
        }

        /**
         * Client-side packet handler - set by client initialization
         */
        var clientHandler: ((QuestSelectionOpenPacket, IPayloadContext) -> Unit)? = null

        /**
         * Track if we've attempted to initialize client handlers
         */
        private var clientHandlersInitialized = false

        /**
         * Send to a specific player (server -> client)
         */
        fun sendToPlayer(player: ServerPlayer) {
            // Generate quest options server-side
            val server = player.server!!
            // A fresh handler is built for each send, so the options and reset time reflect server
            // state at the moment of sending.
            val handler = QuestSelectionScreenHandler(player, server)
            // These options are also used below as the lookup source for active-quest display
            // names.
            val questOptions = handler.getTieredQuestOptions()

            CobblemonDailiesMod.LOGGER.info("Quest options generated: ${questOptions.size} options")

            // Get reset time as Unix timestamp (server time)
            val nextResetTime = handler.getNextResetTime()
            // Converted to whole epoch seconds. A null from getNextResetTime stays null and is
            // encoded as absent.
            val resetTime = nextResetTime?.epochSecond

            // The player's unclaimed quests, so the screen can show progress and offer Abandon;
            // display names are taken from the options built above.
            val activeQuests = CobblemonDailies.questManager.getAllPlayerQuests(player).map { (questType, questData) ->
                ActiveQuestInfo(
                    questType = questType,
                    displayName = questOptions.firstOrNull { it.questType == questType }?.displayName ?: questType,
                    description = questData.quest.description,
                    tier = questData.quest.questTier,
                    progress = questData.quest.progress,
                    maxProgress = questData.quest.maxProgress,
                    isCompleted = questData.isCompleted
                )
            }

            // The payload is assembled from the three values gathered above.
            val packet = QuestSelectionOpenPacket(
                questOptions = questOptions,
                resetTime = resetTime,
                activeQuests = activeQuests
            )

            CobblemonDailiesMod.LOGGER.info("Sending packet with ${packet.questOptions.size} quest options to ${player.name.string}")
            // Delivery goes through the platform abstraction instead of calling a networking API
            // directly.
            CobblemonDailies.platform.sendToPlayer(player, packet)
        }

        /**
         * Lazy initialization of client handlers to avoid classloading issues
         */
        private fun ensureClientHandlersInitialized() {
            // The flag is set before the attempt, so a failed registration is not retried on later
            // packets. On a non-client dist the block is skipped and nothing is loaded.
            if (!clientHandlersInitialized && FMLEnvironment.dist.isClient) {
                clientHandlersInitialized = true
                CobblemonDailiesMod.LOGGER.info("Attempting to initialize client handlers...")
                try {
                    // Use reflection to avoid loading client classes on server
                    CobblemonDailiesMod.LOGGER.info("Loading ClientPacketHandlers class...")
                    // The class is looked up by name only at this point, so nothing client-only is
                    // referenced while this class loads.
                    val clazz = Class.forName("com.cobblemon.dailies.network.ClientPacketHandlers")
                    CobblemonDailiesMod.LOGGER.info("Getting INSTANCE field...")
                    // INSTANCE is the static field that holds a Kotlin object's single instance;
                    // get(null) reads it because the field is static.
                    val instance = clazz.getDeclaredField("INSTANCE").get(null)
                    CobblemonDailiesMod.LOGGER.info("Calling registerClientHandlers...")
                    // The method is invoked on that instance. If clientHandler is still null
                    // afterwards, handleClient drops the packet.
                    clazz.getDeclaredMethod("registerClientHandlers").invoke(instance)
                    CobblemonDailiesMod.LOGGER.info("Client handlers initialized successfully!")
                } catch (e: ClassNotFoundException) {
                    // The specific reflection failures are caught before the general Exception, so
                    // each one gets its own message.
                    CobblemonDailiesMod.LOGGER.error("ClientPacketHandlers class not found: ${e.message}")
                } catch (e: NoSuchFieldException) {
                    CobblemonDailiesMod.LOGGER.error("INSTANCE field not found: ${e.message}")
                } catch (e: NoSuchMethodException) {
                    CobblemonDailiesMod.LOGGER.error("registerClientHandlers method not found: ${e.message}")
                } catch (e: Exception) {
                    // Any other failure, including an exception thrown inside
                    // registerClientHandlers, is logged with its type and stack trace instead of
                    // propagating.
                    CobblemonDailiesMod.LOGGER.error("Failed to initialize client handlers: ${e.javaClass.simpleName}: ${e.message}")
                    e.printStackTrace()
                }
            }
        }

        /**
         * Handle on client side
         */
        fun handleClient(packet: QuestSelectionOpenPacket, context: IPayloadContext) {
            // Registration runs on the first packet received, so a handler registered here can
            // serve that same packet.
            ensureClientHandlersInitialized()
            if (clientHandler != null) {
                // The packet and context are passed through unchanged. Any thread scheduling is
                // left to the registered handler.
                clientHandler?.invoke(packet, context)
            } else {
                // The screen does not open in this case, and later packets hit the same branch
                // until clientHandler is set.
                CobblemonDailiesMod.LOGGER.warn("QuestSelectionOpenPacket received but no client handler registered - packet dropped")
            }
        }
    }

    /**
     * Client-side quest option data
     */
    data class ClientQuestOption(
        val questType: String,
        val tier: String,
        val displayName: String,
        val description: String,
        val requirement: Int,
        val isAvailable: Boolean
    )

    /**
     * Client-side data of one of the player's unclaimed quests
     */
    data class ActiveQuestInfo(
        val questType: String,
        val displayName: String,
        val description: String,
        val tier: String,
        val progress: Int,
        val maxProgress: Int,
        val isCompleted: Boolean
    )
}
