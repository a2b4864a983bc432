// Stand-in for Minecraft's Inventory (class_1661): a player's 36 slots (0-8 hotbar, 9-35 main).
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public static final int SIZE = 36;

    /** The owner, under both names (one final reference). */
    public final Player player;
    public final Player field_7546;

    public Inventory(Player player) {
        super(SIZE);
        this.player = player;
        this.field_7546 = player;
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player;
    }
}
