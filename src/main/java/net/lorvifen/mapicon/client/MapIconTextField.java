/*
 * Wraps an editable text box in a custom skinned frame: the text area sits 5 pixels inside the
 * frame, the skin is drawn around it, and hover and click tests cover the whole frame, with
 * padding clicks clamped onto the text area.
 */
package net.lorvifen.mapicon.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.lorvifen.gameeditor.client.compat.EditBox;
import net.minecraft.network.chat.Component;

public final class MapIconTextField extends EditBox {
    public MapIconTextField(Font font, int x, int y, int width, int height, Component label) {
        // Content is inset 5 px left and top, 4 px bottom, with width never below 10; width 100
        // gives 90.
        super(font, x + 5, y + 5, Math.max(10, width - 10), height - 9, label);
        setBordered(false);
        setTextColor(0xFFE5EAF1);
    }

    @Override
    public void renderWidget(GuiGraphicsExtractor g, int mx, int my, float partial) {
        MapIconEditorSkin.textField(g, getX() - 5, getY() - 5, getWidth() + 10, getHeight() + 9, isFocused());
        g.flush();
        super.renderWidget(g, mx, my, partial);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= getX() - 5 && mouseX < getX() + getWidth() + 5 && mouseY >= getY() - 5 && mouseY < getY() + getHeight() + 4;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isMouseOver(mouseX, mouseY)) {
            // A click at getX() - 3 clamps to getX(), so the cursor lands at the text start.
            double contentX = Math.max(getX(), Math.min(getX() + getWidth() - 1, mouseX));
            double contentY = Math.max(getY(), Math.min(getY() + getHeight() - 1, mouseY));
            return super.mouseClicked(contentX, contentY, button);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
