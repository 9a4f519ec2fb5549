// Stand-in for Minecraft's Entity: id, UUID, level, position, name and the persistent data a loader keeps on it.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid;
    private final CompoundTag persistentData = new CompoundTag();
    private Level level;
    private Component name;
    private double x, y, z;
    private boolean removed;

    public Entity(Level level, UUID uuid, Component name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    /**
     * Gives the name it was built with; Minecraft's also adds team colours and a hover event.
     */
    public Component getDisplayName() { return name; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    /**
     * Only stores the coordinates, where Minecraft's also moves the bounding box.
     */
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public boolean isAlive() { return !removed; }
    public void discard() { removed = true; if (level != null) level.removeEntity(this); }
    public double distanceToSqr(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
    public CompoundTag getPersistentData() { return persistentData; }
}
