package host

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText

/** What the job tests share: a run directory, its config file, and a giver NPC named Guide. */
abstract class Jobs {
    @TempDir
    lateinit var dir: Path

    val config: Path get() = dir.resolve("config/cobblemon_dailies/quest_rewards.json")

    /** Alex (op, the client's player) and Bob join; Alex makes Guide a quest giver. "use Guide" then opens the screen. */
    val giver = arrayOf("join Alex op", "join Bob", "/cmquestnpc designate", "spawn Guide 10 64 10", "use Guide")

    fun fabric() = Game("fabric", dir)

    /** Writes the default config by a first start, then changes it. */
    fun editConfig(change: (JsonObject) -> Unit) {
        fabric().run("quit")
        val json = JsonParser.parseString(config.readText()).asJsonObject
        change(json)
        config.writeText(json.toString())
    }

    fun assertSees(out: String, vararg texts: String) = texts.forEach { assertTrue(out.contains(it), "expected \"$it\" in:\n$out") }

    fun assertNotSees(out: String, vararg texts: String) = texts.forEach { assertFalse(out.contains(it), "unexpected \"$it\" in:\n$out") }
}
