// Stand-in for Fabric API's ResourceLoader: the reload listeners of each pack type, by id.
package net.fabricmc.fabric.api.resource.v1;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);
    private final Map<Identifier, ResourceManagerReloadListener> listeners = new LinkedHashMap<>();

    public static synchronized ResourceLoader get(PackType type) { return LOADERS.computeIfAbsent(type, t -> new ResourceLoader()); }

    /**
     * This stub only stores the listener; Fabric API runs registered listeners on each resource
     * reload.
     */
    public void registerReloadListener(Identifier id, ResourceManagerReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) throw new IllegalStateException("Reload listener " + id + " is already registered");
    }

    public Collection<ResourceManagerReloadListener> listeners() { return listeners.values(); }

    public static synchronized void reset() { LOADERS.clear(); }
}
