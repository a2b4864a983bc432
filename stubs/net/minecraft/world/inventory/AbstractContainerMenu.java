// Stand-in for Minecraft's AbstractContainerMenu: slots over containers; shift-click moves stacks between them,
// a plain click takes a stack onto the cursor or puts the cursor's stack into an empty slot.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** The menu's slots. */
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    /** The stack on the cursor. */
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    /** The slot gets the next menu index. */
    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public abstract boolean stillValid(Player player);

    /** Moves the stack in slotIndex elsewhere; returns what was there, or EMPTY when nothing moved. */
    public abstract ItemStack quickMoveStack(Player player, int slotIndex);

    /**
     * PICKUP takes the slot's stack onto the cursor, or puts the cursor's stack into the slot if it is
     * empty and takes it; QUICK_MOVE repeats quickMoveStack while it moves the same item; other click types do nothing.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        // The button is ignored, and a cursor stack over a filled slot does nothing; Minecraft
        // splits on right click and merges or swaps.
        if (clickType == ClickType.PICKUP) {
            if (carried.isEmpty()) {
                carried = slot.getItem();
                slot.set(ItemStack.EMPTY);
            } else if (!slot.hasItem() && slot.mayPlace(carried)) {
                slot.set(carried);
                carried = ItemStack.EMPTY;
            }
            return;
        }
        if (clickType != ClickType.QUICK_MOVE) {
            return;
        }
        ItemStack moved = quickMoveStack(player, slotId);
        while (!moved.isEmpty() && slot.hasItem() && ItemStack.isSameItem(slot.getItem(), moved)) {
            moved = quickMoveStack(player, slotId);
        }
    }

    /** The menu was closed; the cursor's stack goes back into the player's inventory. */
    public void removed(Player player) {
        Inventory inventory = player.getInventory();
        // With no empty slot the stack stays on the cursor; Minecraft drops it.
        for (int i = 0; i < inventory.getContainerSize() && !carried.isEmpty(); i++) {
            if (inventory.getItem(i).isEmpty()) {
                inventory.setItem(i, carried);
                carried = ItemStack.EMPTY;
            }
        }
    }

    /**
     * Puts stack into slots [start, end) (from the end when reverse): first onto stacks of
     * the same item up to their max size, then into empty slots. Shrinks stack; true if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            ItemStack there = slot.getItem();
            if (!there.isEmpty() && ItemStack.isSameItem(stack, there)) {
                int room = slot.getMaxStackSize(there) - there.getCount();
                int amount = Math.min(room, stack.getCount());
                if (amount > 0) {
                    there.grow(amount);
                    stack.shrink(amount);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                moved = true;
            }
        }
        return moved;
    }
}
