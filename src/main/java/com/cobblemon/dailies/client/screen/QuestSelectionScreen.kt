/*
 * Shows the daily quest choices as one row per quest type, with a button per tier, and sends the
 * player's pick or abandon request to the server. init builds the buttons. render draws the panel,
 * the row labels, the progress or requirement under each button and the reset countdown. Both
 * methods group and sort the options the same way, so text lines up with buttons. render relies on
 * the panel origin x and y that init sets.
 */
package com.cobblemon.dailies.client.screen

import com.cobblemon.dailies.network.QuestAbandonPacket
import com.cobblemon.dailies.network.QuestSelectionResponsePacket
import java.time.Duration
import java.time.Instant
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

class QuestSelectionScreen(
    private val questOptions: Map<String, ClientQuestOption>,
    private val activeQuests: List<ActiveQuestInfo>,
    private val nextResetTime: Instant?
) : Screen(Component.literal("Daily Quests")) {

    data class ClientQuestOption(
        val questType: String,
        val tier: String,
        val displayName: String,
        val description: String,
        val requirement: Int,
        val isAvailable: Boolean
    )

    data class ActiveQuestInfo(
        val questType: String,
        val displayName: String,
        val description: String,
        val tier: String,
        val progress: Int,
        val maxProgress: Int,
        val isCompleted: Boolean
    )

    /**
     * associateBy keeps the last entry when two active quests share a type, so each row checks at
     * most one active quest.
     */
    private val activeQuestsByType: Map<String, ActiveQuestInfo> = activeQuests.associateBy { it.questType }

    private val backgroundWidth = 360
    private val backgroundHeight = 240
    private var x = 0
    private var y = 0

    override fun init() {
        super.init()
        // Centres the panel, e.g. a 480 px wide screen gives x = (480 - 360) / 2 = 60.
        x = (width - backgroundWidth) / 2
        y = (height - backgroundHeight) / 2

        // groupBy keeps the order in which keys first appear in questOptions.values, so row order
        // follows the map's iteration order.
        val questTypeGroups = questOptions.values.groupBy { Pair(it.questType, it.displayName) }
        var currentY = y + 35

        for ((questInfo, tierOptions) in questTypeGroups) {
            val (questType, _) = questInfo
            val activeQuest = activeQuestsByType[questType]

            // Orders tiers easy, medium, hard, then any unknown tier last; sortedBy is stable, so
            // unknown tiers keep their original relative order.
            val sortedOptions = tierOptions.sortedBy {
                when (it.tier.lowercase()) {
                    "easy" -> 0
                    "medium" -> 1
                    "hard" -> 2
                    else -> 3
                }
            }

            for ((index, option) in sortedOptions.withIndex()) {
                // Columns are 100 px apart with 90 px wide buttons, e.g. index 2 starts at x +
                // 215.
                val buttonX = x + 15 + (index * 100)
                val isActiveQuest = activeQuest != null && activeQuest.tier.equals(option.tier, ignoreCase = true)
                // activeQuest is smart-cast to non-null here because isActiveQuest can only be
                // true when it exists.
                val canAbandon = isActiveQuest && !activeQuest.isCompleted

                val tierFormatted = option.tier.replaceFirstChar { it.uppercase() }
                // First match wins: an unfinished active tier offers Abandon, a finished one shows
                // Done, otherwise the option is either selectable or locked. The § codes are
                // Minecraft text colour codes.
                val (buttonText, isButtonActive) = when {
                    canAbandon -> "§cAbandon" to true
                    isActiveQuest -> "§6$tierFormatted §7(Done)" to false
                    option.isAvailable -> "§a$tierFormatted" to true
                    else -> "§7$tierFormatted §8[Locked]" to false
                }

                // The handler captures canAbandon and option when the button is built, so its
                // action stays fixed until init runs again.
                val button = Button.builder(Component.literal(buttonText)) { _ ->
                    if (canAbandon) {
                        QuestAbandonPacket.sendToServer(option.questType)
                    } else if (option.isAvailable) {
                        QuestSelectionResponsePacket.sendToServer(option.questType, option.tier)
                    }
                }
                    .bounds(buttonX, currentY, 90, 18)
                    .build()

                button.active = isButtonActive
                addRenderableWidget(button)
            }
            // Each quest type takes a 43 px band, so the third row's buttons sit at y + 121.
            currentY += 43
        }
    }

    override fun render(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        guiGraphics.fillGradient(0, 0, width, height, 0xC0101010.toInt(), 0xD0101010.toInt())
        guiGraphics.fill(x, y, x + backgroundWidth, y + backgroundHeight, 0xE0000000.toInt())
        guiGraphics.renderOutline(x, y, backgroundWidth, backgroundHeight, 0xFFFFFFFF.toInt())

        // Widgets are drawn after the panel fill so the buttons appear on top of it.
        super.render(guiGraphics, mouseX, mouseY, partialTick)

        guiGraphics.drawString(
            font,
            Component.literal(title.string),
            x + (backgroundWidth - font.width(title.string)) / 2,
            y + 15,
            0xFFFFFF,
            false
        )

        // Grouping and sorting repeat the steps in init, so text is placed in the same
        // rows and columns as the buttons built there.
        val questTypeGroups = questOptions.values.groupBy { Pair(it.questType, it.displayName) }
        var currentY = y + 35

        for ((questInfo, tierOptions) in questTypeGroups) {
            val (questType, displayName) = questInfo
            val activeQuest = activeQuestsByType[questType]

            // The type name sits 13 px above its button row.
            guiGraphics.drawString(font, displayName, x + 15, currentY - 13, 0xFFFF00, false)

            val sortedOptions = tierOptions.sortedBy {
                when (it.tier.lowercase()) {
                    "easy" -> 0
                    "medium" -> 1
                    "hard" -> 2
                    else -> 3
                }
            }

            for ((index, option) in sortedOptions.withIndex()) {
                val textX = x + 18 + (index * 100)
                // Buttons are 18 px tall, so + 20 places this text 2 px below the button.
                val textY = currentY + 20

                val isActiveQuest = activeQuest != null && activeQuest.tier.equals(option.tier, ignoreCase = true)
                if (isActiveQuest) {
                    // Only the tier matching the active quest shows progress; every other tier
                    // shows its requirement.
                    val progressText = if (activeQuest.isCompleted) "§a✓ Complete" else "§7${activeQuest.progress}/${activeQuest.maxProgress}"
                    guiGraphics.drawString(font, progressText, textX, textY, 0xFFFFFF, false)
                } else {
                    guiGraphics.drawString(font, "(${option.requirement})", textX, textY, 0xAAAAAA, false)
                }
            }

            currentY += 43
        }

        if (nextResetTime != null) {
            val resetText = "Next reset: ${formatTimeUntilReset(nextResetTime)}"
            guiGraphics.drawString(
                font,
                Component.literal(resetText),
                x + (backgroundWidth - font.width(resetText)) / 2,
                y + backgroundHeight - 25,
                0xFFFF00,
                false
            )
        }
    }

    /**
     * Returning false keeps single-player game time running while the screen is open.
     */
    override fun isPauseScreen(): Boolean = false

    private fun formatTimeUntilReset(resetTime: Instant): String {
        // This is recomputed every frame, so the countdown updates while the screen stays open.
        val duration = Duration.between(Instant.now(), resetTime)
        if (duration.isNegative) return "Available now"

        val hours = duration.toHours()
        // Seconds are dropped, e.g. 2h 5m 30s shows "2h 5m", and 45 s falls through to "Less than
        // 1m", as does a zero duration, which is not negative.
        val minutes = duration.toMinutes() % 60

        return when {
            hours > 0 -> "${hours}h ${minutes}m"
            minutes > 0 -> "${minutes}m"
            else -> "Less than 1m"
        }
    }
}
