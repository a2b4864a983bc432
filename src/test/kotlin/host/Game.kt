package host

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.URLClassLoader
import java.nio.file.Files
import java.nio.file.Path

/**
 * Runs the host example (Host.kt) in a class loader of its own, so every start is a fresh game, as
 * a new process would be, and a second Game on the same directory is a restart. Lines go through
 * Host.run; what the players see (chat, screens, HUD) comes back as text.
 */
class Game(loader: String, dir: Path) {
    /**
     * The parent is the platform loader, not the test's, so the host and mod classes, with their
     * objects and statics, load anew for each Game.
     */
    private val classLoader = URLClassLoader(
        System.getProperty("java.class.path").split(File.pathSeparator).map { File(it).toURI().toURL() }.toTypedArray(),
        ClassLoader.getPlatformClassLoader()
    )
    private val hostClass = classLoader.loadClass("host.Host")
    private val host: Any
    /**
     * Called by reflection, since the host's classes come from another loader than the test's.
     */
    private val runLine = hostClass.getMethod("run", String::class.java)

    /** What the start printed. */
    val started: String

    init {
        var made: Any? = null
        // The constructor runs inside the capture lambda, hence the var and the !! after it.
        started = capture { made = hostClass.getConstructor(String::class.java, Path::class.java).newInstance(loader, dir) }
        host = made!!
    }

    fun run(vararg lines: String): String = capture { lines.forEach { runLine.invoke(host, it) } }

    private fun capture(block: () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        // System.out is process-wide: it is swapped only for the block and restored in finally,
        // even when the block throws.
        System.setOut(PrintStream(buffer, true, "UTF-8"))
        try {
            block()
        } finally {
            System.setOut(out)
        }
        // Strips Minecraft formatting codes (the section sign and the character after it), so
        // assertions match plain text.
        return buffer.toString("UTF-8").replace(Regex("§."), "")
    }
}

/** The config file a Game on [dir] reads. */
fun configFile(dir: Path): Path = dir.resolve("config/cobblemon_dailies/quest_rewards.json")

/** Starts a Game once to write the default config, changes it with [edit], and starts again on it. */
fun gameWithConfig(dir: Path, edit: (JsonObject) -> Unit): Game {
    // The first start writes the default config; "quit" ends that game.
    Game("fabric", dir).run("quit")
    val json = JsonParser.parseString(Files.readString(configFile(dir))).asJsonObject
    edit(json)
    // Written compact by Gson, without spaces after colons; QuestTest relies on that when it edits
    // the file as text.
    Files.writeString(configFile(dir), json.toString())
    return Game("fabric", dir)
}
