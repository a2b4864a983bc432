// Stand-in for Minecraft's net.minecraft.client.Minecraft: the one client, holding the player, font, window and open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.concurrent.Executor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();

    /** The client's player; set by the host when the first player joins. */
    public Player player;
    public final Font font = new Font();
    /** The open screen, or null. */
    public Screen screen;
    /** Set by the host. */
    public MinecraftServer singleplayerServer;
    private final Window window = new Window();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Window getWindow() {
        return window;
    }

    /** Removes the old screen; inits the new one at the window's scaled size. */
    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One thread: the task runs at once. */
    @Override
    public void execute(Runnable task) {
        // Always runs on the calling thread, while the game queues tasks from other threads.
        task.run();
    }
}
