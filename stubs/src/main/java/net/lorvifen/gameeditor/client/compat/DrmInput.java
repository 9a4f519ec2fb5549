// Stand-in for the game-editor core's input bridge: hands a click to a widget in this version's signature.
package net.lorvifen.gameeditor.client.compat;

import net.minecraft.client.gui.components.events.GuiEventListener;

public final class DrmInput {
    public static boolean mouseClicked(GuiEventListener listener, double x, double y, int button) { return listener.mouseClicked(x, y, button); }

    private DrmInput() {}
}
