/*
 * Registers the /cmquest Brigadier command tree and implements each branch against the shared
 * quest manager in CobblemonDailies and the persistent QuestSaveData. The player branches, abandon
 * and list, act only on the caller's own quests. The op branches need permission level 2: they
 * open the rewards editor, start, drop or advance quests for testing, toggle debug logging, and
 * reset stored player data. The debug progress handlers share one order: change the quest object,
 * report through DebugManager, call updateQuestProgress, then call markQuestCompleted once
 * progress reaches maxProgress. Each handler resolves the caller with playerOrException, so a
 * console source gets a command error, and each returns Command.SINGLE_SUCCESS (1) on success or 0
 * on refusal.
 */
package com.cobblemon.dailies.command

import com.cobblemon.dailies.CobblemonDailies
import com.cobblemon.dailies.data.QuestSaveData
import com.cobblemon.dailies.debug.DebugManager
import com.cobblemon.dailies.network.RewardsEditorOpenPacket
import com.cobblemon.dailies.quest.CatchPokemonQuest
import com.cobblemon.dailies.quest.DailyQuest
import com.cobblemon.dailies.quest.DailyQuestManager
import com.cobblemon.dailies.quest.GainPokemonExperienceQuest
import com.cobblemon.dailies.quest.PlayerQuestData
import com.cobblemon.dailies.quest.TradePokemonQuest
import com.cobblemon.dailies.quest.WinPvPBattleQuest
import com.mojang.brigadier.Command
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import net.minecraft.commands.CommandBuildContext
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer

/**
 * Holds no state of its own; everything it reads or changes lives in CobblemonDailies.questManager
 * or in QuestSaveData, so handlers see each other's changes right away.
 */
