// Stand-in for Minecraft's HolderLookup: only its Provider (the registries handed to saving and loading) is used here.
package net.minecraft.core;

public interface HolderLookup<T> {
    /**
     * Provider is empty here, whereas Minecraft's Provider looks up registries by key.
     */
    interface Provider {
    }
}
