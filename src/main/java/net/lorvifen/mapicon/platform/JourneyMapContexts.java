/*
 * Sets which JourneyMap views show a marker overlay from an icon style's minimap and world-map
 * flags.
 */
package net.lorvifen.mapicon.platform;

import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.common.Context;

import net.lorvifen.mapicon.model.IconStyle;

public final class JourneyMapContexts {
    public static void apply(MarkerOverlay overlay, IconStyle style) {
        if (style.minimap && style.worldmap) {
            overlay.setActiveUIs(Context.UI.Minimap, Context.UI.Fullscreen);
        } else {
            // With one flag set, only that view is active; with neither set, the ternary selects
            // Fullscreen.
            overlay.setActiveUIs(style.minimap ? Context.UI.Minimap : Context.UI.Fullscreen);
        }
    }

    private JourneyMapContexts() {
    }
}
