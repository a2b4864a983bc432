// Stand-in for NeoForge FML's FMLPaths: the game folder and its config folder, set by the host.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Called by the host (the loader's part) with the run directory. */
    public static void loadAbsolutePaths(Path gameDir) {
        Path root = gameDir.toAbsolutePath().normalize();
        for (FMLPaths path : values()) {
            // This stub does not create the folder; FML creates missing directories such as
            // config.
            path.absolute = path.relative.isEmpty() ? root : root.resolve(path.relative);
        }
    }

    public Path get() {
        if (absolute == null) {
            throw new IllegalStateException("FMLPaths.loadAbsolutePaths has not been called");
        }
        return absolute;
    }
}
