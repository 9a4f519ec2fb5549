/*
 * Opens the map-icon editor through the core's editor registry, either for an NPC or with target
 * -1. It checks that typing a colour, adding a rule and saving writes default.json and that the
 * screen draws. It also checks that an invalid colour blocks the save and shows the style error,
 * and that Escape closes the editor at once when nothing changed but asks first otherwise.
 */
package net.lorvifen.mapicon.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.lorvifen.gameeditor.api.client.LorvifenClientEditorRegistry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class MapIconEditorScreenTest extends ClientServerJoin {
    Screen open(int target) {
        // The last argument is the target entity id; -1 opens the editor with no NPC.
        assertTrue(LorvifenClientEditorRegistry.open("lorvifen_mapicon_integration:icons", "", "", target));
        return assertInstanceOf(MapIconEditorScreen.class, minecraft.gui.screen());
    }

    static String tr(String key) { return Component.translatable(key).getString(); }

    @Test
    void editorForAnNpcLoadsSavesTheChangesAndDraws() throws Exception {
        LivingEntity npc = npc("Trader", 10);
        Screen screen = open(npc.getId());
        // The first render already shows the loaded status, so the load finished while the screen
        // was opening.
        assertTrue(texts(screen).containsKey(tr("mapicon.loaded")));
        type(screen, "mapicon.color", "FF0000");
        click(screen, "mapicon.rules");
        click(screen, "mapicon.add_rule");
        click(screen, "mapicon.save_apply");
        JsonObject saved = profile("default.json");
        assertEquals(0xFF0000, saved.getAsJsonObject("defaultIcon").get("color").getAsInt());
        assertEquals(1, saved.getAsJsonArray("rules").size());
        assertEquals(1, saved.get("revision").getAsLong());

        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(screen.width, screen.height);
        screen.render(graphics, 0, 0, 0);
        Path png = dir.resolve("editor.png");
        graphics.writePng(png);
        assertTrue(Files.size(png) > 0);
        Set<Integer> colours = new HashSet<>();
        // Samples every third pixel; more than ten distinct colours shows that the screen drew
        // more than a plain fill.
        for (int x = 0; x < screen.width; x += 3) for (int y = 0; y < screen.height; y += 3) colours.add(graphics.image().getRGB(x, y));
        assertTrue(colours.size() > 10, "drawn colours: " + colours.size());
    }

    @Test
    void invalidColourBlocksTheSaveWithItsError() {
        Screen screen = open(-1);
        // G is not a hex digit, so the colour fails validation.
        type(screen, "mapicon.color", "12345G");
        click(screen, "mapicon.save_apply");
        assertFalse(Files.exists(dir.resolve("config/lorvifen_mapicon_integration/default.json")));
        assertTrue(texts(screen).containsKey(tr("mapicon.error.style")));
    }

    @Test
    void closingWithUnsavedChangesAsksFirst() {
        Screen screen = open(-1);
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(minecraft.gui.screen(), "no changes: closes at once");
        screen = open(-1);
        // Toggling the global switch is enough to count as an unsaved change.
        click(screen, "mapicon.global");
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        // Escape now keeps the screen open with a confirm message, and Discard then closes it
        // without saving.
        assertSame(screen, minecraft.gui.screen());
        assertTrue(texts(screen).containsKey(tr("mapicon.close_message")));
        click(screen, "mapicon.close_discard");
        assertNull(minecraft.gui.screen());
    }
}
