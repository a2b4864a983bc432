package host

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** What the host tests share: a run directory, its config file, and a giver NPC named Guide. */
abstract class HostTest {
    /**
     * JUnit gives each test a fresh directory, so config and saved data never carry over between
     * tests.
     */
    @TempDir
    lateinit var dir: Path

    val config: Path get() = configFile(dir)

    /** Alex (op, the client's player) and Bob join; Alex makes Guide a quest giver. "use Guide" then opens the screen. */
    val giver = arrayOf("join Alex op", "join Bob", "/cmquestnpc designate", "spawn Guide 10 64 10", "use Guide")

    /**
     * Every call starts a new Game on the same directory, so a second call is a restart.
     */
    fun fabric() = Game("fabric", dir)

    fun assertSees(out: String, vararg texts: String) = texts.forEach { assertTrue(out.contains(it), "expected \"$it\" in:\n$out") }

    fun assertNotSees(out: String, vararg texts: String) = texts.forEach { assertFalse(out.contains(it), "unexpected \"$it\" in:\n$out") }
}
