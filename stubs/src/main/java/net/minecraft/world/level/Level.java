// Stand-in for Minecraft's Level: a dimension and the entities in it.
package net.minecraft.world.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.parse("minecraft:overworld"));
    private final ResourceKey<Level> dimension;
    private final List<Entity> entities;

    protected Level(ResourceKey<Level> dimension, List<Entity> entities) {
        this.dimension = dimension;
        this.entities = entities;
    }

    protected Level(ResourceKey<Level> dimension) { this(dimension, new CopyOnWriteArrayList<>()); }

    public ResourceKey<Level> dimension() { return dimension; }
    protected List<Entity> entities() { return entities; }

    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id) return entity;
        return null;
    }

    /**
     * Returns nothing here, where Minecraft's returns whether the entity was added.
     */
    public void addFreshEntity(Entity entity) { entity.setLevel(this); entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }
}
