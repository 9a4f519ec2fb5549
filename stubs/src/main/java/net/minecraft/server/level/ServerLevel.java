// Stand-in for Minecraft's ServerLevel: a level of the integrated server, with the overworld clock.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public Iterable<Entity> getAllEntities() { return entities(); }
    public java.util.List<Entity> entityList() { return entities(); }
    public long getOverworldClockTime() { return server.getClockTime(); }
}
