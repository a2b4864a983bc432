// Stand-in for Minecraft's FeatureFlagSet: the features a registered thing needs (only the vanilla set here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private final String name;

    FeatureFlagSet(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "FeatureFlagSet[" + name + "]";
    }
}
