/*
 * Keeps the client's copy of the server's marker snapshot and carries request and response traffic
 * for the map icon editor. Outgoing JSON goes through the replaceable sender consumer. Incoming
 * strings arrive in receive, which either completes a pending request by its requestId or replaces
 * the whole marker map from a snapshot. tick must be called repeatedly: it times out stale
 * requests, resets the markers and sends hello when the client level object changes, repeats hello
 * every 20 calls until a snapshot arrives, and runs the registered backends every 10 calls. All
 * state is static and shared by its callers.
 */
package net.lorvifen.mapicon.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.lorvifen.gameeditor.api.client.LorvifenClientEditorRegistry;
import net.lorvifen.gameeditor.api.client.LorvifenRpgMakerClientApi;
import net.lorvifen.mapicon.MapIconIntegration;
import net.lorvifen.mapicon.model.IconStyle;
import net.lorvifen.mapicon.model.MapIconSettings;
import net.lorvifen.mapicon.platform.Platform;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public final class MapIconClient {
    /**
     * Receives each outgoing JSON string. The default does nothing, so until it is replaced
     * requests are recorded but never answered, and each ends with the timeout reply after 10
     * seconds.
     */
    public static Consumer<String> sender = json -> {};

    /**
     * One managed entity from the last snapshot. When the server sent the entry without an icon,
     * icon is null, the coordinates are 0 and the name is empty.
     */
    public record Marker(int id, UUID uuid, String dimension, String name,
                         double x, double y, double z, IconStyle icon) {
        /**
         * Uses the live entity position when it can be resolved, so icons follow moving entities
         * between snapshots, and falls back to the snapshot coordinate otherwise.
         */
        public double px() {
            Entity e = entity(); return e == null ? x : e.getX();
        }
        public double py() {
            Entity e = entity(); return e == null ? y : e.getY();
        }
        public double pz() {
            Entity e = entity(); return e == null ? z : e.getZ();
        }
        /**
         * Returns the entity only when the client level is in the marker's dimension and the
         * entity found by numeric id carries the same UUID, so an id that now belongs to another
         * entity is not used.
         */
        private Entity entity() {
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null || !level.dimension().identifier().toString().equals(dimension)) return null;
            Entity e = level.getEntity(id);
            return e != null && e.getUUID().equals(uuid) ? e : null;
        }
    }

    private record Pending(long deadline, Consumer<JsonObject> action) {}

    /**
     * Keyed by requestId; request refuses to add more than 16 entries.
     */
    private static final Map<Integer, Pending> PENDING = new HashMap<>();
    /**
     * Replaced as a whole and never mutated, so any reader sees either the old map or the new
     * unmodifiable map.
     */
    private static volatile Map<UUID, Marker> markers = Map.of();
    /**
     * The level object the current markers belong to; tick compares it by identity with the
     * client's level to detect a level change.
     */
    private static Object markerLevel;
    private static final List<Runnable> BACKENDS = new ArrayList<>();
    private static int sequence;
    /**
     * Counts only ticks that have a level loaded; it drives the 10-, 20- and 100-tick periods in
     * tick.
     */
    private static int ticks;
    private static boolean xaeroReady;
    private static boolean snapshotReported;
    /**
     * True at startup, after clear and after each level change, until a snapshot is parsed; while
     * it is true, tick resends hello.
     */
    private static boolean awaitingSnapshot = true;

    public static Collection<Marker> markers() { return markers.values(); }
    public static boolean managed(Entity entity) {
        Marker marker = markers.get(entity.getUUID());
        return marker != null && marker.id() == entity.getId()
                && entity.level().dimension().identifier().toString().equals(marker.dimension());
    }
    public static void backend(Runnable updater) { BACKENDS.add(updater); }

    public static void initialize() {
        try {
            // Probes for the NPC addon registry before MapIconNpcAddon is touched, so that class's
            // references to the registry are only resolved when it exists. LinkageError is also
            // caught.
            Class.forName("net.lorvifen.gameeditor.api.client.NpcEditorAddonRegistry");
            MapIconNpcAddon.register();
        } catch (ClassNotFoundException | LinkageError unavailable) {
            MapIconIntegration.LOG.info("NPC addon panels unavailable; standalone editor remains available");
        }
        LorvifenClientEditorRegistry.register(MapIconIntegration.EDITOR,
                (id, doc) -> Minecraft.getInstance().gui.setScreen(new MapIconEditorScreen(id)));
        LorvifenClientEditorRegistry.registerSource(MapIconIntegration.EDITOR, (id, doc, mode) ->
                Minecraft.getInstance().gui.setScreen(MapIconEditorScreen.fromSource(id, mode)));
        LorvifenClientEditorRegistry.registerTarget(MapIconIntegration.EDITOR,
                (id, doc) -> Minecraft.getInstance().gui.setScreen(new MapIconEditorScreen(id)));
        LorvifenRpgMakerClientApi.registerConfigTab("lorvifen_mapicon_integration:main",
                "MapIcon Integration", 850, MapIconConfigTab::new);
    }

    /**
     * Consumes a requestId but registers no callback, so any response carrying that id finds no
     * pending entry and is dropped in receive.
     */
    public static void hello() {
        JsonObject q = new JsonObject(); q.addProperty("requestId", ++sequence);
        q.addProperty("op", "hello"); sender.accept(q.toString());
    }

    public static void request(JsonObject q, Consumer<JsonObject> reply) {
        // At 16 outstanding requests the callback is answered at once with a rate error, and
        // nothing is sent.
        if (PENDING.size() >= 16) {
            JsonObject error = new JsonObject();
            error.addProperty("ok", false); error.addProperty("message", "mapicon.error.rate");
            reply.accept(error); return;
        }
        int id = ++sequence;
        q.addProperty("requestId", id);
        // Registered before sending, so a reply that sender delivers synchronously still finds its
        // callback.
        PENDING.put(id, new Pending(System.currentTimeMillis() + 10_000L, reply));
        sender.accept(q.toString());
    }

    public static JsonObject operation(String op, int target) {
        JsonObject q = new JsonObject(); q.addProperty("op", op); q.addProperty("target", target); return q;
    }

    public static void receive(String json) {
        try {
            // Packets longer than MAX_MESSAGE characters are ignored without a log line.
            if (json.length() > MapIconIntegration.MAX_MESSAGE) return;
            // A missing field, a wrong type or a bad UUID throws into the catch below, which only
            // logs. Because markers is assigned after the loop, a bad snapshot leaves the previous
            // markers in place.
            JsonObject packet = JsonParser.parseString(json).getAsJsonObject();
            if (packet.get("type").getAsString().equals("response")) {
                // Removing the entry means a duplicate response, or one arriving after tick has
                // timed the request out, is ignored.
                Pending pending = PENDING.remove(packet.get("requestId").getAsInt());
                if (pending != null) pending.action.accept(packet);
                return;
            }
            if (!packet.get("type").getAsString().equals("snapshot")) return;
            Map<UUID, Marker> next = new LinkedHashMap<>();
            JsonArray entries = packet.getAsJsonArray("markers");
            // A snapshot with more than 512 entries is discarded entirely, and the old map is
            // kept.
            if (entries.size() > 512) return;
            for (JsonElement entry : entries) {
                JsonObject marker = entry.getAsJsonObject();
                UUID uuid = UUID.fromString(marker.get("uuid").getAsString());
                // Entries without an icon skip reading coordinates and name. An exception from
                // validate rejects the whole snapshot through the catch.
                IconStyle icon = null;
                if (marker.has("icon")) {
                    icon = MapIconSettings.JSON.fromJson(marker.get("icon"), IconStyle.class);
                    icon.validate();
                }
                double x = icon == null ? 0 : marker.get("x").getAsDouble();
                double y = icon == null ? 0 : marker.get("y").getAsDouble();
                double z = icon == null ? 0 : marker.get("z").getAsDouble();
                // Entries with NaN or infinite coordinates are dropped one at a time, and the rest
                // of the snapshot is kept.
                if (Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z))
                    next.put(uuid, new Marker(marker.get("id").getAsInt(), uuid,
                            marker.get("dimension").getAsString(), icon == null ? "" : marker.get("name").getAsString(),
                            x, y, z, icon));
            }
            // Recording the level here stops the next tick from seeing a level change and wiping
            // this snapshot.
            markerLevel = Minecraft.getInstance().level;
            markers = Collections.unmodifiableMap(next);
            awaitingSnapshot = false;
            // Logs only once until clear resets the flag. Example: three entries, one of them
            // without an icon, log managed=3 visible=2.
            if (!snapshotReported) {
                snapshotReported = true;
                MapIconIntegration.LOG.info("MapIcon initial snapshot received: managed={} visible={}",
                        next.size(), next.values().stream().filter(marker -> marker.icon() != null).count());
            }
            update();
        } catch (Exception ex) {
            MapIconIntegration.LOG.warn("Invalid MapIcon client packet", ex);
        }
    }

    public static void clear() {
        // Pending callbacks are discarded without being called, and backends then run once against
        // the empty map.
        markers = Map.of(); markerLevel = null; snapshotReported = false; awaitingSnapshot = true; PENDING.clear();
        ClientIconTextures.clear(); update();
    }

    /**
     * Each backend runs in its own try block, so a failing backend is logged and the rest still
     * run.
     */
    private static void update() {
        for (Runnable backend : BACKENDS) {
            try { backend.run(); } catch (Exception ex) { MapIconIntegration.LOG.warn("Map integration update failed", ex); }
        }
    }

    public static void tick() {
        List<Pending> expired = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Expired entries are collected first and their callbacks run after removeIf finishes, so
        // a callback that issues a new request does not modify PENDING during iteration. A request
        // sent at time t expires on the first tick after t + 10000 ms.
        PENDING.entrySet().removeIf(entry -> {
            if (now <= entry.getValue().deadline) return false;
            expired.add(entry.getValue()); return true;
        });
        for (Pending pending : expired) {
            JsonObject timeout = new JsonObject();
            timeout.addProperty("ok", false); timeout.addProperty("message", "mapicon.error.timeout");
            pending.action.accept(timeout);
        }
        ClientLevel level = Minecraft.getInstance().level;
        // Any new level object, including null after leaving a world, empties the markers and sets
        // awaitingSnapshot. hello is sent only when a level exists.
        if (markerLevel != level) {
            markers = Map.of(); markerLevel = level; awaitingSnapshot = true; update();
            if (level != null) hello();
        }
        if (level == null) return;
        if ((++ticks % 20 == 0) && awaitingSnapshot) hello();
        // Retries the bootstrap on each tick while either map mod is loaded, until its initialize
        // returns true. Loading the bootstrap by name keeps references to those mods out of this
        // class.
        if (!xaeroReady && (Platform.loaded("xaerominimap") || Platform.loaded("xaeroworldmap"))) {
            try {
                xaeroReady = (boolean) Class.forName("net.lorvifen.mapicon.compat.XaeroBootstrap")
                        .getMethod("initialize").invoke(null);
            } catch (Exception ex) {
                // Failures are logged only on ticks divisible by 100, which limits repeated log
                // lines.
                if (ticks % 100 == 0) MapIconIntegration.LOG.warn("Xaero integration unavailable", ex);
            }
        }
        if (ticks % 10 == 0) update();
    }

    private MapIconClient() {}
}
