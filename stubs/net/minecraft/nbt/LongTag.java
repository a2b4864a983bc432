// Stand-in for Minecraft's LongTag: one long value.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public Long getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }
}
