// Stand-in for Minecraft's Container (class_1263): numbered item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    boolean stillValid(Player player);

    void clearContent();

    default ItemStack method_5438(int slot) {
        return getItem(slot);
    }

    default void method_5447(int slot, ItemStack stack) {
        setItem(slot, stack);
    }

    default boolean method_5443(Player player) {
        return stillValid(player);
    }

    default void method_5448() {
        clearContent();
    }
}
