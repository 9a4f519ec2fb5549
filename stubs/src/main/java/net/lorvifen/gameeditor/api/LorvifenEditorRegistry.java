// Stand-in for the game-editor core's editor registry: keeps the registered editors in order.
package net.lorvifen.gameeditor.api;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LorvifenEditorRegistry {
    private static final Map<String, EditorDescriptor> EDITORS = new ConcurrentHashMap<>();

    public static void register(EditorDescriptor descriptor) { EDITORS.put(descriptor.id(), descriptor); }
    public static EditorDescriptor get(String id) { return EDITORS.get(id); }
    public static List<EditorDescriptor> all() {
        return EDITORS.values().stream().sorted(Comparator.comparingInt(EditorDescriptor::order).thenComparing(EditorDescriptor::id)).toList();
    }

    private LorvifenEditorRegistry() {}
}
