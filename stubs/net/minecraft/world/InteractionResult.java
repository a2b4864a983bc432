// Stand-in for Minecraft's InteractionResult (class_1269).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    public static final InteractionResult field_5812 = SUCCESS;
    public static final InteractionResult field_5811 = PASS;
}
