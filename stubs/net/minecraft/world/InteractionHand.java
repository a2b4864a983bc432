// Stand-in for Minecraft's InteractionHand (class_1268).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND;

    public static final InteractionHand field_5808 = MAIN_HAND;
}
