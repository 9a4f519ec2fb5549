/*
 * Each draw helper tries a skin primitive first and paints flat fills only when that path is
 * unavailable or returns false to signal that it drew nothing. The two reflective lookups run once
 * during class initialisation and are stored as null when absent, so later calls only test for
 * null. Control and resize bar use that reflective path, while row and textField call the renderer
 * directly.
 */
package net.lorvifen.mapicon.client;

import java.lang.reflect.Method;

import net.lorvifen.gameeditor.client.DrmUiSkinRenderer;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/// Draws MapIcon editor elements through DRM Core's skin renderer, looking up
/// optional primitives by reflection and falling back to plain fills when they
/// are missing.
final class MapIconEditorSkin {
    private MapIconEditorSkin() {}

    private static final Method CONTROL = controlMethod();
    private static final Method RESIZE_BAR = resizeBarMethod();

    private static Method controlMethod() {
        try {
            return DrmUiSkinRenderer.class.getMethod("drawClientControl", GuiGraphicsExtractor.class,
                    int.class, int.class, int.class, int.class, boolean.class, boolean.class);
        } catch (NoSuchMethodException unavailable) {
            return null;
        }
    }

    static void control(GuiGraphicsExtractor g, int x, int y, int w, int h,
                        boolean active, boolean hovered) {
        // Any ReflectiveOperationException, including an InvocationTargetException wrapping an
        // exception thrown inside the skin method, falls through to the next drawing path.
        if (CONTROL != null) {
            try {
                CONTROL.invoke(null, g, x, y, w, h, active, hovered);
                return;
            } catch (ReflectiveOperationException ignored) {}
        }
        if (!DrmUiSkinRenderer.drawClientButton(g, x, y, w, h, active, hovered)) {
            // The hover tint applies only to active controls.
            g.fill(x, y, x + w, y + h, hovered && active ? 0xFF334757 : 0xFF202A35);
            g.outline(x, y, w, h, active ? 0xFF8C916B : 0xFF445264);
        }
    }

    static void row(GuiGraphicsExtractor g, int x, int y, int w, int h,
                    boolean selected, boolean hovered) {
        if (!DrmUiSkinRenderer.drawClientListCard(g, x, y, w, h, selected, hovered)) {
            // Selection takes priority over hover.
            g.fill(x, y, x + w, y + h, selected ? 0xFF304B67 : hovered ? 0xFF25364A : 0xFF181E27);
        }
    }

    static void textField(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean focused) {
        if (!DrmUiSkinRenderer.drawClientTextField(g, x, y, w, h, focused)) {
            g.fill(x, y, x + w, y + h, 0xFF101820);
            // Focus is shown only by the colour of a 1 px bottom line.
            g.fill(x, y + h - 1, x + w, y + h, focused ? 0xFF9DCAC3 : 0xFF445264);
        }
    }

    private static Method resizeBarMethod() {
        try {
            return Class.forName("net.lorvifen.gameeditor.api.client.EditorResizeBarUi")
                    .getMethod("draw", GuiGraphicsExtractor.class, int.class, int.class,
                            int.class, int.class, boolean.class, boolean.class, boolean.class);
        } catch (ClassNotFoundException | NoSuchMethodException unavailable) {
            return null;
        }
    }

    /// Draws a resize handle, through Core's EditorResizeBarUi when available.
    static void resizeBar(GuiGraphicsExtractor g, int x, int y, int w, int h,
                          boolean horizontal, boolean hovered, boolean active) {
        // Zero or negative sizes draw nothing, which keeps the centre and grip arithmetic below
        // away from empty areas.
        if (w <= 0 || h <= 0) return;
        if (RESIZE_BAR != null) {
            try {
                RESIZE_BAR.invoke(null, g, x, y, w, h, horizontal, hovered, active);
                return;
            } catch (ReflectiveOperationException ignored) {}
        }
        int color = active ? 0xFFA7FF70 : hovered ? 0xFF8DB7FF : 0xFF6A788A;
        if (hovered || active) {
            g.fill(x, y, x + w, y + h, active ? 0x26A7FF70 : 0x1F8DB7FF);
        }
        int cx = x + w / 2, cy = y + h / 2;
        if (horizontal) DrmUiSkinRenderer.drawClientDivider(g, x, cy, w, color);
        else DrmUiSkinRenderer.drawClientVerticalDivider(g, cx, y, h, color);
        int length = horizontal ? w : h;
        // Bars shorter than 10 px along their length get the divider line but no grip.
        if (length < 10) return;
        // Example: a horizontal bar 40 wide and 6 high gives half = 8 and spread = min(2, 5 / 2) =
        // 2, so three 16 px ticks at cy - 2, cy and cy + 2. A bar 1 px thick gives spread 0, so
        // all three ticks coincide.
        int half = Math.min(8, (length - 2) / 2);
        int spread = Math.min(2, ((horizontal ? h : w) - 1) / 2);
        for (int offset : new int[]{-spread, 0, spread}) {
            if (horizontal) g.fill(cx - half, cy + offset, cx + half, cy + offset + 1, color);
            else g.fill(cx + offset, cy - half, cx + offset + 1, cy + half, color);
        }
    }
}
