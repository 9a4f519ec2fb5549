/*
 * Each constant is copied once, during class initialisation, from a static int field of the same
 * name, and setAccessible lets non-public fields be read. Because slot throws from a static
 * initialiser, a missing field surfaces as ExceptionInInitializerError on the first use of this
 * class, and later uses fail with NoClassDefFoundError.
 */
package net.lorvifen.mapicon.client;

import java.lang.reflect.Field;

import net.lorvifen.gameeditor.client.DrmUiSkinRenderer;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/// Reads DRM Core's topbar coordinates at runtime by reflection; a Core build
/// without them is rejected with an IllegalStateException.
final class MapIconTopbarLayout {
    static final int Y = slot("Y");
    static final int BACK_X = slot("BACK_X");
    static final int EDITORS_X = slot("EDITORS_X");
    static final int CREATE_NEW_X = slot("CREATE_NEW_X");
    static final int LOAD_X = slot("LOAD_X");
    static final int SAVE_X = slot("SAVE_X");
    static final int SAVE_AS_X = slot("SAVE_AS_X");
    static final int RESET_X = slot("RESET_X");
    static final int ACTION_X = slot("ACTION_X");
    static final int ICON_SIZE = slot("ICON_SIZE");

    private static final int DIVIDER_Y = slot("DIVIDER_Y");

    private MapIconTopbarLayout() {}

    private static int slot(String name) {
        try {
            Field field = Class.forName("net.lorvifen.gameeditor.client.EditorTopbarLayout")
                    .getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Compatible DRM Core topbar layout required", exception);
        }
    }

    static void drawDivider(GuiGraphicsExtractor g, int width) {
        // Inset 16 px from each edge: a width of 400 gives a 368 px line starting at x = 16.
        DrmUiSkinRenderer.drawClientDivider(g, 16, DIVIDER_Y, width - 32, 0xFF3A3F4A);
    }
}
