// Stand-in for the game-editor core's compat EditBox: Minecraft's EditBox with the core's renderWidget drawing hook.
package net.lorvifen.gameeditor.client.compat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends net.minecraft.client.gui.components.EditBox {
    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(font, x, y, width, height, message); }

    /** Draws the field; subclasses override it, and this version's drawing call runs through it. */
    public void renderWidget(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    @Override protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }
}
