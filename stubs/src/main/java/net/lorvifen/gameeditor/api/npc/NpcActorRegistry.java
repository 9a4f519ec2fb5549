// Stand-in for the game-editor core's NPC registry: the entities the core made NPCs.
package net.lorvifen.gameeditor.api.npc;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

public final class NpcActorRegistry {
    private static final Set<Entity> NPCS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Entity, Boolean>()));

    public static void register(Entity entity) { NPCS.add(entity); }
    public static boolean isNpc(Entity entity) { return NPCS.contains(entity); }

    private NpcActorRegistry() {}
}
