// Stand-in for the game-editor core's config tab context: what the hosting config screen offers a tab.
package net.lorvifen.gameeditor.api.client;

import net.minecraft.client.gui.components.Button;

public interface LorvifenConfigTabContext {
    int contentX();
    int contentY();
    void addSwitch(int x, int y, int width, String label, boolean value, Button.OnPress press);
    void addButton(int x, int y, int width, String label, Button.OnPress press);
    void setStatus(String status);
    /** Drops the tab's widgets and runs its init again. */
    void rebuild();
}
