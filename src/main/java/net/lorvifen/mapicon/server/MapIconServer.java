/*
 * Answers map-icon requests from players and pushes each player a snapshot of nearby NPC markers.
 * A per-server State is created on first use and holds the settings store, the players who have
 * sent requests, the last snapshot text sent to each player, hello times and request throttles.
 * receive parses a JSON request and answers "hello" with a snapshot. Other ops need a permission
 * check and a throttle check before they read or write settings and NPC overrides, and successful
 * saves push fresh snapshots. tick prunes offline players every 20 calls and resends snapshots,
 * but only those whose text changed; transport must be assigned before any send.
 */
package net.lorvifen.mapicon.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.lorvifen.gameeditor.LorvifenEditorPaths;
import net.lorvifen.gameeditor.asset.DrmTextureAssetStore;
import net.lorvifen.gameeditor.compat.DrmMinecraft;
import net.lorvifen.mapicon.MapIconIntegration;
import net.lorvifen.mapicon.model.MapIconResolver;
import net.lorvifen.mapicon.model.MapIconSettings;
import net.lorvifen.mapicon.model.NikoichuIconLibrary;
import net.lorvifen.mapicon.model.NpcIconOverride;
import net.lorvifen.mapicon.model.SourceRef;
import net.lorvifen.mapicon.platform.Platform;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class MapIconServer {
  /**
   * Per-server bookkeeping: clients are players who get snapshots, last caches the last snapshot
   * string sent to each player so identical ones are skipped, and reportedClients records who has
   * had the first-snapshot log line.
   */
  private static final class State {
    final SettingsStore store;
    final Set<UUID> clients = new HashSet<>(), reportedClients = new HashSet<>();
    final Map<UUID, String> last = new HashMap<>();
    final Map<UUID, Long> lastHello = new HashMap<>();
    final Map<UUID, RequestThrottle> throttles = new HashMap<>();
    int ticks;

    /**
     * Opens the settings store under the server's config root and installs the icon library; any
     * failure propagates so state() can wrap it.
     */
    State(MinecraftServer server) throws Exception {
      store = new SettingsStore(Platform.configRoot(server));
      NikoichuIconLibrary.install(LorvifenEditorPaths.textures());
    }
  }

  /**
   * Keyed weakly by server so an entry can be dropped once the server is no longer referenced;
   * stop removes it explicitly.
   */
  private static final Map<MinecraftServer, State> STATES = new WeakHashMap<>();
  public static Transport transport;

  /**
   * A constructor failure becomes an IllegalStateException; inside receive its message lacks the
   * "mapicon." prefix, so the client sees mapicon.error.server.
   */
  private static State state(MinecraftServer server) {
    return STATES.computeIfAbsent(
        server,
        s -> {
          try {
            return new State(s);
          } catch (Exception ex) {
            throw new IllegalStateException("Cannot load MapIcon settings", ex);
          }
        });
  }

  public static void stop(MinecraftServer server) {
    STATES.remove(server);
  }

  /**
   * Failures are signalled by exceptions whose message is a "mapicon." key; an oversized input
   * gets no response at all.
   */
  public static void receive(ServerPlayer player, String json) {
    // Validate the untrusted packet before updating state or sending a response.
    if (json.length() > MapIconIntegration.MAX_MESSAGE) return;
    boolean refreshMarkers = false;
    State changedState = null;
    JsonObject r = new JsonObject();
    r.addProperty("type", "response");
    try {
      JsonObject req = JsonParser.parseString(json).getAsJsonObject();
      // requestId is read first so that every later error response can still carry it.
      int id = req.get("requestId").getAsInt();
      r.addProperty("requestId", id);
      State state = state(player.level().getServer());
      changedState = state;
      String op = req.get("op").getAsString();
      // Any parseable request registers the player for snapshots, even if it is later rejected.
      state.clients.add(player.getUUID());
      if (op.equals("hello")) {
        long now = System.nanoTime();
        Long previous = state.lastHello.get(player.getUUID());
        // A hello less than one second after the previous one is dropped silently, e.g. one 0.4 s
        // later; removing the cached snapshot forces the next one to be sent even if unchanged.
        if (previous != null && now - previous < 1000000000L) return;
        state.lastHello.put(player.getUUID(), now);
        state.last.remove(player.getUUID());
        sendSnapshot(player, state, loadedNpcs(player.level()));
        return;
      }
      if (!DrmMinecraft.permission(player, 2))
        throw new IllegalArgumentException("mapicon.error.permission");
      // The throttle is consulted only after the permission test passes.
      if (!state.throttles.computeIfAbsent(player.getUUID(), k -> new RequestThrottle()).accept()) {
        MapIconIntegration.LOG.warn("MapIcon request throttled: op={} requestId={}", op, id);
        throw new IllegalArgumentException("mapicon.error.rate");
      }
      // A negative or absent target means no NPC; a bad target makes every op below fail, even
      // list.
      int target = req.has("target") ? req.get("target").getAsInt() : -1;
      LivingEntity npc = target < 0 ? null : target(player, target);
      String name = req.has("path") ? req.get("path").getAsString() : state.store.active;
      if (op.equals("list")) r.add("entries", MapIconSettings.JSON.toJsonTree(state.store.list()));
      else if (op.equals("textures")) {
        // Matching is a case-insensitive substring test on non-library icons; total is the count
        // before paging, e.g. 45 matches at offset 40 return 5 entries with total 45, and a
        // negative offset is treated as 0.
        String query =
            req.has("query") ? req.get("query").getAsString().toLowerCase(Locale.ROOT) : "";
        int offset =
            req.has("offset") ? Math.max(0, req.get("offset").getAsInt()) : 0;
        List<String> icons = DrmTextureAssetStore.list().stream()
            .filter(icon -> !icon.startsWith(NikoichuIconLibrary.PREFIX))
            .filter(icon -> icon.toLowerCase(Locale.ROOT).contains(query)).sorted().toList();
        r.addProperty("total", icons.size());
        r.add("entries", MapIconSettings.JSON.toJsonTree(icons.stream().skip(offset)
            .limit(20).toList()));
      } else if (op.equals("sources"))
        r.add("entries", MapIconSettings.JSON.toJsonTree(CoreBridge.listJson(req.get("kind").getAsString())));
      else if (op.equals("state") || op.equals("load")) {
        // load reads the named file without activating it, while baseRevision always comes from
        // the active settings.
        MapIconSettings config = op.equals("load") ? state.store.read(name) : state.store.settings;
        r.add("config", MapIconSettings.JSON.toJsonTree(config));
        r.addProperty("path", op.equals("load") ? name : state.store.active);
        r.addProperty("baseRevision", state.store.settings.revision);
        r.addProperty("activePath", state.store.active);
        if (npc != null) {
          r.addProperty("uuid", npc.getUUID().toString());
          r.add("npc", MapIconSettings.JSON.toJsonTree(CoreBridge.override(npc)));
          r.add("bindings", MapIconSettings.JSON.toJsonTree(CoreBridge.sources(player, npc)));
        }
      } else if (op.equals("save_npc")) {
        // Optimistic check: the client must echo the NPC's uuid and the exact serialized override
        // it last saw, otherwise a concurrent change reports a conflict.
        if (npc == null || !npc.getUUID().toString().equals(req.get("uuid").getAsString()))
          throw new IllegalArgumentException("mapicon.error.target");
        String currentNpc =
            MapIconSettings.JSON.toJson(CoreBridge.override(npc));
        if (!req.has("baseNpc") || !currentNpc.equals(req.get("baseNpc").getAsString()))
          throw new IllegalArgumentException("mapicon.error.conflict");
        NpcIconOverride override =
            MapIconSettings.JSON.fromJson(req.get("npc"), NpcIconOverride.class);
        if (override == null) throw new IllegalArgumentException("mapicon.error.config");
        CoreBridge.setOverride(npc, override);
        // These run before the read-back check, so if that check throws the override stays applied
        // but the response is not ok and no snapshot push happens here; the next tick still sends
        // changed snapshots.
        state.last.clear();
        refreshMarkers = true;
        String stored = MapIconSettings.JSON.toJson(CoreBridge.override(npc));
        if (!stored.equals(MapIconSettings.JSON.toJson(override))) {
          throw new IllegalStateException("mapicon.error.server");
        }
        r.addProperty("baseNpc", stored);
        MapIconIntegration.LOG.info("MapIcon NPC save verified: entity={} requestId={}", npc.getId(), id);
        r.addProperty("message", "mapicon.saved");
      } else if (op.equals("save")) {
        // The revision check and the override validation both happen before anything is written,
        // so a rejected save leaves settings and the NPC untouched.
        if (req.get("baseRevision").getAsLong() != state.store.settings.revision)
          throw new IllegalArgumentException("mapicon.error.conflict");
        MapIconSettings config = MapIconSettings.parse(req.get("config").toString());
        NpcIconOverride override = null;
        if (npc != null) {
          if (!npc.getUUID().toString().equals(req.get("uuid").getAsString()))
            throw new IllegalArgumentException("mapicon.error.target");
          String currentNpc =
              MapIconSettings.JSON.toJson(CoreBridge.override(npc));
          if (!req.has("baseNpc") || !currentNpc.equals(req.get("baseNpc").getAsString()))
            throw new IllegalArgumentException("mapicon.error.conflict");
          override = MapIconSettings.JSON.fromJson(req.get("npc"), NpcIconOverride.class);
          if (override == null) throw new IllegalArgumentException("mapicon.error.config");
          override.validate();
        }
        if (req.has("saveAs") && req.get("saveAs").getAsBoolean() && Files.exists(state.store.path(name)))
          throw new IllegalArgumentException("mapicon.error.exists");
        // The new revision is one past the active revision, e.g. 7 becomes 8.
        config.revision = state.store.settings.revision + 1;
        state.store.write(name, config);
        // The override is applied only after the settings write succeeded.
        if (override != null) {
          CoreBridge.setOverride(npc, override);
          r.addProperty("baseNpc", MapIconSettings.JSON.toJson(CoreBridge.override(npc)));
        }
        state.last.clear();
        refreshMarkers = true;
        r.addProperty("baseRevision", config.revision);
        r.addProperty("path", name);
        r.addProperty("activePath", state.store.active);
        r.addProperty("message", "mapicon.applied");
      } else throw new IllegalArgumentException("mapicon.error.config");
      r.addProperty("ok", true);
    } catch (Exception ex) {
      // Only messages that start with "mapicon." reach the client; IllegalArgumentException marks
      // an expected rejection and is not logged.
      r.addProperty("ok", false);
      String message = ex.getMessage();
      r.addProperty(
          "message", message != null && message.startsWith("mapicon.") ? message : "mapicon.error.server");
      if (!(ex instanceof IllegalArgumentException))
        MapIconIntegration.LOG.warn("MapIcon request failed", ex);
    }
    String rs = r.toString();
    // An oversized response loses its entries and becomes a failure; if it is still too long,
    // nothing is sent.
    if (rs.length() > MapIconIntegration.MAX_MESSAGE) {
      r.remove("entries");
      r.addProperty("ok", false);
      r.addProperty("message", "mapicon.error.config");
      rs = r.toString();
    }
    if (rs.length() <= MapIconIntegration.MAX_MESSAGE) transport.send(player, rs);
    // Snapshots go to all registered clients only when the response that was built ended as ok.
    if (refreshMarkers
        && r.has("ok")
        && r.get("ok").getAsBoolean()) sendSnapshots(player.level().getServer(), changedState);
  }

  /**
   * Resolves an entity id to a living NPC within 128 blocks of the player (16384 is 128 squared);
   * anything else is a target error.
   */
  private static LivingEntity target(ServerPlayer player, int id) {
    Entity entity = player.level().getEntity(id);
    if (!(entity instanceof LivingEntity npc)
        || !CoreBridge.isNpc(npc)
        || npc.distanceToSqr(player) > 16384)
      throw new IllegalArgumentException("mapicon.error.target");
    return npc;
  }

  public static void tick(MinecraftServer server) {
    State state = state(server);
    // Only every 20th call does work.
    if (++state.ticks % 20 != 0) return;
    Set<UUID> online = new HashSet<>();
    for (ServerPlayer p : server.getPlayerList().getPlayers()) online.add(p.getUUID());
    // Drops all per-player data for players no longer online, so a returning player gets a fresh
    // first snapshot and a new throttle.
    state.clients.retainAll(online);
    state.last.keySet().retainAll(online);
    state.lastHello.keySet().retainAll(online);
    state.reportedClients.retainAll(online);
    state.throttles.keySet().retainAll(online);
    sendSnapshots(server, state);
  }

  private static void sendSnapshots(MinecraftServer server, State state) {
    // Scan each level at most once per pass and share the result between its players.
    Map<ServerLevel, List<LivingEntity>> loaded = new IdentityHashMap<>();
    for (ServerPlayer p : server.getPlayerList().getPlayers()) {
      if (state.clients.contains(p.getUUID()))
        sendSnapshot(p, state, loaded.computeIfAbsent(p.level(), MapIconServer::loadedNpcs));
    }
  }

  /**
   * Collects the living entities that CoreBridge treats as NPCs across the whole level.
   */
  private static List<LivingEntity> loadedNpcs(ServerLevel level) {
    List<LivingEntity> scanned = new ArrayList<>();
    for (Entity entity : level.getAllEntities())
      if (entity instanceof LivingEntity npc && npc.isAlive() && CoreBridge.isNpc(npc))
        scanned.add(npc);
    return scanned;
  }

  private static void sendSnapshot(ServerPlayer p, State state, List<LivingEntity> loaded) {
    List<LivingEntity> npcs = new ArrayList<>();
    for (LivingEntity npc : loaded) {
      // Keeps NPCs within 4096 blocks of the player.
      if (npc.distanceToSqr(p) <= 4096L * 4096L) npcs.add(npc);
    }
    // Nearest first, so when the size or count limits cut the list, the farthest NPCs are the ones
    // dropped.
    npcs.sort(Comparator.comparingDouble(n -> n.distanceToSqr(p)));
    JsonArray markers = new JsonArray();
    int size = 0;
    for (LivingEntity npc : npcs) {
      List<SourceRef> bindings = CoreBridge.sources(p, npc);
      NpcIconOverride override = CoreBridge.override(npc);
      // NPCs with no bindings, inherited visibility and no style of their own get no marker.
      if (bindings.isEmpty()
          && override.visibility == NpcIconOverride.Visibility.INHERIT
          && override.style == null) continue;
      var style = MapIconResolver.resolve(
          state.store.settings, bindings, override);
      // A hidden NPC still gets a marker, but with only id, uuid and dimension, and no name,
      // position or icon.
      if (!CoreBridge.visible(p, npc)) style = null;
      var marker = new JsonObject();
      marker.addProperty("id", npc.getId());
      marker.addProperty("uuid", npc.getUUID().toString());
      marker.addProperty("dimension", p.level().dimension().identifier().toString());
      if (style != null) {
        String name = npc.getDisplayName().getString();
        marker.addProperty("name", name.substring(0, Math.min(80, name.length())));
        marker.addProperty("x", npc.getX());
        marker.addProperty("y", npc.getY());
        marker.addProperty("z", npc.getZ());
        marker.add("icon", MapIconSettings.JSON.toJsonTree(style));
      }
      // Stop adding markers before the packet would exceed the transport limit.
      size += marker.toString().length() + 1;
      if (size > MapIconIntegration.MAX_MESSAGE - 512) break;
      markers.add(marker);
      if (markers.size() >= 512) break;
    }
    JsonObject packet = new JsonObject();
    packet.addProperty("type", "snapshot");
    packet.addProperty("enabled", state.store.settings.enabled);
    packet.add("markers", markers);
    String s = packet.toString();
    // The cache is updated only when a packet is actually sent, so an unchanged or oversized
    // snapshot is retried on the next pass.
    if (!s.equals(state.last.get(p.getUUID())) && s.length() <= MapIconIntegration.MAX_MESSAGE) {
      transport.send(p, s);
      state.last.put(p.getUUID(), s);
      // Logs once per player until tick prunes them after they go offline.
      if (state.reportedClients.add(p.getUUID()))
        MapIconIntegration.LOG.info(
            "MapIcon initial snapshot sent: managed={} dimension={}",
            markers.size(),
            p.level().dimension().identifier());
    }
  }

  private MapIconServer() {}
}
