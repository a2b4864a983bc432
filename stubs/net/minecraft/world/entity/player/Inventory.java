// Stand-in for Minecraft's Inventory: a player's 36 slots (0-8 hotbar, 9-35 main).
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    /**
     * No armour or offhand slots, unlike Minecraft's.
     */
    public static final int SIZE = 36;

    /** The owner. */
    public final Player player;

    public Inventory(Player player) {
        super(SIZE);
        this.player = player;
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player;
    }
}
