// Stand-in for the game-editor core's apply targets: what the NPC editor can apply, and the server JSON kind each reads.
package net.lorvifen.gameeditor.api.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApplyTargetRegistry {
    public record ApplyTarget(String id, String buttonLabel, String serverJsonKind) {
        public boolean hasServerJson() { return serverJsonKind != null && !serverJsonKind.isBlank(); }
    }

    private static final List<ApplyTarget> TARGETS = new CopyOnWriteArrayList<>(List.of(
            new ApplyTarget("dialogue", "Dialogue", "dialogue_set"),
            new ApplyTarget("shop", "Shop", "npc_shop"),
            new ApplyTarget("teleporter", "Teleporter", "teleporter_set"),
            new ApplyTarget("quest", "Quest", "quest"),
            new ApplyTarget("visibility", "Visibility", "")));

    public static void register(ApplyTarget target) { TARGETS.add(target); }
    public static List<ApplyTarget> all() { return List.copyOf(TARGETS); }

    private ApplyTargetRegistry() {}
}
