// Stand-in for the game-editor core's UI skin: plain flat shapes for the core's editor controls.
package net.lorvifen.gameeditor.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The boolean methods answer whether they drew (nothing is drawn for an empty area). */
public final class DrmUiSkinRenderer {
    public enum ToolbarIcon {
        BACK("<"), FORWARD(">"), EDITORS("#"), CREATE_NEW("+"), LOAD("^"), SAVE("S"), SAVE_AS("A"), RESET("R");

        final String glyph;
        ToolbarIcon(String glyph) { this.glyph = glyph; }
    }

    public static void drawClientMainPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, int background, int border) {
        g.fill(x, y, x + w, y + h, background);
        g.outline(x, y, w, h, border);
    }

    public static void drawClientFlyoutPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, int background, int border) {
        g.fill(x + 3, y + 3, x + w + 3, y + h + 3, 0x60000000);
        drawClientMainPanel(g, x, y, w, h, background, border);
    }

    public static void drawClientDivider(GuiGraphicsExtractor g, int x, int y, int w, int color) { g.fill(x, y, x + w, y + 1, color); }
    public static void drawClientVerticalDivider(GuiGraphicsExtractor g, int x, int y, int h, int color) { g.fill(x, y, x + 1, y + h, color); }

    public static boolean drawClientButton(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean active, boolean hovered) {
        if (w <= 0 || h <= 0) return false;
        g.fill(x, y, x + w, y + h, !active ? 0xFF1A2029 : hovered ? 0xFF2F4254 : 0xFF222C38);
        g.outline(x, y, w, h, !active ? 0xFF343C48 : hovered ? 0xFF9DC5FF : 0xFF4A5A6C);
        return true;
    }

    public static boolean drawClientListCard(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean selected, boolean hovered) {
        if (w <= 0 || h <= 0) return false;
        g.fill(x, y, x + w, y + h, selected ? 0xFF2B4660 : hovered ? 0xFF233242 : 0xFF19212B);
        if (selected) g.fill(x, y, x + 2, y + h, 0xFF8DBBFF);
        return true;
    }

    public static boolean drawClientTextField(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean focused) {
        if (w <= 0 || h <= 0) return false;
        g.fill(x, y, x + w, y + h, 0xFF0E141B);
        g.outline(x, y, w, h, focused ? 0xFF9DCAC3 : 0xFF3D4A5A);
        return true;
    }

    public static boolean drawClientSwitch(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean on, boolean active) {
        if (w <= 0 || h <= 0) return false;
        g.fill(x, y, x + w, y + h, !active ? 0xFF2A3039 : on ? 0xFF3F7A5E : 0xFF3A4454);
        int knob = h - 4;
        int kx = on ? x + w - 2 - knob : x + 2;
        g.fill(kx, y + 2, kx + knob, y + 2 + knob, active ? 0xFFE5EAF1 : 0xFF7A848F);
        return true;
    }

    /** Draws the track, and the thumb when enabled; dragging lights the thumb. */
    public static void drawClientScrollbar(GuiGraphicsExtractor g, int x, int y, int w, int h, int thumbY, int thumbHeight,
                                           boolean enabled, boolean dragging) {
        g.fill(x, y, x + w, y + h, 0xFF1B2630);
        if (enabled) g.fill(x, thumbY, x + w, thumbY + thumbHeight, dragging ? 0xFFB8D4E6 : 0xFF8BA7B8);
    }

    /** A square button with the icon's glyph; the label is left to the hover text. */
    public static void drawClientToolbarButton(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, ToolbarIcon icon,
                                               String label, boolean active, boolean hovered, boolean selected) {
        drawClientButton(g, x, y, w, h, active, hovered || selected);
        g.text(font, icon.glyph, x + (w - font.width(icon.glyph)) / 2, y + (h - font.lineHeight) / 2 + 1,
                active ? 0xFFE5EAF1 : 0xFF697480, false);
    }

    private DrmUiSkinRenderer() {}
}
