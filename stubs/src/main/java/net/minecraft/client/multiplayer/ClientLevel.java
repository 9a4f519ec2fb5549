// Stand-in for Minecraft's ClientLevel: the client's view of a dimension; it sees the integrated server level's entities.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel shown) { super(shown.dimension(), shown.entityList()); }

    public Iterable<Entity> entitiesForRendering() { return entities(); }
}
