// Stand-in for the game-editor core's apply bindings: the sources the core has applied to each NPC.
package net.lorvifen.gameeditor.api;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public final class ApplyBindingStateRegistry {
    public record State(boolean applied, String sourceKind, String sourcePath) {}

    private static final Map<Integer, List<State>> STATES = new ConcurrentHashMap<>();

    public static void bind(int entityId, State state) { STATES.computeIfAbsent(entityId, id -> new CopyOnWriteArrayList<>()).add(state); }
    public static void clear() { STATES.clear(); }
    public static List<State> snapshot(ServerPlayer viewer, int entityId) { return List.copyOf(STATES.getOrDefault(entityId, List.of())); }

    private ApplyBindingStateRegistry() {}
}
