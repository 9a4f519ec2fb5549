/*
 * Boots the mod through the stub host under each loader name and checks a full client and server
 * round trip. A login brings a marker snapshot, and server ticks refresh it on the twentieth tick.
 * A save request writes the profile file, a resource reload bumps the client texture generation,
 * and logout empties the markers. A restart then reads back a profile edited on disk. Each test
 * points the config, texture and data folders into its own temporary directory, so every run
 * starts with no files. The list returned by request is read right after the call, so replies are
 * expected to arrive within it.
 */
package net.lorvifen.mapicon.platform;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lorvifen.gameeditor.api.npc.NpcActorRegistry;
import net.lorvifen.mapicon.client.ClientIconTextures;
import net.lorvifen.mapicon.client.MapIconClient;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import stubhost.Host;
import stubhost.Network;

/** The mod as each loader boots it, the client and the integrated server talking through the loader's networking. */
class LoaderBootTest {
    @TempDir Path dir;

    @BeforeEach
    void folders() {
        // These properties are set before Host.load, so every path the mod resolves lands inside
        // this test's directory; JUnit gives each test method a new one.
        System.setProperty("mapicon.configDir", dir.resolve("config").toString());
        System.setProperty("lorvifen.texturesDir", dir.resolve("textures").toString());
        System.setProperty("lorvifen.dataDir", dir.resolve("data").toString());
    }

    /**
     * The op name is added to the caller's body, which is then sent through MapIconClient; every
     * reply handed to the callback is collected, and an empty list means the request went
     * unanswered.
     */
    static List<JsonObject> request(String op, JsonObject body) {
        List<JsonObject> replies = new ArrayList<>();
        body.addProperty("op", op);
        MapIconClient.request(body, replies::add);
        return replies;
    }

    /**
     * This reads the x of the first marker in the client's set; each test keeps exactly one marker
     * NPC, so iteration order does not matter.
     */
    static double markerX() { return MapIconClient.markers().iterator().next().x(); }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge", "neoforge"})
    void bootsJoinsSavesReloadsAndRestarts(String loader) throws Exception {
        Host host = Host.load(loader);
        LivingEntity shop = new LivingEntity(host.server.overworld(), UUID.randomUUID(), Component.literal("Trader"));
        shop.setPos(10, 64, 0);
        // Without a source an NPC gets no marker (MapIconServerTest checks this with a plain NPC),
        // so the shop path is what makes this entity show up.
        shop.getPersistentData().putString("lorvifen_rpg_maker.shop.source.path", "shops/general.json");
        host.server.overworld().addFreshEntity(shop);
        NpcActorRegistry.register(shop);

        host.login("Op", 2);
        assertEquals(shop.getUUID(), MapIconClient.markers().iterator().next().uuid(), "snapshot after hello");
        shop.setPos(20, 64, 0);
        // After the move, 19 ticks still show x 10 and the next one shows x 20, so no snapshot may
        // go out between login and the twentieth tick.
        host.tick(19);
        assertEquals(10, markerX());
        host.tick();
        assertEquals(20, markerX(), "snapshot every 20 server ticks");

        JsonObject config = request("state", new JsonObject()).get(0).getAsJsonObject("config");
        config.addProperty("enabled", false);
        JsonObject save = new JsonObject();
        save.add("config", config);
        // Revision 0 is the base a fresh profile folder starts from; the saved file must then hold
        // enabled false.
        save.addProperty("baseRevision", 0);
        save.addProperty("path", "default.json");
        JsonObject reply = request("save", save).get(0);
        assertTrue(reply.get("ok").getAsBoolean(), reply.toString());
        Path profile = dir.resolve("config/lorvifen_mapicon_integration/default.json");
        assertFalse(JsonParser.parseString(Files.readString(profile)).getAsJsonObject().get("enabled").getAsBoolean());

        long generation = ClientIconTextures.generation();
        host.reload();
        assertEquals(generation + 1, ClientIconTextures.generation(), "texture cache dropped");

        host.logout();
        assertTrue(MapIconClient.markers().isEmpty());

        // The profile is edited on disk with revision 7 after stop, so the next login must read
        // the file rather than keep the earlier state in memory.
        host.stop();
        JsonObject changed = JsonParser.parseString(Files.readString(profile)).getAsJsonObject();
        changed.addProperty("revision", 7);
        Files.writeString(profile, changed.toString());
        host.login("Op", 2);
        assertEquals(7, request("state", new JsonObject()).get(0).getAsJsonObject("config").get("revision").getAsInt());
        host.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge", "neoforge"})
    void clientMessagesAreDroppedOutsideAGameAndOnAServerWithoutTheMod(String loader) {
        Host host = Host.load(loader);
        // Before login there is no game, so the request must get no reply at all rather than fail.
        assertTrue(request("list", new JsonObject()).isEmpty());
        // Closing the payload's channel on the server side plays a server without the mod; the
        // request after login must also go unanswered.
        Network.closeOnServer(MapIconPayload.TYPE.id());
        host.login("Op", 2);
        assertTrue(request("list", new JsonObject()).isEmpty());
        host.stop();
    }

    @Test
    void payloadCodecsCarry262144CharactersAndRefuseMore() {
        // 262144 characters is the limit: the longest string must round trip through both
        // MapIconPayload's codec and the Forge packet, and one more character must be refused.
        String max = "x".repeat(262_144), over = max + "x";
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        MapIconPayload.CODEC.encode(buf, new MapIconPayload(max));
        assertEquals(max, MapIconPayload.CODEC.decode(buf).json());
        assertThrows(IllegalArgumentException.class, () -> MapIconPayload.CODEC.encode(new RegistryFriendlyByteBuf(), new MapIconPayload(over)));
        RegistryFriendlyByteBuf longer = new RegistryFriendlyByteBuf();
        // writeUtf with the string's own length as its limit lets all 262145 characters in, so the
        // decoder's own length check is tested apart from the encoder's.
        longer.writeUtf(over, over.length());
        assertThrows(IllegalArgumentException.class, () -> MapIconPayload.CODEC.decode(longer));

        FriendlyByteBuf forge = new FriendlyByteBuf();
        ForgeEntrypoint.Packet.encode(new ForgeEntrypoint.Packet(max), forge);
        assertEquals(max, ForgeEntrypoint.Packet.decode(forge).json());
        assertThrows(IllegalArgumentException.class, () -> ForgeEntrypoint.Packet.encode(new ForgeEntrypoint.Packet(over), new FriendlyByteBuf()));
    }
}
