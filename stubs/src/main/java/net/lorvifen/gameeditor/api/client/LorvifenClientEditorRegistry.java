// Stand-in for the game-editor core's client editor registry: how the core opens an addon's editor screen.
package net.lorvifen.gameeditor.api.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LorvifenClientEditorRegistry {
    /** Opens an editor for a target entity (-1 for none) and a source document path ("" for none). */
    @FunctionalInterface public interface Opener { void open(int targetId, String document); }
    /** Opens an editor on a source, with a mode: load_existing, create_new or use_default. */
    @FunctionalInterface public interface SourceOpener { void open(int targetId, String document, String mode); }

    private static final Map<String, Opener> EDITORS = new ConcurrentHashMap<>();
    private static final Map<String, SourceOpener> SOURCES = new ConcurrentHashMap<>();
    private static final Map<String, Opener> TARGETS = new ConcurrentHashMap<>();

    public static void register(String editorId, Opener opener) { EDITORS.put(editorId, opener); }
    public static void registerSource(String editorId, SourceOpener opener) { SOURCES.put(editorId, opener); }
    public static void registerTarget(String editorId, Opener opener) { TARGETS.put(editorId, opener); }
    public static boolean has(String editorId) { return EDITORS.containsKey(editorId); }

    /**
     * As the core does: a source mode goes to the source opener, a target entity to the target opener,
     * anything else to the plain one. False when the editor has no opener for the request.
     */
    public static boolean open(String editorId, String mode, String document, int targetId) {
        String doc = document == null ? "" : document;
        if (mode != null && !mode.isEmpty() && SOURCES.containsKey(editorId)) {
            SOURCES.get(editorId).open(targetId, doc, mode);
            return true;
        }
        Opener opener = targetId >= 0 && TARGETS.containsKey(editorId) ? TARGETS.get(editorId) : EDITORS.get(editorId);
        if (opener == null) return false;
        opener.open(targetId, doc);
        return true;
    }

    private LorvifenClientEditorRegistry() {}
}
