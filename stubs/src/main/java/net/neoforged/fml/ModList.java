// Stand-in for NeoForge's ModList: the ids of the mods the host loaded.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String id) { return loaded.contains(id); }
    /** Called by the host for each mod it loads. */
    public void add(String id) { loaded.add(id); }
    public void clear() { loaded.clear(); }
}