object QuestCommands {
    /**
     * Builds a single literal root, "cmquest", whose children are sibling literals. A requires
     * predicate on a branch hides it from suggestions and rejects it for any source below
     * permission level 2. The amount argument of debug_experience is declared as integer(1), so
     * Brigadier rejects 0 or negative values before the handler runs. The player_name and
     * pokemon_type arguments use string(), which accepts either one unquoted word or a quoted
     * string.
     */
    fun register(
        dispatcher: CommandDispatcher<CommandSourceStack>,
        registryAccess: CommandBuildContext,
        environment: Commands.CommandSelection
    ) {
        // The player branches abandon and list carry no requires, so any player can run them;
        // every other branch repeats the same level-2 gate.
        dispatcher.register(
            Commands.literal("cmquest")
                // Player commands (no permission required)
                .then(Commands.literal("abandon")
                    .then(Commands.argument("quest_type", StringArgumentType.word())
                        .suggests { context, builder ->
                            // Add suggestions for quest types
                            builder.suggest("catch_pokemon")
                            // These suggested keys are the same type strings the debug handlers
                            // pass to the quest manager. Suggestions only help with completion:
                            // word() accepts any single unquoted token, so executePlayerAbandon
                            // receives whatever the player typed.
                            builder.suggest("gain_pokemon_experience")
                            builder.suggest("win_pvp_battle")
                            builder.suggest("trade_pokemon")
                            builder.buildFuture()
                        }
                        .executes(::executePlayerAbandon)))
                .then(Commands.literal("list")
                    .executes(::executeListQuests))
                // GUI quest editor (op only)
                .then(Commands.literal("edit_rewards")
                    .requires { it.hasPermission(2) }
                    .executes(::executeEditRewards))
                // Debug commands (op only)
                .then(Commands.literal("debug_start_quest")
                    .requires { it.hasPermission(2) }
                    .executes(::executeStart))
                .then(Commands.literal("debug_abandon_quest")
                    .requires { it.hasPermission(2) }
                    .executes(::executeAbandon))
                .then(Commands.literal("debug_capture")
                    .requires { it.hasPermission(2) }
                    .executes(::executeDebugCapture))
                .then(Commands.literal("debug_experience")
                    .requires { it.hasPermission(2) }
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                        .executes(::executeDebugExperience)))
                .then(Commands.literal("debug_start")
                    .requires { it.hasPermission(2) }
                    .then(Commands.argument("pokemon_type", StringArgumentType.string())
                        .executes(::executeDebugStart)))
                .then(Commands.literal("debug_pvp_win")
                    .requires { it.hasPermission(2) }
                    .executes(::executeDebugPvPWin))
                .then(Commands.literal("debug_trade")
                    .requires { it.hasPermission(2) }
                    .executes(::executeDebugTrade))
                .then(Commands.literal("debug_toggle_logging")
                    .requires { it.hasPermission(2) }
                    .executes(::executeDebugToggleLogging))
                .then(Commands.literal("reset_player")
                    .requires { it.hasPermission(2) }
                    .then(Commands.argument("player_name", StringArgumentType.string())
                        .executes(::executeResetPlayer)))
                .then(Commands.literal("full_reset_player")
                    .requires { it.hasPermission(2) }
                    .then(Commands.argument("player_name", StringArgumentType.string())
                        .executes(::executeFullResetPlayer)))
        )
    }

    /**
     * The permission check repeats the requires gate on this branch. The command only sends
     * RewardsEditorOpenPacket to the caller; the editor is opened by whatever handles that packet
     * on the receiving side.
     */
    private fun executeEditRewards(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.playerOrException
        
        // Check admin permission
        if (!context.source.hasPermission(2)) {
            player.sendSystemMessage(Component.literal("§cYou don't have permission to edit quest rewards!"))
            return 0
        }

        // Send packet to open the quest editor
        RewardsEditorOpenPacket.sendToPlayer(player)
        return Command.SINGLE_SUCCESS
    }

    /**
     * The checks run in this order so that a completed quest is refused with the "claim your
     * rewards" reply instead of being dropped. The result of abandonQuest maps straight to 1 or 0,
     * and this method sends no message of its own when that call succeeds.
     */
    private fun executePlayerAbandon(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.playerOrException
        val questManager = CobblemonDailies.questManager
        val questType = StringArgumentType.getString(context, "quest_type")

        if (!questManager.hasActiveQuestOfType(player, questType)) {
            player.sendSystemMessage(Component.literal("§cYou don't have an active $questType quest!"))
            return 0
        }

        // Prevent abandoning completed quests
        if (questManager.hasCompletedQuestOfType(player, questType)) {
            player.sendSystemMessage(Component.literal("§cYou cannot abandon a completed quest! Claim your rewards first."))
            return 0
        }

        return if (questManager.abandonQuest(player, questType)) {
            Command.SINGLE_SUCCESS
        } else {
            0
        }
    }

    /**
     * Lists every entry from getAllPlayerQuests, one chat line each. An empty list still counts as
     * success, because nothing has failed.
     */
    private fun executeListQuests(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.playerOrException
        val questManager = CobblemonDailies.questManager

        val quests = questManager.getAllPlayerQuests(player)
        if (quests.isEmpty()) {
            player.sendSystemMessage(Component.literal("§eYou have no active quests."))
            return Command.SINGLE_SUCCESS
        }

        player.sendSystemMessage(Component.literal("§6=== Your Active Quests ==="))
        quests.forEach { (type, questData) ->
            val status = if (questData.isCompleted) "§a✓ Complete" else "§7${questData.quest.progress}/${questData.quest.maxProgress}"
            player.sendSystemMessage(Component.literal("§f• ${questData.quest.description} $status"))
        }

        return Command.SINGLE_SUCCESS
    }

    // Debug command implementations
    private fun executeStart(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.playerOrException
        val questManager = CobblemonDailies.questManager

        if (questManager.hasActiveQuest(player)) {
            return 0
        }

        val questData = questManager.startQuestWithTier(player, "catch_pokemon", "easy")
        if (questData != null) {
            player.sendSystemMessage(Component.literal("New quest started: ${questData.quest.description}"))
            return Command.SINGLE_SUCCESS
        }

        return 0
    }

    /**
     * Goes through abandonAllQuests, which is not preceded by the completed-quest check that
     * executePlayerAbandon makes. An op can therefore clear quests a player has finished but not
     * yet claimed.
     */
    private fun executeAbandon(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.playerOrException
        val questManager = CobblemonDailies.questManager

        if (!questManager.hasActiveQuest(player)) {
            player.sendSystemMessage(Component.literal("You don't have any active quests!"))
            return 0
        }

        questManager.abandonAllQuests(player)
        player.sendSystemMessage(Component.literal("All quests abandoned. Use /cmquest debug_start_quest to get a new quest."))
        
        return Command.SINGLE_SUCCESS
    }

    /**
     * Despite the name, this advances every active quest one step according to its own class:
     * catch and trade add one, PvP adds one win, and experience adds 100. A quest whose class
     * matches none of the branches is skipped, because the when has no else.
     */
    private fun executeDebugCapture(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.playerOrException
        val questManager = CobblemonDailies.questManager

        val allQuests = questManager.getAllPlayerQuests(player)
        if (allQuests.isEmpty()) {
            player.sendSystemMessage(Component.literal("You don't have any active quests to debug!"))
            return 0
        }

        // Debug: Add progress to all active quests of relevant types
        allQuests.forEach { (questType, questData) ->
            val quest: DailyQuest = questData.quest
            // quest is a local val, so each is branch smart-casts it and the subtype methods can
            // be called without an explicit cast.
            when (quest) {
                is CatchPokemonQuest -> {
                    quest.incrementProgress()
                    DebugManager.sendDebugMessage(
                        player,
                        "Incremented capture progress to ${quest.progress}/${quest.maxProgress}"
                    )
                    // The manager is told about the new progress before completion is checked. For
                    // example, a catch quest that goes from 2/3 to 3/3 is first updated, then
                    // passes the >= test and is marked completed. The >= comparison means progress
                    // past the maximum still counts as complete.
                    questManager.updateQuestProgress(player, questType)
                    
                    if (quest.progress >= quest.maxProgress) {
                        questManager.markQuestCompleted(player, questType)
                        DebugManager.sendDebugMessage(player, "Catch quest completed!")
                    }
                }
                is GainPokemonExperienceQuest -> {
                    // The 100 here is fixed; debug_experience is the branch that takes a chosen
                    // amount.
                    quest.addExperience(100)
                    DebugManager.sendDebugMessage(
                        player,
                        "Added 100 experience. Progress: ${quest.progress}/${quest.maxProgress}"
                    )
                    questManager.updateQuestProgress(player, questType)
                    
                    if (quest.progress >= quest.maxProgress) {
                        questManager.markQuestCompleted(player, questType)
                        DebugManager.sendDebugMessage(player, "Experience quest completed!")
                    }
                }
                is WinPvPBattleQuest -> {
                    quest.incrementWins()
                    DebugManager.sendDebugMessage(
                        player,
                        "Incremented PvP wins to ${quest.progress}/${quest.maxProgress}"
                    )
                    questManager.updateQuestProgress(player, questType)
                    
                    if (quest.progress >= quest.maxProgress) {
                        questManager.markQuestCompleted(player, questType)
                        DebugManager.sendDebugMessage(player, "PvP quest completed!")
                    }
                }
                is TradePokemonQuest -> {
                    quest.incrementTrades()
                    DebugManager.sendDebugMessage(
                        player,
                        "Incremented trades to ${quest.progress}/${quest.maxProgress}"
                    )
                    questManager.updateQuestProgress(player, questType)
                    
                    if (quest.progress >= quest.maxProgress) {
                        questManager.markQuestCompleted(player, questType)
                        DebugManager.sendDebugMessage(player, "Trade quest completed!")
                    }
                }
            }
        }
        return Command.SINGLE_SUCCESS
    }

    private fun executeDebugExperience(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.playerOrException
        val questManager = CobblemonDailies.questManager
        // amount is at least 1, because the argument was declared with integer(1).
        val amount = IntegerArgumentType.getInteger(context, "amount")

        // getPlayerQuestByType returns null when no quest is stored under that key, and the
        // handler stops there.
        val questData = questManager.getPlayerQuestByType(player, "gain_pokemon_experience")
        if (questData == null) {
            player.sendSystemMessage(Component.literal("You don't have an active experience quest!"))
            return 0
        }

        // The cast assumes the entry stored under "gain_pokemon_experience" is a
        // GainPokemonExperienceQuest. Any other class under that key would throw
        // ClassCastException.
        val quest = questData.quest as GainPokemonExperienceQuest
        quest.addExperience(amount)
        DebugManager.sendDebugMessage(
            player,
            "Added $amount experience. Progress: ${quest.progress}/${quest.maxProgress}"
        )

        questManager.updateQuestProgress(player, "gain_pokemon_experience")
        // Follows the same update-then-complete order as executeDebugCapture, checked against the
        // progress after amount was added.
        if (quest.progress >= quest.maxProgress) {
            questManager.markQuestCompleted(player, "gain_pokemon_experience")
            DebugManager.sendDebugMessage(player, "Quest completed!")
        }

        return Command.SINGLE_SUCCESS
    }

    /**
     * The pokemon_type string goes to CatchPokemonQuest as typed, with no check here. Any existing
     * catch quest is dropped through abandonQuest, even a completed one. A new quest with the
     * fixed arguments 3 and "easy" is then stored directly through setPlayerQuest, without going
     * through startQuestWithTier.
     */
    private fun executeDebugStart(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.playerOrException
        val questManager = CobblemonDailies.questManager
        val pokemonType = StringArgumentType.getString(context, "pokemon_type")

        DebugManager.sendDebugMessage(player, "Debug start command executed for type: $pokemonType")
        
        // Check if player already has an active catch quest
        if (questManager.hasActiveQuestOfType(player, "catch_pokemon")) {
            DebugManager.sendDebugMessage(player, "Player already has an active catch quest - abandoning it first")
            // abandonQuest runs before setPlayerQuest, so the old quest leaves through the
            // manager's normal abandon path instead of just being overwritten in the map.
            questManager.abandonQuest(player, "catch_pokemon")
        }
        
        // Create new quest directly with specified type
        val quest = CatchPokemonQuest(pokemonType, 3, "easy")
        val questData = PlayerQuestData(quest)
        // The quest is wrapped in a fresh PlayerQuestData, so this stored entry starts out with
        // whatever that wrapper's defaults are, such as isCompleted.
        questManager.setPlayerQuest(player, "catch_pokemon", questData)
        
        DebugManager.sendDebugMessage(player, "Created quest: ${quest.description}")
        player.sendSystemMessage(Component.literal("New debug quest started: ${quest.description}"))
        
        return Command.SINGLE_SUCCESS
    }

    /**
     * Adds exactly one PvP win to the stored win_pvp_battle quest, then updates and completes it
     * in the same order as the other debug handlers.
     */
    private fun executeDebugPvPWin(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.playerOrException
        val questManager = CobblemonDailies.questManager

        val questData = questManager.getPlayerQuestByType(player, "win_pvp_battle")
        if (questData == null) {
            player.sendSystemMessage(Component.literal("You don't have an active PvP quest!"))
            return 0
        }

        // The cast assumes the entry under "win_pvp_battle" is a WinPvPBattleQuest; any other
        // class would throw ClassCastException.
        val quest = questData.quest as WinPvPBattleQuest
        quest.incrementWins()
        DebugManager.sendDebugMessage(
            player,
            "Incremented PvP wins to ${quest.progress}/${quest.maxProgress}"
        )

        questManager.updateQuestProgress(player, "win_pvp_battle")
        if (quest.progress >= quest.maxProgress) {
            questManager.markQuestCompleted(player, "win_pvp_battle")
            DebugManager.sendDebugMessage(player, "Quest completed!")
        }

        return Command.SINGLE_SUCCESS
    }

    /**
     * Adds exactly one trade to the stored trade_pokemon quest, then updates and completes it in
     * the same order as the other debug handlers.
     */
    private fun executeDebugTrade(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.playerOrException
        val questManager = CobblemonDailies.questManager

        val questData = questManager.getPlayerQuestByType(player, "trade_pokemon")
        if (questData == null) {
            player.sendSystemMessage(Component.literal("You don't have an active trade quest!"))
            return 0
        }

        // The cast assumes the entry under "trade_pokemon" is a TradePokemonQuest; any other class
        // would throw ClassCastException.
        val quest = questData.quest as TradePokemonQuest
        quest.incrementTrades()
        DebugManager.sendDebugMessage(
            player,
            "Incremented trades to ${quest.progress}/${quest.maxProgress}"
        )

        questManager.updateQuestProgress(player, "trade_pokemon")
        if (quest.progress >= quest.maxProgress) {
            questManager.markQuestCompleted(player, "trade_pokemon")
            DebugManager.sendDebugMessage(player, "Quest completed!")
        }

        return Command.SINGLE_SUCCESS
    }

    /**
     * The caller must be a player even to toggle logging, because playerOrException runs before
     * the permission check; a console source fails before reaching the toggle.
     */
    private fun executeDebugToggleLogging(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.playerOrException
        
        // Check admin permission
        if (!context.source.hasPermission(2)) {
            return 0
        }

        // toggleDebug returns the state after flipping, and both the chat reply and the log line
        // are based on that returned value.
        val debugEnabled = DebugManager.toggleDebug()
        val status = if (debugEnabled) "§aenabled" else "§cdisabled"
        player.sendSystemMessage(Component.literal("Quest debug mode $status"))

        // Log this change
        println("[Cobblemon-Dailies] Debug mode ${if (debugEnabled) "enabled" else "disabled"} by ${player.name.string}")
        
        return Command.SINGLE_SUCCESS
    }

    /**
     * Clears only the stored quest-completion count. Tier progress and the quest currently held
     * are left alone. Online players are found first by exact name; if that fails, the server
     * profile cache is tried, which can also find players who are offline. Only an online target
     * is told about the reset.
     */
    private fun executeResetPlayer(context: CommandContext<CommandSourceStack>): Int {
        val playerName = StringArgumentType.getString(context, "player_name")
        val player = context.source.playerOrException
        
        // Check admin permission
        if (!context.source.hasPermission(2)) {
            return 0
        }

        // Online and offline targets end up at the same resetPlayerQuestCompletions call; the
        // branches differ only in how the UUID is found and in who gets notified.
        val server = context.source.server
        val playerToReset = server.playerList.getPlayerByName(playerName)
        
        if (playerToReset != null) {
            // Online player - reset their daily limit in persistent storage
            val saveData = QuestSaveData.getServerState(server)
            saveData.resetPlayerQuestCompletions(playerToReset.uuid)
            
            player.sendSystemMessage(Component.literal("§aReset daily quest limit for online player §f$playerName §7(tier progress preserved)"))
            playerToReset.sendSystemMessage(Component.literal("§6[Quest System] Your daily quest limit has been reset by an administrator."))
        } else {
            // Offline player - look them up in the profile cache
            val playerUuid = server.profileCache?.get(playerName)?.orElse(null)?.id
            if (playerUuid != null) {
                // Reset their completion count in persistent storage
                val saveData = QuestSaveData.getServerState(server)
                saveData.resetPlayerQuestCompletions(playerUuid)
                
                player.sendSystemMessage(Component.literal("§aReset daily quest limit for offline player §f$playerName §7(tier progress preserved)"))
            } else {
                // This is the only failure path after the permission check: the name matches
                // neither an online player nor a cached profile.
                player.sendSystemMessage(Component.literal("§cPlayer '$playerName' not found. Make sure the name is correct."))
                return 0
            }
        }
        
        return Command.SINGLE_SUCCESS
    }

    /**
     * Calls resetPlayerQuestState on the quest manager and resetPlayerTierProgress on the save
     * data. Unlike reset_player, it does not call resetPlayerQuestCompletions here. Targets are
     * resolved the same way as in executeResetPlayer: online by name first, then through the
     * profile cache.
     */
    private fun executeFullResetPlayer(context: CommandContext<CommandSourceStack>): Int {
        val playerName = StringArgumentType.getString(context, "player_name")
        val player = context.source.playerOrException
        val questManager = CobblemonDailies.questManager
        
        // Check admin permission
        if (!context.source.hasPermission(2)) {
            return 0
        }

        val server = context.source.server
        val playerToReset = server.playerList.getPlayerByName(playerName)
        
        if (playerToReset != null) {
            // Online player - full reset
            questManager.resetPlayerQuestState(playerToReset.uuid)
            val saveData = QuestSaveData.getServerState(server)
            saveData.resetPlayerTierProgress(playerToReset.uuid)
            
            player.sendSystemMessage(Component.literal("§cFull reset for online player §f$playerName §7(quest, tier progress, and daily limit)"))
            playerToReset.sendSystemMessage(Component.literal("§6[Quest System] Your quest progress has been fully reset by an administrator."))
        } else {
            // Offline player - look them up in the profile cache
            val playerUuid = server.profileCache?.get(playerName)?.orElse(null)?.id
            if (playerUuid != null) {
                questManager.resetPlayerQuestState(playerUuid)
                val saveData = QuestSaveData.getServerState(server)
                saveData.resetPlayerTierProgress(playerUuid)
                
                player.sendSystemMessage(Component.literal("§cFull reset for offline player §f$playerName §7(quest, tier progress, and daily limit)"))
            } else {
                // Nothing has been changed on this path, because both reset calls sit inside the
                // branches where a UUID was found.
                player.sendSystemMessage(Component.literal("§cPlayer '$playerName' not found. Make sure the name is correct."))
                return 0
            }
        }
        
        return Command.SINGLE_SUCCESS
    }

}
