/*
 * Drives MapIconServer directly, without a network. The static transport is replaced by a lambda
 * that parses every outgoing JSON string into the sent list. receive is called with request bodies
 * that carry an op and an increasing requestId. Each test gets a fresh stub server, an admin with
 * permission 2, and config, texture and data folders under its own temporary directory. The tests
 * cover snapshots, profile saving and revision conflicts, NPC overrides, texture and source
 * listings, and the permission and rate checks.
 */
package net.lorvifen.mapicon.server;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lorvifen.gameeditor.api.npc.NpcActorRegistry;
import net.lorvifen.mapicon.model.NikoichuIconLibrary;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapIconServerTest {
    @TempDir Path dir;
    /**
     * This holds every message the server sends, in order; request clears it first, so index 0 is
     * that request's reply and anything after it, such as a snapshot, follows.
     */
    final List<JsonObject> sent = new ArrayList<>();
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer admin;
    /**
     * This counter for requestId is never reset within a test, and no assertion reads its value.
     */
    int requestId;

    @BeforeEach
    void setUp() {
        System.setProperty("mapicon.configDir", dir.resolve("config").toString());
        System.setProperty("lorvifen.texturesDir", dir.resolve("textures").toString());
        System.setProperty("lorvifen.dataDir", dir.resolve("data").toString());
        // transport is static, so this instance's list receives all server output until the next
        // setUp replaces it.
        MapIconServer.transport = (player, json) -> sent.add(JsonParser.parseString(json).getAsJsonObject());
        server = new MinecraftServer();
        level = server.overworld();
        admin = player("Op", 2);
    }

    ServerPlayer player(String name, int permission) {
        ServerPlayer player = new ServerPlayer(level, UUID.randomUUID(), Component.literal(name), permission);
        server.getPlayerList().add(player);
        return player;
    }

    /**
     * The extra arguments are key and value pairs stored as persistent strings, so data needs an
     * even length; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    LivingEntity npc(String name, double x, String... data) {
        LivingEntity npc = new LivingEntity(level, UUID.randomUUID(), Component.literal(name));
        npc.setPos(x, 64, 0);
        for (int i = 0; i < data.length; i += 2) npc.getPersistentData().putString(data[i], data[i + 1]);
        level.addFreshEntity(npc);
        NpcActorRegistry.register(npc);
        return npc;
    }

    /**
     * The first sent message is taken as the reply, so a request that sends nothing fails here
     * with IndexOutOfBoundsException.
     */
    JsonObject request(ServerPlayer player, String op, JsonObject body) {
        body.addProperty("requestId", ++requestId);
        body.addProperty("op", op);
        sent.clear();
        MapIconServer.receive(player, body.toString());
        return sent.get(0);
    }

    JsonObject request(String op, String json) { return request(admin, op, json); }
    JsonObject request(ServerPlayer player, String op, String json) { return request(player, op, JsonParser.parseString(json).getAsJsonObject()); }

    JsonObject marker(JsonArray markers, LivingEntity npc) {
        // Markers are matched by entity id, not UUID; null means the snapshot left the NPC out.
        for (var m : markers) if (m.getAsJsonObject().get("id").getAsInt() == npc.getId()) return m.getAsJsonObject();
        return null;
    }

    @Test
    void helloAndTicksSendSnapshotsOfNearbyNpcs() {
        LivingEntity shop = npc("Trader", 10, "lorvifen_rpg_maker.shop.source.path", "shops/general.json");
        LivingEntity plain = npc("Villager", 20);
        // Mode 3 with a player_name condition naming someone else: the Ghost marker must still be
        // sent to Op, but without its icon or position.
        LivingEntity hidden = npc("Ghost", 30, "lorvifen_rpg_maker.shop.source.path", "shops/ghost.json",
                "lorvifen_rpg_maker.visibility.mode", "3",
                "lorvifen_rpg_maker.visibility.conditions", "{\"conditions\":[{\"type\":\"player_name\",\"value\":\"Someone\"}]}");
        JsonObject snapshot = request(admin, "hello", "{}");
        assertEquals("snapshot", snapshot.get("type").getAsString());
        JsonArray markers = snapshot.getAsJsonArray("markers");
        JsonObject shopMarker = marker(markers, shop);
        // A shop source path is expected to map to the bundled storefront texture under
        // NikoichuIconLibrary.PREFIX.
        assertEquals(NikoichuIconLibrary.PREFIX + "map_markers_building_shop_storefront.png",
                shopMarker.getAsJsonObject("icon").get("texture").getAsString());
        assertEquals(10, shopMarker.get("x").getAsDouble());
        assertEquals("Trader", shopMarker.get("name").getAsString());
        assertEquals("minecraft:overworld", shopMarker.get("dimension").getAsString());
        // An NPC with no sources gets no marker at all.
        assertNull(marker(markers, plain));
        assertFalse(marker(markers, hidden).has("icon"));
        assertFalse(marker(markers, hidden).has("x"));

        // Every 20th tick resends, only when the snapshot changed.
        sent.clear();
        // Ticks 1 to 20 change nothing, so nothing is sent; after the move, ticks 21 to 39 stay
        // silent and tick 40 sends x 11.
        for (int i = 0; i < 20; i++) MapIconServer.tick(server);
        assertTrue(sent.isEmpty());
        shop.setPos(11, 64, 0);
        for (int i = 0; i < 19; i++) MapIconServer.tick(server);
        assertTrue(sent.isEmpty());
        MapIconServer.tick(server);
        assertEquals(11, marker(sent.get(0).getAsJsonArray("markers"), shop).get("x").getAsDouble());
    }

    @Test
    void profilesSaveLoadListAndConflicts() throws Exception {
        // A fresh config folder answers with default.json as the path, and, as the save below
        // relies on, revision 0.
        JsonObject state = request("state", "{}");
        assertTrue(state.get("ok").getAsBoolean());
        assertEquals("default.json", state.get("path").getAsString());
        JsonObject config = state.getAsJsonObject("config");
        config.addProperty("enabled", false);
        JsonObject save = new JsonObject();
        save.add("config", config);
        save.addProperty("baseRevision", 0);
        save.addProperty("path", "night.json");
        JsonObject saved = request(admin, "save", save);
        assertTrue(saved.get("ok").getAsBoolean(), saved.toString());
        // Saving on base 0 moves the revision to 1 and makes night.json active, so repeating the
        // same save with base 0 must be a conflict.
        assertEquals(1, saved.get("baseRevision").getAsLong());
        assertEquals("night.json", saved.get("activePath").getAsString());
        assertTrue(Files.readString(dir.resolve("config/lorvifen_mapicon_integration/night.json")).contains("\"enabled\": false"));

        assertEquals("mapicon.error.conflict", request(admin, "save", save).get("message").getAsString());
        save.addProperty("baseRevision", 1);
        // With the right base but saveAs set, an existing file name is refused; a path that climbs
        // out with .. is then refused as a config error.
        save.addProperty("saveAs", true);
        assertEquals("mapicon.error.exists", request(admin, "save", save).get("message").getAsString());
        save.addProperty("path", "../escape.json");
        assertEquals("mapicon.error.config", request(admin, "save", save).get("message").getAsString());

        // default.json is not listed, since no save wrote it, and the refused saves left no files
        // behind.
        assertEquals("[\"night.json\"]", request("list", "{}").get("entries").toString());
        JsonObject loaded = request("load", "{\"path\":\"night.json\"}");
        assertFalse(loaded.getAsJsonObject("config").get("enabled").getAsBoolean());
        // A missing profile is reported as a server error, not a config error.
        assertEquals("mapicon.error.server", request("load", "{\"path\":\"missing.json\"}").get("message").getAsString());

        // The active profile lasts across a restart.
        server = new MinecraftServer();
        admin = new ServerPlayer(server.overworld(), UUID.randomUUID(), Component.literal("Op"), 2);
        JsonObject restarted = request("state", "{}");
        assertEquals("night.json", restarted.get("activePath").getAsString());
        assertEquals(1, restarted.get("baseRevision").getAsLong());
    }

    @Test
    void npcOverrideIsReadAndSavedWithConflictCheck() {
        LivingEntity shop = npc("Trader", 10, "lorvifen_rpg_maker.shop.source.path", "shops/general.json");
        // target is the NPC's entity id; the reply carries its UUID, its bindings (the shop, as
        // npc_shop) and its current override under npc.
        JsonObject state = request("state", "{\"target\":" + shop.getId() + "}");
        assertEquals(shop.getUUID().toString(), state.get("uuid").getAsString());
        assertEquals("npc_shop", state.getAsJsonArray("bindings").get(0).getAsJsonObject().get("kind").getAsString());
        // baseNpc is the override text as MapIconSettings.JSON writes it; the repeat below shows
        // that a save whose base no longer matches the stored override is refused.
        String baseNpc = net.lorvifen.mapicon.model.MapIconSettings.JSON.toJson(state.get("npc"));

        JsonObject save = new JsonObject();
        save.addProperty("target", shop.getId());
        save.addProperty("uuid", shop.getUUID().toString());
        save.addProperty("baseNpc", baseNpc);
        save.add("npc", JsonParser.parseString("{\"visibility\":\"OFF\"}"));
        JsonObject saved = request(admin, "save_npc", save);
        assertTrue(saved.get("ok").getAsBoolean(), saved.toString());
        assertTrue(shop.getPersistentData().getStringOr(CoreBridge.OVERRIDE_KEY, "").contains("OFF"));
        // The reply's snapshot follows: the NPC is now without icon.
        assertFalse(marker(sent.get(1).getAsJsonArray("markers"), shop).has("icon"));

        // Resending the old base is a conflict, and the base that works next is the one the save
        // reply returned.
        assertEquals("mapicon.error.conflict", request(admin, "save_npc", save).get("message").getAsString());
        save.addProperty("baseNpc", saved.get("baseNpc").getAsString());
        // Texture minecraft:textures/a.png at size 200 is refused as a style error, and the stored
        // override must still read OFF afterwards.
        save.add("npc", JsonParser.parseString("{\"visibility\":\"ON\",\"style\":{\"texture\":\"minecraft:textures/a.png\",\"size\":200}}"));
        assertEquals("mapicon.error.style", request(admin, "save_npc", save).get("message").getAsString());
        assertTrue(shop.getPersistentData().getStringOr(CoreBridge.OVERRIDE_KEY, "").contains("OFF"), "invalid override not stored");
        // An entity id that no NPC has gives mapicon.error.target.
        save.addProperty("target", 999_999);
        assertEquals("mapicon.error.target", request(admin, "save_npc", save).get("message").getAsString());
    }

    @Test
    void texturesAreListedByQueryAndPageWithoutBundledIcons() throws Exception {
        Path textures = dir.resolve("textures/custom");
        Files.createDirectories(textures);
        // There are twenty-five empty files from tree00 to tree24, plus rock.png; only the file
        // names matter to the listing.
        for (int i = 0; i < 25; i++) Files.write(textures.resolve(String.format("tree%02d.png", i)), new byte[0]);
        Files.write(textures.resolve("rock.png"), new byte[0]);
        // This first request must unpack the bundled icons into textures/icons/nikoichu, and the
        // totals below leave them out.
        request("state", "{}");
        assertTrue(Files.exists(dir.resolve("textures/icons/nikoichu/rpg_teleportation_stone.png")));

        // The query ignores case: TREE finds all 25 and the first page holds 20 in name order,
        // offset 20 gives the other 5, and no query gives 26, the custom files only.
        JsonObject first = request("textures", "{\"query\":\"TREE\"}");
        assertEquals(25, first.get("total").getAsInt());
        assertEquals(20, first.getAsJsonArray("entries").size());
        assertEquals("lorvifen_rpg_maker:textures/custom/tree00.png", first.getAsJsonArray("entries").get(0).getAsString());
        JsonObject second = request("textures", "{\"query\":\"tree\",\"offset\":20}");
        assertEquals(5, second.getAsJsonArray("entries").size());
        assertEquals(26, request("textures", "{}").get("total").getAsInt());
    }

    @Test
    void sourcesListTheCoreJsonFilesOfAKind() throws Exception {
        // Kind shop reads data/npc_shop, only .json files count, and entries are relative to that
        // folder with forward slashes.
        Path shops = dir.resolve("data/npc_shop/town");
        Files.createDirectories(shops);
        Files.writeString(shops.resolve("general.json"), "{}");
        Files.writeString(shops.resolve("notes.txt"), "");
        assertEquals("[\"town/general.json\"]", request("sources", "{\"kind\":\"shop\"}").get("entries").toString());
        assertEquals("[]", request("sources", "{\"kind\":\"dialogue\"}").get("entries").toString());
    }

    @Test
    void permissionAndThrottleRefuseRequests() {
        // Permission 0 is refused for list but still gets a snapshot on hello.
        ServerPlayer guest = player("Guest", 0);
        assertEquals("mapicon.error.permission", request(guest, "list", "{}").get("message").getAsString());
        assertEquals("snapshot", request(guest, "hello", "{}").get("type").getAsString());
        List<String> messages = new ArrayList<>();
        // The admin sends 25 list requests in a row: the first must succeed and at least one later
        // one must hit mapicon.error.rate, but which one fails first is left open.
        for (int i = 0; i < 25; i++) {
            JsonObject reply = request("list", "{}");
            messages.add(reply.get("ok").getAsBoolean() ? "ok" : reply.get("message").getAsString());
        }
        assertTrue(messages.contains("mapicon.error.rate"), messages.toString());
        assertEquals("ok", messages.get(0));
    }
}
