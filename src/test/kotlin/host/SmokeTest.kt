package host

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class SmokeTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `a giver opens the selection screen`() {
        val game = Game("fabric", dir)
        val out = game.run("join Alex op", "/cmquestnpc designate", "spawn Guide 10 64 10", "use Guide", "use Guide", "screen")
        assertTrue(out.contains("This NPC is now a daily quest giver!"), out)
        assertTrue(out.contains("Catch Pokemon"), out)
    }
}
