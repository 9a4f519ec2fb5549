/*
 * Opens the core config screen, toggles the global switch on the map-icon tab and applies, then
 * checks that default.json was saved with enabled false.
 */
package net.lorvifen.mapicon.client;

import static org.junit.jupiter.api.Assertions.*;

import net.lorvifen.gameeditor.client.LorvifenConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;

class MapIconConfigTabTest extends ClientServerJoin {
    @Test
    void switchAndApplySaveEnabledFalse() throws Exception {
        minecraft.gui.setScreen(new LorvifenConfigScreen());
        Screen screen = minecraft.gui.screen();
        click(screen, "mapicon.global");
        click(screen, "Apply");
        assertFalse(profile("default.json").get("enabled").getAsBoolean());
    }
}
