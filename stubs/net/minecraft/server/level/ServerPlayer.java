// Stand-in for Minecraft's ServerPlayer: a joined player on the server: chat, permissions, menus, connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    private final int permissionLevel;
    private int containerCounter;

    /** A player in the server's overworld; permissionLevel 2 or more is an op. */
    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel) {
        super(server.overworld(), profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    /** Prints "[name] text". */
    public void sendSystemMessage(Component message) {
        System.out.println("[" + getName().getString() + "] " + message.getString());
    }

    /** Prints "[name] text" (the action bar is a chat line here). */
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message);
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    /**
     * Closes any open menu, builds the provider's menu with a new container id and keeps it as containerMenu;
     * if this is the client's player, opens the screen registered for the menu's type.
     */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        Player clientPlayer = Minecraft.getInstance().player;
        if (clientPlayer != null && clientPlayer.getUUID().equals(getUUID())) {
            // The screen opens straight on the host's client here; Minecraft's server sends the
            // client an open-screen packet instead.
            MenuScreens.create(menu, getInventory(), provider.getDisplayName());
        }
        return OptionalInt.of(containerCounter);
    }

    /** Tells the open menu it was removed, and forgets it. */
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        if (menu != null) {
            containerMenu = null;
            menu.removed(this);
        }
    }
}
