// Stand-in for Minecraft's BuiltInRegistries: the item registry (a plain list of vanilla items) and the menu registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /**
     * Only these items exist here, whereas Minecraft's item registry holds every vanilla item. Any
     * other vanilla id gives air in this stub.
     */
    private static final String[] VANILLA_ITEMS = {
        "air", "stone", "cobblestone", "dirt", "sand", "gravel", "oak_log", "oak_planks", "stick", "torch",
        "chest", "ender_chest", "crafting_table", "furnace", "coal", "charcoal", "iron_ingot", "gold_ingot",
        "copper_ingot", "netherite_ingot", "netherite_scrap", "iron_nugget", "gold_nugget", "diamond", "emerald",
        "lapis_lazuli", "redstone", "quartz", "amethyst_shard", "iron_block", "gold_block", "diamond_block",
        "emerald_block", "netherite_block", "experience_bottle", "apple", "golden_apple", "enchanted_golden_apple",
        "golden_carrot", "bread", "cooked_beef", "cake", "ender_pearl", "ender_eye", "blaze_rod", "ghast_tear",
        "nether_star", "totem_of_undying", "name_tag", "saddle", "book", "enchanted_book", "paper", "string",
        "leather", "feather", "bone", "slime_ball", "gunpowder", "glowstone_dust", "shulker_shell",
        "heart_of_the_sea", "trident", "elytra", "bow", "arrow", "iron_sword", "diamond_sword", "diamond_pickaxe",
        "honey_bottle", "music_disc_cat"
    };

    private static final ResourceKey<Registry<Registry<?>>> ROOT =
        ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root"));

    /** Every built-in registry, by its key's location (minecraft:item, minecraft:menu). */
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(ROOT, null);
    public static final Registry<Item> ITEM;
    public static final Registry<MenuType<?>> MENU = new Registry<>(Registries.MENU, null);

    static {
        Item air = new Item(ResourceLocation.withDefaultNamespace("air"));
        ITEM = new Registry<>(Registries.ITEM, air);
        for (String path : VANILLA_ITEMS) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
            Registry.register(ITEM, id, path.equals("air") ? air : new Item(id));
        }
        Registry.register(REGISTRY, Registries.ITEM.location(), ITEM);
        Registry.register(REGISTRY, Registries.MENU.location(), MENU);
    }

    private BuiltInRegistries() {
    }
}
