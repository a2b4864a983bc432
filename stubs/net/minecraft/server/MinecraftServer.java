// Stand-in for Minecraft's MinecraftServer: one overworld, the player list, the profile cache and the command dispatcher;
// tasks run at once; stop() writes the dirty saved data.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/**
 * Runs each task at once on the calling thread; Minecraft's server queues tasks from other threads
 * for its own thread.
 */
public class MinecraftServer implements Executor {
    private final Path worldDir;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();

    /** Saved data goes to <worldDir>/data, the profile cache to <worldDir>/usercache.json. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDir.resolve("data")));
        this.profileCache = new GameProfileCache(worldDir.resolve("usercache.json"));
        this.playerList = new PlayerList(this);
    }

    /** One thread: the task runs at once. */
    @Override
    public void execute(Runnable task) {
        task.run();
    }

    public Path getWorldPath() {
        return worldDir;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    /** Writes every dirty saved data of every level. */
    public void stop() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
    }
}
