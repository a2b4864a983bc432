// Host example: plays the loader (Fabric or NeoForge) and the game around the mod, one server and
// one client in this process, driven by lines of text (see README). Not part of the mod jar.
package host

import com.cobblemon.dailies.neoforge.CobblemonDailiesNeoForge
import com.cobblemon.dailies.neoforge.NeoForgeClientSetup
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.trade.PlayerTradeParticipant
import com.google.gson.JsonParser
import com.mojang.authlib.GameProfile
import com.mojang.brigadier.exceptions.CommandSyntaxException
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.client.DeltaTracker
import net.minecraft.client.KeyMapping
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.EditBox
import net.minecraft.commands.CommandBuildContext
import net.minecraft.commands.Commands
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.network.ServerGamePacketListenerImpl
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.level.Level
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent
import net.neoforged.fml.loading.FMLPaths
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent
import net.neoforged.neoforge.client.event.RenderGuiEvent
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.RegisterCommandsEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
import net.neoforged.neoforge.event.server.ServerStartedEvent
import net.neoforged.neoforge.event.tick.PlayerTickEvent
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import thedarkcolour.kotlinforforge.neoforge.KotlinModLoadingContext
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.UUID

/** One run of the game on [runDir] under [loader] ("fabric" or "neoforge"). */
class Host(private val loader: String, private val runDir: Path) {
    private val server: MinecraftServer
    private val minecraft = Minecraft.getInstance()
    private var clientLevel: Level? = null
    private val delta = DeltaTracker.ONE

    private companion object {
        /** About as many vanilla HUD layers (hotbar, health, chat and the rest) as NeoForge renders one by one each frame. */
        const val HUD_LAYERS = 25
    }

    /**
     * Runs the loader's startup before the server exists, then builds the server and fires command
     * registration and server-started. An unknown loader throws before any server is built.
     */
    init {
        // The config folder exists before any entrypoint or mod constructor runs.
        Files.createDirectories(runDir.resolve("config"))
        when (loader) {
            "fabric" -> startFabric()
            "neoforge" -> startNeoForge()
            else -> throw IllegalArgumentException("loader must be fabric or neoforge, not $loader")
        }
        server = MinecraftServer(runDir.resolve("world"))
        // Links the client singleton to this server, the one all later verbs act on.
        minecraft.singleplayerServer = server
        val dispatcher = server.commands.dispatcher
        if (loader == "fabric") {
            // Each Fabric command callback gets the live dispatcher with the ALL selection. Then
            // every SERVER_STARTED listener runs, so commands are in place before anything reacts
            // to the start.
            CommandRegistrationCallback.EVENT.listeners.forEach {
                it.register(dispatcher, CommandBuildContext(), Commands.CommandSelection.ALL)
            }
            ServerLifecycleEvents.SERVER_STARTED.listeners.forEach { it.onServerStarted(server) }
        } else {
            // NeoForge gets the same two steps in the same order, as events on the game bus.
            NeoForge.EVENT_BUS.post(RegisterCommandsEvent(dispatcher, Commands.CommandSelection.ALL, CommandBuildContext()))
            NeoForge.EVENT_BUS.post(ServerStartedEvent(server))
        }
    }

    /** Fabric: calls the entrypoints that fabric.mod.json names, main first. */
    private fun startFabric() {
        // The game directory is set before any entrypoint is created, so paths the mod asks the
        // loader for fall under runDir.
        FabricLoader.getInstance().setGameDir(runDir)
        // Reads fabric.mod.json from the classpath. If the resource is missing, `!!` throws and
        // the host never starts.
        val json = Host::class.java.getResourceAsStream("/fabric.mod.json")!!.reader().use { JsonParser.parseReader(it) }
        val entrypoints = json.asJsonObject.getAsJsonObject("entrypoints")
        // Each entrypoint class is built by reflection through its no-argument constructor.
        fun create(name: String) = Class.forName(name).getDeclaredConstructor().newInstance()
        // Every main entrypoint runs before any client entrypoint.
        entrypoints.getAsJsonArray("main").forEach { (create(it.asString) as ModInitializer).onInitialize() }
        entrypoints.getAsJsonArray("client").forEach { (create(it.asString) as ClientModInitializer).onInitializeClient() }
    }

