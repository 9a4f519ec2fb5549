package net.lorvifen.mapicon.client;

import static net.lorvifen.mapicon.client.ClientServerJoin.widget;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lorvifen.gameeditor.api.npc.NpcActorRegistry;
import net.lorvifen.gameeditor.client.NpcBasicEditorScreen;
import net.lorvifen.mapicon.model.NpcIconOverride;
import net.lorvifen.mapicon.server.CoreBridge;
import net.lorvifen.mapicon.server.MapIconServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import stubhost.Host;

/** The map-icon tab the mixin adds to the core's basic NPC editor, in a game the Fabric host runs. */
class NpcBasicMapIconTabTest {
    @TempDir Path dir;
    Host host;
    final Minecraft minecraft = Minecraft.getInstance();

    @BeforeEach
    void start() {
        System.setProperty("mapicon.configDir", dir.resolve("config").toString());
        System.setProperty("lorvifen.texturesDir", dir.resolve("textures").toString());
        System.setProperty("lorvifen.dataDir", dir.resolve("data").toString());
        host = Host.load("fabric");
        host.login("Op", 2);
    }

    @AfterEach
    void stop() {
        minecraft.gui.setScreen(null);
        host.stop();
    }

    LivingEntity npc(String name) {
        LivingEntity npc = new LivingEntity(host.player().level(), UUID.randomUUID(), Component.literal(name));
        host.player().level().addFreshEntity(npc);
        NpcActorRegistry.register(npc);
        return npc;
    }

    static Object get(Object owner, String name) throws Exception {
        Field f = (owner instanceof Class<?> c ? c : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class<?> ? null : owner);
    }

    static boolean unsaved(NpcBasicEditorScreen screen) throws Exception {
        Method m = NpcBasicEditorScreen.class.getDeclaredMethod("hasUnsavedChanges");
        m.setAccessible(true);
        return (boolean) m.invoke(screen);
    }

    NpcBasicEditorScreen open(int id) {
        NpcBasicEditorScreen screen = new NpcBasicEditorScreen(id);
        minecraft.gui.setScreen(screen);
        return screen;
    }

    @Test
    void sixthTabOnlyForAnNpc() throws Exception {
        open(npc("Mara").getId());
        String[] tabs = (String[]) get(NpcBasicEditorScreen.class, "TABS");
        assertEquals(6, tabs.length);
        assertEquals(Component.translatable("mapicon.npc_icon").getString(), tabs[5]);
        open(-1);
        assertEquals(5, ((String[]) get(NpcBasicEditorScreen.class, "TABS")).length);
    }

    @Test
    void panelTakesClicksAndItsSaveFollowsTheBasicSave() throws Exception {
        LivingEntity npc = npc("Mara");
        NpcBasicEditorScreen screen = open(npc.getId());
        AbstractWidget name = screen.children().stream().map(AbstractWidget.class::cast).findFirst().orElseThrow();
        screen.mouseClicked(name.getX() + 2, name.getY() + 2, 0);
        screen.charTyped('!', 0);
        assertTrue(screen.mouseClicked(16 + 5 * 112 + 4, 44, 0));
        MapIconEditorScreen panel = (MapIconEditorScreen) get(screen, "mapicon$panel");
        assertEquals(960, panel.width);

        AbstractWidget enabled = widget(panel, "mapicon.icon_enabled");
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(960, 540);
        screen.render(g, 0, 0, 0);
        int background = g.image().getRGB(200, 300), drawn = 0;
        for (int x = enabled.getX(); x < enabled.getX() + enabled.getWidth(); x++)
            for (int y = enabled.getY(); y < enabled.getY() + enabled.getHeight(); y++) if (g.image().getRGB(x, y) != background) drawn++;
        assertTrue(drawn > 0, "panel drawn");
        assertTrue(screen.mouseClicked(enabled.getX() + 2, enabled.getY() + 2, 0));
        assertTrue(panel.hasEmbeddedChanges());
        assertTrue(unsaved(screen));

        List<String> order = new ArrayList<>();
        List<Runnable> held = new ArrayList<>();
        var send = MapIconClient.sender;
        MapIconClient.sender = json -> {
            if (JsonParser.parseString(json).getAsJsonObject().get("op").getAsString().equals("save_npc"))
                order.add(npc.getPersistentData().getStringOr(NpcBasicEditorScreen.DATA_KEY, ""));
            send.accept(json);
        };
        var transport = MapIconServer.transport;
        MapIconServer.transport = (player, json) -> held.add(() -> transport.send(player, json));
        screen.keyPressed(GLFW.GLFW_KEY_S, 0, GLFW.GLFW_MOD_CONTROL);
        assertEquals(1, order.size());
        assertTrue(order.get(0).contains("!"), order.get(0));
        assertEquals(NpcIconOverride.Visibility.OFF, CoreBridge.override(npc).visibility);

        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertSame(screen, minecraft.gui.screen(), "held back while save_npc is pending");
        held.forEach(Runnable::run);
        assertFalse(unsaved(screen));
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(minecraft.gui.screen());
    }

    @Test
    void baseKeepsItsAreaAndAnInvalidPanelHoldsTheWholeSave() throws Exception {
        LivingEntity npc = npc("Mara");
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
