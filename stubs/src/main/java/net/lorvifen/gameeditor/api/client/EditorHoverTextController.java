// Stand-in for the game-editor core's hover help: text regions, and a tooltip for the one under the pointer.
package net.lorvifen.gameeditor.api.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class EditorHoverTextController {
    private record Region(int x, int y, int width, int height, Supplier<String> text) {}

    private final List<Region> regions = new ArrayList<>();

    public void clearRegions() { regions.clear(); }
    public void addRegion(int x, int y, int width, int height, Supplier<String> text) { regions.add(new Region(x, y, width, height, text)); }

    /** Draws the last-added region's text under the pointer, wrapped at 200 px and kept on screen; nothing when suppressed. */
    public void render(GuiGraphicsExtractor g, Font font, int mx, int my, int width, int height, boolean suppressed) {
        if (suppressed) return;
        for (int i = regions.size() - 1; i >= 0; i--) {
            Region r = regions.get(i);
            if (mx < r.x || mx >= r.x + r.width || my < r.y || my >= r.y + r.height) continue;
            String text = r.text.get();
            if (text == null || text.isBlank()) return;
            List<FormattedCharSequence> lines = font.split(Component.literal(text), 200);
            int w = lines.stream().mapToInt(font::width).max().orElse(0) + 8, h = lines.size() * font.lineHeight + 6;
            int x = Math.max(2, Math.min(width - w - 2, mx + 10)), y = Math.max(2, Math.min(height - h - 2, my + 12));
            g.nextStratum();
            g.fill(x, y, x + w, y + h, 0xF0101418);
            g.outline(x, y, w, h, 0xFF617080);
            for (FormattedCharSequence line : lines) { g.text(font, line, x + 4, y + 3, 0xFFE5EAF1, false); y += font.lineHeight; }
            return;
        }
    }
}
