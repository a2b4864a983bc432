// Stand-in for Minecraft's ItemStack: an item and a count (max 64 per stack); saved as {id, count}.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class ItemStack {
    private static final ResourceLocation AIR = ResourceLocation.withDefaultNamespace("air");
    public static final ItemStack EMPTY = new ItemStack(BuiltInRegistries.ITEM.get(AIR), 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? BuiltInRegistries.ITEM.get(AIR) : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    /** EMPTY never changes. */
    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item.id.equals(AIR) || count <= 0;
    }

    public int getMaxStackSize() {
        // Always 64 here; in Minecraft it depends on the item, e.g. 16 or 1.
        return 64;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    /** Takes up to amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        if (taken <= 0) {
            return EMPTY;
        }
        ItemStack part = new ItemStack(item, taken);
        shrink(taken);
        return part;
    }

    /** Same item kind (stacks here have no components, so this is also the merge check). */
    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (!isEmpty()) {
            tag.putString("id", item.toString());
            tag.putInt("count", count);
        }
        return tag;
    }

    /** An empty tag, a bad or unknown id gives EMPTY; a missing count is 1. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) {
            return EMPTY;
        }
        ResourceLocation id;
        try {
            id = ResourceLocation.parse(tag.getString("id"));
        } catch (IllegalArgumentException e) {
            return EMPTY;
        }
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            return EMPTY;
        }
        int count = tag.contains("count") ? tag.getInt("count") : 1;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
        return stack.isEmpty() ? EMPTY : stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
