/*
 * Base class for the client tests. Before each test it points the config, texture and data folders
 * into a fresh temporary directory through system properties, starts a host as the Fabric loader
 * would, and logs in an operator. After each test it closes any screen and stops the host. Its
 * helpers create registered NPCs, read saved profile JSON, find and click widgets by their
 * translated label, type into fields, and record where text is drawn.
 */
package net.lorvifen.mapicon.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.lorvifen.gameeditor.api.npc.NpcActorRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import stubhost.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** An integrated server and the client as a loader (Fabric) starts them, the client logged in as an op. */
abstract class ClientServerJoin {
    @TempDir Path dir;
    Host host;
    MinecraftServer server;
    ServerPlayer admin;
    final Minecraft minecraft = Minecraft.getInstance();

    @BeforeEach
    void join() {
        // These properties are set before the host starts, so everything it starts sees this
        // test's own folders.
        System.setProperty("mapicon.configDir", dir.resolve("config").toString());
        System.setProperty("lorvifen.texturesDir", dir.resolve("textures").toString());
        System.setProperty("lorvifen.dataDir", dir.resolve("data").toString());
        host = Host.load("fabric");
        server = host.server;
        admin = host.login("Op", 2);
    }

    @AfterEach
    void leave() {
        minecraft.gui.setScreen(null);
        host.stop();
    }

    LivingEntity npc(String name, double x, String... data) {
        LivingEntity npc = new LivingEntity(server.overworld(), UUID.randomUUID(), Component.literal(name));
        npc.setPos(x, 64, 0);
        // The data arrives as flat key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) npc.getPersistentData().putString(data[i], data[i + 1]);
        server.overworld().addFreshEntity(npc);
        // It is also registered with NpcActorRegistry, which the plain entity helper in
        // MapDisplaysTest does not do.
        NpcActorRegistry.register(npc);
        return npc;
    }

    JsonObject profile(String name) throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/lorvifen_mapicon_integration/" + name))).getAsJsonObject();
    }

    static AbstractWidget widget(Screen screen, String key) {
        // Matching is done on the translated text, so a key with no translation matches a widget
        // whose label is the key itself, as with "Apply".
        String text = Component.translatable(key).getString();
        return screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(text)).findFirst().orElseThrow(() -> new AssertionError("No widget " + key));
    }

    static void click(Screen screen, String key) {
        AbstractWidget w = widget(screen, key);
        // Clicks 2 px inside the widget's top-left corner with button 0, and fails the test if the
        // screen does not consume the click.
        assertTrue(screen.mouseClicked(w.getX() + 2, w.getY() + 2, 0), key);
    }

    /** Each text line drawn, with where it was first drawn. */
    static Map<String, int[]> texts(Consumer<GuiGraphicsExtractor> draw) {
        Map<String, int[]> seen = new LinkedHashMap<>();
        draw.accept(new GuiGraphicsExtractor(960, 540) {
            @Override public void text(Font font, String text, int x, int y, int color, boolean shadow) {
                seen.putIfAbsent(text, new int[] {x, y});
                super.text(font, text, x, y, color, shadow);
            }
        });
        return seen;
    }

    static Map<String, int[]> texts(Screen screen) { return texts(g -> screen.render(g, 0, 0, 0)); }

    static void type(Screen screen, String key, String text) {
        click(screen, key);
        // Ctrl+A selects the field's current text, so the typed characters replace it instead of
        // being appended.
        screen.keyPressed(org.lwjgl.glfw.GLFW.GLFW_KEY_A, 0, org.lwjgl.glfw.GLFW.GLFW_MOD_CONTROL);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }
}
