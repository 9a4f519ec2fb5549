/*
 * Reaches the screen's private state through reflection: the static TABS array, the injected
 * mapicon$panel field, the tab index and hasUnsavedChanges. The sixth tab appears only for an NPC
 * id. Panel edits mark the whole screen unsaved. Ctrl+S saves the basic data before the panel's
 * save_npc request and keeps the screen open until the reply arrives, and an invalid panel holds
 * back the basic save.
 */
package net.lorvifen.mapicon.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.lorvifen.gameeditor.client.NpcBasicEditorScreen;
import net.lorvifen.mapicon.model.NpcIconOverride;
import net.lorvifen.mapicon.server.CoreBridge;
import net.lorvifen.mapicon.server.MapIconServer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The map-icon tab the mixin adds to the core's basic NPC editor. */
class NpcBasicMapIconTabTest extends ClientServerJoin {
    static Object get(Object owner, String name) throws Exception {
        // A Class owner reads a static field; any other object reads an instance field declared on
        // its runtime class itself, not on a superclass.
        Field f = (owner instanceof Class<?> c ? c : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class<?> ? null : owner);
    }

    static boolean unsaved(NpcBasicEditorScreen screen) throws Exception {
        Method m = NpcBasicEditorScreen.class.getDeclaredMethod("hasUnsavedChanges");
        m.setAccessible(true);
        return (boolean) m.invoke(screen);
    }

    static int drawn(GuiGraphicsExtractor g, int x0, int y0, int w, int h, int background) {
        int drawn = 0;
        for (int x = x0; x < x0 + w; x++)
            for (int y = y0; y < y0 + h; y++) if (g.image().getRGB(x, y) != background) drawn++;
        return drawn;
    }

    NpcBasicEditorScreen open(int id) {
        NpcBasicEditorScreen screen = new NpcBasicEditorScreen(id);
        minecraft.gui.setScreen(screen);
        return screen;
    }

    @Test
    void sixthTabOnlyForAnNpc() throws Exception {
        open(npc("Mara", 0).getId());
        // TABS is static, so it reflects the screen opened last; here an NPC id gives six tabs.
        String[] tabs = (String[]) get(NpcBasicEditorScreen.class, "TABS");
        assertEquals(6, tabs.length);
        assertEquals(Component.translatable("mapicon.npc_icon").getString(), tabs[5]);
        open(-1);
        assertEquals(5, ((String[]) get(NpcBasicEditorScreen.class, "TABS")).length);
    }

    @Test
    void panelTakesClicksAndItsSaveFollowsTheBasicSave() throws Exception {
        LivingEntity npc = npc("Mara", 0);
        NpcBasicEditorScreen screen = open(npc.getId());
        // The first child is the name field; typing "!" into it makes a base-editor change that
        // the save-order check below looks for.
        AbstractWidget name = screen.children().stream().map(AbstractWidget.class::cast).findFirst().orElseThrow();
        screen.mouseClicked(name.getX() + 2, name.getY() + 2, 0);
        screen.charTyped('!', 0);
        // Tab buttons start at x 16 and are 112 px apart: 16 + 5 * 112 + 4 = 580 is 4 px inside
        // the sixth tab, at y 44.
        assertTrue(screen.mouseClicked(16 + 5 * 112 + 4, 44, 0));
        MapIconEditorScreen panel = (MapIconEditorScreen) get(screen, "mapicon$panel");
        assertEquals(960, panel.width);

        AbstractWidget enabled = widget(panel, "mapicon.icon_enabled");
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(960, 540);
        screen.render(g, 0, 0, 0);
        assertTrue(drawn(g, enabled.getX(), enabled.getY(), enabled.getWidth(), enabled.getHeight(), g.image().getRGB(200, 300)) > 0, "panel drawn");
        assertTrue(screen.mouseClicked(enabled.getX() + 2, enabled.getY() + 2, 0));
        assertTrue(panel.hasEmbeddedChanges());
        // A change made only in the panel also counts as an unsaved change of the whole basic
        // editor.
        assertTrue(unsaved(screen));
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        screen.render(g = new GuiGraphicsExtractor(960, 540), 0, 0, 0);
        // The first Escape opens the core's close dialog over the panel, detected here by one
        // pixel of its Discard button; the second Escape dismisses it.
        assertEquals(0xFF2A333D, g.image().getRGB(380, 274), "the core's Discard button drawn above the panel");
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);

        List<String> order = new ArrayList<>();
        List<Runnable> held = new ArrayList<>();
        var send = MapIconClient.sender;
        // Wraps the client sender to record the NPC's basic data at the moment save_npc goes out,
        // then forwards the message.
        MapIconClient.sender = json -> {
            if (JsonParser.parseString(json).getAsJsonObject().get("op").getAsString().equals("save_npc"))
                order.add(npc.getPersistentData().getStringOr(NpcBasicEditorScreen.DATA_KEY, ""));
            send.accept(json);
        };
        var transport = MapIconServer.transport;
        // Server replies are kept in a list instead of being sent, so the save_npc request stays
        // pending until they are run.
        MapIconServer.transport = (player, json) -> held.add(() -> transport.send(player, json));
        screen.keyPressed(GLFW.GLFW_KEY_S, 0, GLFW.GLFW_MOD_CONTROL);
        assertEquals(1, order.size());
        // The recorded data already contains "!", so the basic save happened before save_npc was
        // sent.
        assertTrue(order.get(0).contains("!"), order.get(0));
        // The server applied the override before replying: toggling icon_enabled made it OFF.
        assertEquals(NpcIconOverride.Visibility.OFF, CoreBridge.override(npc).visibility);

        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertSame(screen, minecraft.gui.screen(), "held back while save_npc is pending");
        screen.render(g = new GuiGraphicsExtractor(960, 540), 0, 0, 0);
        // A status line near the bottom, from y 512 to 528, is drawn while the request waits.
        assertTrue(drawn(g, 16, 512, 100, 16, g.image().getRGB(8, 520)) > 0, "status line shown");
        held.forEach(Runnable::run);
        assertFalse(unsaved(screen));
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(minecraft.gui.screen());
    }

    @Test
    void baseKeepsItsAreaAndAnInvalidPanelHoldsTheWholeSave() throws Exception {
        LivingEntity npc = npc("Mara", 0);
        NpcBasicEditorScreen screen = open(npc.getId());
        screen.mouseClicked(16 + 5 * 112 + 4, 44, 0);
        MapIconEditorScreen panel = (MapIconEditorScreen) get(screen, "mapicon$panel");
        AbstractWidget color = widget(panel, "mapicon.color");
        assertTrue(screen.mouseClicked(color.getX() + 2, color.getY() + 2, 0));
        screen.keyPressed(GLFW.GLFW_KEY_A, 0, GLFW.GLFW_MOD_CONTROL);
        screen.charTyped('z', 0);
        assertFalse(panel.canSaveEmbedded());
        screen.keyPressed(GLFW.GLFW_KEY_S, 0, GLFW.GLFW_MOD_CONTROL);
        assertFalse(npc.getPersistentData().contains(NpcBasicEditorScreen.DATA_KEY), "basic save held with the panel");
        // Left of the panel the base editor keeps its clicks: back to the first tab, whose fields return.
        assertTrue(screen.mouseClicked(20, 44, 0));
        assertEquals(0, get(screen, "tab"));
        assertFalse(screen.children().isEmpty());
    }
}
