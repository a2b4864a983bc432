// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the frame's tick delta.
package net.minecraft.client;

/**
 * One fixed delta; Minecraft's DeltaTracker is an interface.
 */
public class DeltaTracker {
    public static final DeltaTracker ZERO = new DeltaTracker(0.0F);
    public static final DeltaTracker ONE = new DeltaTracker(1.0F);

    private final float realtimeDeltaTicks;

    public DeltaTracker(float realtimeDeltaTicks) {
        this.realtimeDeltaTicks = realtimeDeltaTicks;
    }

    public float getRealtimeDeltaTicks() {
        return realtimeDeltaTicks;
    }
}