    /** NeoForge: constructs the @Mod class, registers the client subscriber and posts the mod-bus events. */
    private fun startNeoForge() {
        // Paths are loaded before the mod is constructed, so its config directory resolves under
        // runDir.
        FMLPaths.loadAbsolutePaths(runDir)
        CobblemonDailiesNeoForge()
        val modBus = KotlinModLoadingContext.get().getKEventBus()
        // The client subscriber is registered before the events are posted, so it receives all
        // five.
        modBus.register(NeoForgeClientSetup)
        // Posting order: common setup, payload handlers, client setup, key mappings, then menu
        // screens.
        modBus.post(FMLCommonSetupEvent())
        modBus.post(RegisterPayloadHandlersEvent())
        modBus.post(FMLClientSetupEvent())
        modBus.post(RegisterKeyMappingsEvent())
        modBus.post(RegisterMenuScreensEvent())
    }

    /**
     * Joined players keyed by name, in join order, so me() can fall back to the first one who
     * joined.
     */
    private val players = LinkedHashMap<String, ServerPlayer>()
    /**
     * Set only while an "as" line runs, and restored afterwards.
     */
    private var current: ServerPlayer? = null
    /**
     * Becomes false only through quit(). After that, run() keeps returning false.
     */
    private var running = true

    val isRunning get() = running

    /** Runs one line; returns false once the server has stopped. */
    fun run(line: String): Boolean {
        val text = line.trim()
        // Blank lines and "#" comment lines do nothing.
        if (text.isEmpty() || text.startsWith("#")) return running
        try {
            // Example: "as Bob /cmquest list" gives name "Bob" and rest "/cmquest list". Plain "as
            // Bob" leaves rest empty, so nothing runs. The finally restores the previous player
            // even if rest throws, so nested "as" lines unwind correctly. An unknown name throws
            // in player() and is caught below.
            if (text.startsWith("as ")) {
                val (name, rest) = text.removePrefix("as ").trim().split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                val saved = current
                current = player(name)
                try { run(rest) } finally { current = saved }
                return running
            }
            if (text.startsWith("/")) {
                // The text after the slash runs as a command from me().
                command(text.substring(1))
                return running
            }
            // A verb given too few arguments throws IndexOutOfBounds, which the catch turns into
            // an error line. "leave" with an unknown name does nothing.
            val args = text.split(Regex("\\s+"))
            // capture builds a Pokémon from species, primary type and an optional secondary type.
            // exp always uses an electric pikachu. battle treats the name "wild" as a plain actor.
            // type takes everything after the widget number, spaces included. click and type count
            // widgets from 1. scroll negates its argument before passing it on.
            when (args[0]) {
                "join" -> join(args[1], args.getOrNull(2) == "op")
                "leave" -> players.remove(args[1])?.let { server.playerList.removePlayer(it) }
                "spawn" -> spawn(args[1], args[2].toDouble(), args[3].toDouble(), args[4].toDouble())
                "use" -> use(args[1])
                "capture" -> CobblemonEvents.POKEMON_CAPTURED.emit(
                    PokemonCapturedEvent(pokemon(args[1], args[2], args.getOrNull(3)), me())
                )
                "exp" -> CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.emit(
                    ExperienceGainedEvent.Post(pokemon("pikachu", "electric", null), args[1].toInt())
                )
                "battle" -> CobblemonEvents.BATTLE_VICTORY.emit(BattleVictoryEvent(listOf(actor(args[1])), listOf(actor(args[2]))))
                "trade" -> CobblemonEvents.TRADE_EVENT_POST.emit(
                    TradeEvent.Post(PlayerTradeParticipant(player(args[1])), PlayerTradeParticipant(player(args[2])))
                )
                "key" -> key(args[1])
                "hud" -> hud()
                "screen" -> screen()
                "click" -> (widget(args[1]) as Button).onPress()
                "type" -> (widget(args[1]) as EditBox).setValue(text.split(Regex("\\s+"), limit = 3).getOrElse(2) { "" })
                "slot" -> me().containerMenu!!.clicked(args[1].toInt(), 0, ClickType.QUICK_MOVE, me())
                "pickup" -> me().containerMenu!!.clicked(args[1].toInt(), 0, ClickType.PICKUP, me())
                "scroll" -> minecraft.screen!!.mouseScrolled(0.0, 0.0, 0.0, -args[1].toDouble())
                "close" -> close()
                "quit" -> quit()
                else -> println("unknown verb: ${args[0]}")
            }
        } catch (e: Exception) {
            // Any failure prints as one line and leaves running unchanged, so the next line is
            // still read.
            println("error: ${e.javaClass.simpleName}: ${e.message}")
        }
        return running
    }

