/*
 * Button factories for the editor: a 20x20 find button showing a magnifier glyph, and a 28x20
 * colour swatch whose colour is read from a supplier on every draw. Both extend the private
 * Control subclass, which lets isFind tell find buttons apart from any other Button.
 */
package net.lorvifen.mapicon.client;

import java.util.function.IntSupplier;

import net.lorvifen.gameeditor.client.DrmUiSkinRenderer;
import net.lorvifen.gameeditor.client.compat.DrmTextColor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/// Custom-drawn buttons for the MapIcon editor; "find" buttons are marked so
/// they can be recognised with isFind.
final class MapIconEditorControls {
    private MapIconEditorControls() {}

    private abstract static class Control extends Button {
        Control(int x, int y, int w, int h, Component label, OnPress press) {
            super(x, y, w, h, label, press, DEFAULT_NARRATION);
        }
        /**
         * Default for every Control; only the find factory overrides it.
         */
        boolean findAction() { return false; }
    }

    static Button find(int x, int y, Component label, Button.OnPress press) {
        return new Control(x, y, 20, 20, label, press) {
            @Override boolean findAction() { return true; }
            @Override public void extractContents(GuiGraphicsExtractor graphics,
                                                  int mouseX, int mouseY, float partialTick) {
                DrmUiSkinRenderer.drawClientButton(graphics, getX(), getY(), 20, 20,
                        active, isHoveredOrFocused());
                Font font = Minecraft.getInstance().font;
                String glyph = "🔍";
                // Centres the glyph horizontally: a glyph 8 px wide starts at x + 6. The glyph
                // dims when the button is inactive.
                graphics.text(font, glyph, getX() + (20 - font.width(glyph)) / 2, getY() + 6,
                        DrmTextColor.legacy(active ? 0xFFE5EAF1 : 0xFF697480), false);
            }
        };
    }

    static Button swatch(int x, int y, IntSupplier rgb, Component label, Button.OnPress press) {
        return new Control(x, y, 28, 20, label, press) {
            @Override public void extractContents(GuiGraphicsExtractor graphics,
                                                  int mouseX, int mouseY, float partialTick) {
                // Three nested fills: an outer frame that lightens on hover, a dark inset 1 px in,
                // then the colour itself inset 3 px.
                graphics.fill(getX(), getY() + 1, getX() + 28, getY() + 19,
                        isHoveredOrFocused() ? 0xFFE5F3EB : 0xFF9DCAC3);
                graphics.fill(getX() + 1, getY() + 2, getX() + 27, getY() + 18, 0xFF111111);
                // Alpha is forced opaque, so the supplier gives plain RGB: 0x3366CC draws as
                // 0xFF3366CC.
                graphics.fill(getX() + 3, getY() + 4, getX() + 25, getY() + 16,
                        0xFF000000 | rgb.getAsInt());
            }
        };
    }

    static boolean isFind(Button button) {
        // Plain Buttons and swatches return false.
        return button instanceof Control control && control.findAction();
    }
}
