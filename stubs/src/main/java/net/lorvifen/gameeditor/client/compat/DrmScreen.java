// Stand-in for the game-editor core's screen base: the Screen its editors extend, in this version's signatures.
package net.lorvifen.gameeditor.client.compat;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class DrmScreen extends Screen {
    protected DrmScreen(Component title) { super(title); }
}