    /**
     * Picks the "as" player if set, else the first player who joined, else throws.
     */
    private fun me(): ServerPlayer = current ?: players.values.firstOrNull() ?: throw IllegalStateException("no player has joined")

    private fun player(name: String): ServerPlayer = players[name] ?: throw IllegalArgumentException("no player $name")

    private fun join(name: String, op: Boolean) {
        // A name-derived UUID, so the same name gets the same id in every run.
        val profile = GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray()), name)
        // Passing "op" gives permission level 2; otherwise the level is 0.
        val player = ServerPlayer(server, profile, if (op) 2 else 0)
        players[name] = player
        server.playerList.addPlayer(player)
        // Only the first player to join becomes the client's player. Later joins exist on the
        // server only.
        if (minecraft.player == null) {
            val level = Level(true)
            clientLevel = level
            minecraft.player = Player(level, profile.id, name)
        }
        if (loader == "fabric") {
            // Fabric join listeners get a fresh packet listener for the player and a null sender.
            val handler = ServerGamePacketListenerImpl(player)
            ServerPlayConnectionEvents.JOIN.listeners.forEach { it.onPlayReady(handler, null, server) }
        } else {
            NeoForge.EVENT_BUS.post(PlayerEvent.PlayerLoggedInEvent(player))
        }
    }

    private fun spawn(name: String, x: Double, y: Double, z: Double) {
        val entity = Entity(EntityType.VILLAGER, server.overworld())
        // Derived from the name the same way use() derives it, which is how use() finds the entity
        // again.
        entity.setUUID(UUID.nameUUIDFromBytes("Entity:$name".toByteArray()))
        entity.setCustomName(Component.literal(name))
        entity.setPos(x, y, z)
        server.overworld().addFreshEntity(entity)
    }

    /** The player right-clicks the entity with the main hand, on the server side. */
    private fun use(name: String) {
        val entity = server.overworld().getEntity(UUID.nameUUIDFromBytes("Entity:$name".toByteArray()))
            ?: throw IllegalArgumentException("no entity $name")
        val player = me()
        if (loader == "fabric") {
            // Listeners are called in order, and the first result other than PASS stops the loop.
            // If the first listener returns SUCCESS, no later listener sees the click.
            for (listener in UseEntityCallback.EVENT.listeners) {
                if (listener.interact(player, player.level(), InteractionHand.MAIN_HAND, entity, null) != InteractionResult.PASS) break
            }
        } else {
            NeoForge.EVENT_BUS.post(PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, entity))
        }
    }

    private fun command(line: String) {
        val player = me()
        try {
            // Runs with the player's own command source, so permission checks use that player's
            // level.
            server.commands.dispatcher.execute(line, player.createCommandSourceStack())
        } catch (e: CommandSyntaxException) {
            // A syntax error goes to the player as a chat message. Other exceptions reach run()'s
            // catch instead.
            player.sendSystemMessage(Component.literal(e.message ?: "Unknown command"))
        }
    }

    private fun pokemon(species: String, type: String, type2: String?): Pokemon =
        Pokemon(Species(species, ElementalType(type), type2?.let { ElementalType(it) }), me())

    private fun actor(name: String): BattleActor = if (name == "wild") BattleActor() else PlayerBattleActor(player(name))

    /** Presses the (letter) key and runs one client tick. */
    private fun key(name: String) {
        // Only the first letter counts, so "key k" and "key kite" press the same key.
        KeyMapping.click(name.uppercase()[0].code) // GLFW codes of letter keys are their ASCII codes
        if (loader == "fabric") {
            ClientTickEvents.END_CLIENT_TICK.listeners.forEach { it.onEndTick(minecraft) }
        } else {
            // Needs a joined client player; otherwise the `!!` throws.
            NeoForge.EVENT_BUS.post(PlayerTickEvent.Post(minecraft.player!!))
        }
    }

    private fun hud() {
        // A new GuiGraphics per call, so the printout holds only this frame's drawing.
        val graphics = GuiGraphics()
        if (loader == "fabric") {
            HudRenderCallback.EVENT.listeners.forEach { it.onHudRender(graphics, delta) }
        } else {
            // One frame: each of the HUD's layers in turn, then the whole HUD
            repeat(HUD_LAYERS) { NeoForge.EVENT_BUS.post(RenderGuiLayerEvent.Post(graphics, delta)) }
            // Posted once, after all the per-layer posts.
            NeoForge.EVENT_BUS.post(RenderGuiEvent.Post(graphics, delta))
        }
        print(graphics, "hud")
    }

    private fun screen() {
        // With no screen open, prints "(no screen)" and stops.
        val screen = minecraft.screen ?: return println("(no screen)")
        val graphics = GuiGraphics()
        // Renders with the mouse at 0,0 and a partial tick of 0.
        screen.render(graphics, 0, 0, 0f)
        print(graphics, screen.javaClass.simpleName)
        // Numbers are 1-based positions in children(), the same numbering click and type use.
        // Widgets that are neither Button nor EditBox print nothing but still take a number. For
        // children [Button, label, EditBox], the output shows #1 and #3.
        screen.children().forEachIndexed { i, widget ->
            when (widget) {
                is Button -> println("  #${i + 1} [${widget.message.string}]${if (widget.active) "" else " (inactive)"}")
                is EditBox -> println("  #${i + 1} <${widget.value}>")
            }
        }
    }

    private fun print(graphics: GuiGraphics, title: String) {
        println("--- $title ---")
        // Each drawn line is indented two spaces, which is what tests filter on.
        graphics.lines.forEach { println("  $it") }
    }

    /**
     * Throws if no screen is open, or if the number is 0 or beyond the last child.
     */
    private fun widget(number: String) = minecraft.screen!!.children()[number.toInt() - 1]

    /** Closes the open screen (a container screen closes its menu too), else the open menu. */
    private fun close() {
        // onClose returns Unit, so the elvis runs only when no screen is open.
        minecraft.screen?.onClose() ?: me().closeContainer()
    }

    private fun quit() {
        // The server is stopped before running turns false.
        server.stop()
        running = false
    }
}

/** Reads verbs from standard input. Arguments: loader (fabric or neoforge), run directory. */
fun main(args: Array<String>) {
    // Defaults to fabric and run/fabric when arguments are missing.
    val host = Host(args.getOrElse(0) { "fabric" }, Paths.get(args.getOrElse(1) { "run/fabric" }).toAbsolutePath())
    while (host.isRunning) {
        // End of input ends the loop, even without a quit line.
        val line = readLine() ?: break
        host.run(line)
    }
    // Input that ended without "quit" still stops the server.
    if (host.isRunning) host.run("quit")
}
