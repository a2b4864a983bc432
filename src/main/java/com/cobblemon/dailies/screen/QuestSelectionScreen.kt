/*
 * Client screen that shows daily quest choices as one row of tier buttons per quest and sends the
 * chosen quest type and tier to the server. init builds the buttons, and render draws the names,
 * requirement counts and reset countdown around them. Both passes group options by type and
 * display name and sort tiers the same way, so text and buttons line up only while the two stay in
 * step. Picking an available tier sends the packet and closes the screen.
 */
package com.cobblemon.dailies.screen

import com.cobblemon.dailies.network.QuestSelectionResponsePacket
import java.time.Duration
import java.time.Instant
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

class QuestSelectionScreen(
    private val questOptions: Map<String, ClientQuestOption>,
    private val nextResetTime: Instant?
) : Screen(Component.literal("Daily Quests")) {

    /**
     * Tier is matched against the lowercase strings "easy", "medium" and "hard", and any other
     * value sorts after those three. isAvailable sets both the button label and whether the button
     * can be clicked.
     */
    data class ClientQuestOption(
        val questType: String,
        val tier: String,
        val displayName: String,
        val description: String,
        val requirement: Int,
        val isAvailable: Boolean
    )

    private val backgroundWidth = 360
    private val backgroundHeight = 240
    /**
     * Top-left corner of the centred window. init sets it, and render reuses it for every drawn
     * position; it stays 0 until init runs.
     */
    private var x = 0
    private var y = 0

    override fun init() {
        super.init()
        // Example: a 480×270 scaled screen gives x = (480 - 360) / 2 = 60 and y = (270 - 240) / 2
        // = 15.
        x = (width - backgroundWidth) / 2
        y = (height - backgroundHeight) / 2

        // Group quests by type and display name
        val questTypeGroups = questOptions.values.groupBy { Pair(it.questType, it.displayName) }
        // Each quest group takes a 43-pixel band, with the buttons at currentY, the name 13 pixels
        // above them and the requirement counts 20 pixels below.
        var currentY = y + 35

        for ((_, tierOptions) in questTypeGroups) {
            // Sort tiers: easy, medium, hard
            val sortedTiers = tierOptions.sortedBy {
                when (it.tier) {
                    "easy" -> 0
                    "medium" -> 1
                    "hard" -> 2
                    else -> 3
                }
            }

            // Create buttons for each tier
            sortedTiers.forEachIndexed { index, option ->
                val buttonX = x + 15 + (index * 100)
                // Buttons are 90 wide and spaced 100 apart, so with x = 60 the first three tiers
                // start at 75, 175 and 275, with 10-pixel gaps.
                val buttonY = currentY

                // Create button with tier label
                val tierLabel = option.tier.replaceFirstChar { it.uppercase() }
                // Available tiers get a green label, and unavailable ones a gray label with a
                // dark-gray locked marker, using Minecraft section-sign formatting codes.
                val buttonText = if (option.isAvailable) {
                    "§a$tierLabel"
                } else if (!option.isAvailable) {
                    "§7$tierLabel §8[Locked]"
                } else {
                    tierLabel
                }

                val button = Button.builder(Component.literal(buttonText)) { _ ->
                    if (option.isAvailable) {
                        // The handler checks availability again, on top of the button being made
                        // inactive below.
                        onQuestSelected(option.questType, option.tier)
                    }
                }
                .bounds(buttonX, buttonY, 90, 18)
                .build()

                // An inactive button ignores clicks and is drawn greyed out.
                button.active = option.isAvailable
                addRenderableWidget(button)
            }

            currentY += 43
        }
    }

    /**
     * Sends the chosen type and tier to the server, then closes the screen so each opening yields
     * one choice. It does not wait for any server reply.
     */
    private fun onQuestSelected(questType: String, tier: String) {
        QuestSelectionResponsePacket.sendToServer(questType, tier)
        onClose()
    }

    override fun render(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Render background
        guiGraphics.fillGradient(0, 0, width, height, 0xC0101010.toInt(), 0xD0101010.toInt())

        // Render main window
        guiGraphics.fill(x, y, x + backgroundWidth, y + backgroundHeight, 0xE0000000.toInt())
        // The dimmed backdrop and panel are drawn before super.render so that the buttons appear
        // over them.
        guiGraphics.renderOutline(x, y, backgroundWidth, backgroundHeight, 0xFFFFFFFF.toInt())

        // Let buttons render themselves first
        super.render(guiGraphics, mouseX, mouseY, partialTick)

        // Render title on top
        val titleText = title.string
        val titleWidth = font.width(titleText)
        guiGraphics.drawString(
            font,
            Component.literal(titleText),
            x + (backgroundWidth - titleWidth) / 2,
            y + 15,
            0xFFFFFF,
            false
        )

        // Render quest type labels and tier requirements
        val questTypeGroups = questOptions.values.groupBy { Pair(it.questType, it.displayName) }
        // This must repeat init's grouping, tier sort, starting offset and 43-pixel step exactly,
        // or the labels drift away from their buttons.
        var currentY = y + 35

        for ((questInfo, tierOptions) in questTypeGroups) {
            val (_, displayName) = questInfo

            // Quest type name
            guiGraphics.drawString(
                font,
                displayName,
                x + 15,
                currentY - 13,
                0xFFFF00,
                false
            )

            // Tier requirements below buttons
            val sortedTiers = tierOptions.sortedBy {
                when (it.tier) {
                    "easy" -> 0
                    "medium" -> 1
                    "hard" -> 2
                    else -> 3
                }
            }

            sortedTiers.forEachIndexed { index, option ->
                val textX = x + 18 + (index * 100)
                // x + 18 and currentY + 20 place each count 3 pixels right of its button's left
                // edge and 2 pixels below its 18-pixel height.
                val textY = currentY + 20
                val requirementText = "(${option.requirement})"

                guiGraphics.drawString(
                    font,
                    requirementText,
                    textX,
                    textY,
                    0xAAAAAA,
                    false
                )
            }

            currentY += 43
        }

        // Render next reset time at bottom
        if (nextResetTime != null) {
            // The label is recomputed from the current clock every frame, so the countdown updates
            // while the screen stays open.
            val timeUntilReset = formatTimeUntilReset(nextResetTime)
            val resetText = "Next reset: $timeUntilReset"
            val textWidth = font.width(resetText)
            guiGraphics.drawString(
                font,
                Component.literal(resetText),
                x + (backgroundWidth - textWidth) / 2,
                y + backgroundHeight - 25,
                0xFFFF00,
                false
            )
        }
    }

    /**
     * Returning false keeps the game running in singleplayer while the screen is open.
     */
    override fun isPauseScreen(): Boolean = false

    /**
     * Turns the time left until resetTime into a short label and drops the seconds. Example: with
     * 2h 5m 30s left, toHours gives 2 and toMinutes gives 125 % 60 = 5, so the label is "2h 5m".
     * With 45s left, both are 0, so it shows "Less than 1m", as it does at exactly zero. A past
     * time shows "Available now".
     */
    private fun formatTimeUntilReset(resetTime: Instant): String {
        val now = Instant.now()
        val duration = Duration.between(now, resetTime)

        if (duration.isNegative) return "Available now"

        val hours = duration.toHours()
        val minutes = duration.toMinutes() % 60

        return when {
            hours > 0 -> "${hours}h ${minutes}m"
            minutes > 0 -> "${minutes}m"
            else -> "Less than 1m"
        }
    }
}
