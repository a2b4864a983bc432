// Stand-in for Fabric Loader's FabricLoader: game and config folders and the physical side (always the client here).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import net.fabricmc.api.EnvType;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("").toAbsolutePath();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Called by the host (the loader's part): the run directory. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /**
     * Fixed to CLIENT, where the real loader reports the running side.
     */
    public EnvType getEnvironmentType() {
        return EnvType.CLIENT;
    }
}
