/*
 * Keeps a shared, insertion-ordered table of named providers and gathers the source references
 * they return for one living entity. Registering again under an existing id replaces that provider
 * but keeps its original position; collect calls providers in table order.
 */
package net.lorvifen.mapicon.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.lorvifen.mapicon.MapIconIntegration;
import net.lorvifen.mapicon.model.SourceRef;
import net.minecraft.world.entity.LivingEntity;

public final class MapIconSourceRegistry {
    private static final Map<String, Provider> PROVIDERS = new LinkedHashMap<>();

    public static synchronized void register(String id, Provider provider) {
        if (id == null || id.isBlank() || provider == null) throw new IllegalArgumentException("Invalid map icon provider");
        PROVIDERS.put(id, provider);
    }

    public static List<SourceRef> collect(LivingEntity npc) {
        List<Provider> snapshot;
        // Copying under the lock lets providers run unlocked and call register mid-collection
        // without disturbing iteration.
        synchronized (MapIconSourceRegistry.class) { snapshot = List.copyOf(PROVIDERS.values()); }
        List<SourceRef> out = new ArrayList<>();
        for (Provider provider : snapshot) try {
            var refs = provider.sources(npc);
            // Null lists and null entries are skipped, and each provider adds at most 32
            // references: 40 non-null refs yield 32. A thrown RuntimeException is logged, and
            // later providers still run.
            if (refs != null) refs.stream().filter(Objects::nonNull).limit(32).forEach(out::add);
        } catch (RuntimeException error) { MapIconIntegration.LOG.warn("Map icon provider failed", error); }
        return out;
    }

    private MapIconSourceRegistry() {}

    @FunctionalInterface public interface Provider { List<SourceRef> sources(LivingEntity npc); }
}
