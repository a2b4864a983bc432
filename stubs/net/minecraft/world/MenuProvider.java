// Stand-in for Minecraft's MenuProvider (class_3908): makes the menu a player opens, and names it.
// Implementers override one of getDisplayName()/method_5476(); each default calls the other.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuProvider {
    AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);

    default Component getDisplayName() {
        return method_5476();
    }

    default Component method_5476() {
        return getDisplayName();
    }
}
