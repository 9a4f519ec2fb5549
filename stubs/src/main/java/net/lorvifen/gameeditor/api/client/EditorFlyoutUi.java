// Stand-in for the game-editor core's flyout dialogs: the JSON load and save-as layouts, their scrollbar and panel.
package net.lorvifen.gameeditor.api.client;

import net.lorvifen.gameeditor.client.DrmUiSkinRenderer;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class EditorFlyoutUi {
    /** A vertical scrollbar: the track, the thumb's top and height, and whether there is anything to scroll. */
    public record Scrollbar(int x, int y, int width, int height, int thumbY, int thumbHeight, boolean visible) {
        /** The hit area is 3 px wider than the track on each side. */
        public boolean contains(double mx, double my) {
            return visible && mx >= x - 3 && mx < x + width + 3 && my >= y && my < y + height;
        }
        /** The pointer's offset from the thumb's top; a press off the thumb grabs its middle. */
        public int grabOffset(double my) {
            return my >= thumbY && my < thumbY + thumbHeight ? (int) my - thumbY : thumbHeight / 2;
        }
    }

    /** Load dialog: title, a row of tool buttons at y+34, a search field, the list, and the footer buttons. */
    public record LoadLayout(int x, int y, int width, int height) {
        public int titleX() { return x + 16; }
        public int titleY() { return y + 14; }
        public int searchX() { return x + 16; }
        public int searchY() { return y + 62; }
        public int searchWidth() { return width - 32; }
        public int searchHeight() { return 20; }
        public int listX() { return x + 16; }
        public int listY() { return searchY() + searchHeight() + 8; }
        public int listWidth() { return width - 32; }
        public int listHeight() { return Math.max(24, footerY() - 8 - listY()); }
        public int footerY() { return y + height - 32; }
        public int cancelWidth() { return 96; }
        public int cancelX() { return x + width - 16 - cancelWidth(); }
        public int primaryWidth() { return 96; }
        public int primaryX() { return cancelX() - 8 - primaryWidth(); }
    }

    /** Save-as dialog: title, the file name label and field, a status area, and the footer buttons. */
    public record SaveAsLayout(int x, int y, int width, int height) {
        public int titleX() { return x + 18; }
        public int titleY() { return y + 14; }
        public int nameLabelX() { return x + 18; }
        public int nameLabelY() { return y + 40; }
        public int nameX() { return x + 18; }
        public int nameY() { return y + 56; }
        public int nameWidth() { return width - 36; }
        public int nameHeight() { return 20; }
        public int footerY() { return y + height - 34; }
        public int cancelWidth() { return 96; }
        public int cancelX() { return x + width - 18 - cancelWidth(); }
        public int primaryWidth() { return 96; }
        public int primaryX() { return cancelX() - 8 - primaryWidth(); }
    }

    /** Centred, 640x420 at most and 20 px clear of each screen edge. */
    public static LoadLayout jsonLoadLayout(int screenWidth, int screenHeight) {
        int w = Math.min(640, screenWidth - 40), h = Math.min(420, screenHeight - 40);
        return new LoadLayout((screenWidth - w) / 2, (screenHeight - h) / 2, w, h);
    }

    public static SaveAsLayout jsonSaveAsLayout(int screenWidth, int screenHeight) {
        int w = Math.min(440, screenWidth - 40), h = Math.min(220, screenHeight - 40);
        return new SaveAsLayout((screenWidth - w) / 2, (screenHeight - h) / 2, w, h);
    }

    /** The list's bar at its right edge: thumb viewport*viewport/total, at least 16, placed by scroll. */
    public static Scrollbar loadScrollbar(LoadLayout l, int total, int viewport, int scroll) {
        int max = Math.max(0, total - viewport);
        int thumb = Math.min(viewport, Math.max(16, viewport * viewport / Math.max(1, total)));
        int clamped = Math.max(0, Math.min(max, scroll));
        return new Scrollbar(l.listX() + l.listWidth() - 5, l.listY(), 4, viewport,
                l.listY() + (viewport - thumb) * clamped / Math.max(1, max), thumb, max > 0);
    }

    /** The scroll that puts the thumb's grabbed point under the pointer, within 0..total-viewport. */
    public static int loadScrollFromMouse(LoadLayout l, int total, int viewport, double mouseY, int grab) {
        Scrollbar bar = loadScrollbar(l, total, viewport, 0);
        int max = Math.max(0, total - viewport);
        int scroll = (int) Math.round((mouseY - bar.y() - grab) * max / Math.max(1, bar.height() - bar.thumbHeight()));
        return Math.max(0, Math.min(max, scroll));
    }

    public static void drawLoadScrollbar(GuiGraphicsExtractor g, LoadLayout l, int total, int viewport, int scroll, boolean dragging) {
        Scrollbar bar = loadScrollbar(l, total, viewport, scroll);
        if (bar.visible()) DrmUiSkinRenderer.drawClientScrollbar(g, bar.x(), bar.y(), bar.width(), bar.height(), bar.thumbY(), bar.thumbHeight(), true, dragging);
    }

    public static void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        DrmUiSkinRenderer.drawClientFlyoutPanel(g, x, y, w, h, 0xFF171B22, 0xFF617080);
    }

    /** Starts a dialog layer: dims what is under it. */
    public static void begin(GuiGraphicsExtractor g, int width, int height) {
        g.nextStratum();
        g.fill(0, 0, width, height, 0xA0080A0E);
    }

    public static void end(GuiGraphicsExtractor g) { g.nextStratum(); }

    private EditorFlyoutUi() {}
}
