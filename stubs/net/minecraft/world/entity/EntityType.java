// Stand-in for Minecraft's EntityType: an entity kind with its description id.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = new EntityType<>("player");
    public static final EntityType<Entity> VILLAGER = new EntityType<>("villager");
    public static final EntityType<Entity> WANDERING_TRADER = new EntityType<>("wandering_trader");
    public static final EntityType<Entity> ARMOR_STAND = new EntityType<>("armor_stand");

    private final String path;

    private EntityType(String path) {
        this.path = path;
    }

    /** e.g. "entity.minecraft.villager". */
    public String getDescriptionId() {
        return "entity.minecraft." + path;
    }

    @Override
    public String toString() {
        return "minecraft:" + path;
    }
}
