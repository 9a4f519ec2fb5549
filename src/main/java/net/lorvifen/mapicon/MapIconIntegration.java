package net.lorvifen.mapicon;

import net.lorvifen.gameeditor.api.LorvifenEditorRegistry;
import net.lorvifen.gameeditor.api.EditorDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MapIconIntegration {
    public static final String ID = "lorvifen_mapicon_integration";
    public static final String EDITOR = ID + ":icons";
    /**
     * Upper bound in characters on one map icon message in either direction; MapIconClient.receive
     * and MapIconServer.receive drop anything longer before parsing it.
     */
    public static final int MAX_MESSAGE = 262_144;
    public static final Logger LOG = LoggerFactory.getLogger(ID);
    public static void initialize() { LorvifenEditorRegistry.register(new EditorDescriptor(EDITOR, "mapicon.editor", 850, false, "addon")); }
    private MapIconIntegration() {}
}
