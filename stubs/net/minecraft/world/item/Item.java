// Stand-in for Minecraft's Item: an item kind, known by its id (toString gives the id).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {
    final ResourceLocation id;

    public Item(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
