/*
 * Mirrors the client's icon markers into JourneyMap as marker overlays and suppresses JourneyMap's
 * own radar entry for every entity that MapIconClient manages. initialize subscribes the radar
 * handler and hands update to MapIconClient.backend. Each update walks the markers in the current
 * dimension and creates, rebuilds, moves or leaves alone one overlay per marker UUID. It then
 * removes every overlay whose marker was not kept in that pass. The overlays map holds the live
 * JourneyMap objects, and shown holds the state last pushed for the same UUID, which is what the
 * next pass compares against.
 */
package net.lorvifen.mapicon.compat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.common.event.ClientEventRegistry;

import net.lorvifen.mapicon.MapIconIntegration;
import net.lorvifen.mapicon.client.ClientIconTextures;
import net.lorvifen.mapicon.client.MapIconClient;
import net.lorvifen.mapicon.model.IconStyle;
import net.lorvifen.mapicon.platform.JourneyMapContexts;
import net.lorvifen.mapicon.platform.Platform;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

@journeymap.api.v2.common.JourneyMapPlugin(apiVersion = "2.0.0")
public final class JourneyMapPlugin implements IClientPlugin {
    /**
     * Snapshot of what was last pushed for a marker; textureSource is compared by identity, so a
     * new texture object registered under the same id counts as a change even if the id is
     * unchanged.
     */
    private record Shown(Appearance appearance, BlockPos point, Object textureSource, long generation) {}
    /**
     * Visible properties of a marker, compared with record equality; any difference makes update
     * rebuild the icon, dimension, title and label.
     */
    private record Appearance(
            ClientIconTextures.Texture texture,
            int size,
            int color,
            boolean minimap,
            boolean worldmap,
            String title,
            String dimension
    ) {}

    private IClientAPI api;
    private boolean initialized;
    /**
     * Starts at -1, which keep.size() can never equal, so the first update with a level always
     * logs.
     */
    private int reportedVisible = -1;
    /**
     * Both maps are keyed by marker UUID; an entry in shown is written only after its overlay has
     * been put and shown.
     */
    private final Map<UUID, MarkerOverlay> overlays = new HashMap<>();
    private final Map<UUID, Shown> shown = new HashMap<>();

    public String getModId() {
        return "lorvifen_mapicon_integration";
    }

    @Override
    public void initialize(IClientAPI api) {
        // The api is stored before the guard, so a repeated initialize swaps the api that update
        // uses while the subscription and backend registration happen only once.
        this.api = api;
        if (initialized) {
            return;
        }
        initialized = true;
        MapIconIntegration.LOG.info("JourneyMap NPC icon integration initialized (API 2)");
        ClientEventRegistry.ENTITY_RADAR_UPDATE_EVENT.subscribe("lorvifen_mapicon_integration", event -> {
            // The wrapped entity reference can yield null; such events are left untouched.
            Entity entity = event.getWrappedEntity().getEntityRef().get();
            if (entity != null && MapIconClient.managed(entity)) {
                event.getWrappedEntity().setDisable(true);
                event.cancel();
            }
        });
        MapIconClient.backend(this::update);
    }

    private void update() {
        ClientLevel level = Minecraft.getInstance().level;
        // With no level the dimension is empty, and the marker loop below is skipped entirely.
        String dimension = level == null ? "" : level.dimension().identifier().toString();
        Set<UUID> keep = new HashSet<>();
        // When there is no level or the player disallows this plugin's markers, keep stays empty
        // and the cleanup loop removes every overlay.
        if (level != null && api.playerAccepts("lorvifen_mapicon_integration", DisplayType.Marker)) {
            for (MapIconClient.Marker marker : MapIconClient.markers()) {
                IconStyle style = marker.icon();
                // Skips markers with no style, markers in another dimension, and styles enabled
                // for neither the minimap nor the world map.
                if (style == null || !dimension.equals(marker.dimension()) || (!style.minimap && !style.worldmap)) {
                    continue;
                }
                try {
                    ClientIconTextures.Texture texture = ClientIconTextures.get(style.texture);
                    BlockPos point = BlockPos.containing(marker.px(), marker.py(), marker.pz());
                    String title = style.showName ? marker.name() : "";
                    Appearance appearance = new Appearance(
                            texture,
                            style.size,
                            style.color,
                            style.minimap,
                            style.worldmap,
                            title,
                            marker.dimension()
                    );
                    // The live texture object and ClientIconTextures' generation counter together
                    // detect a reloaded texture that Appearance alone would not show.
                    Object source = Minecraft.getInstance().getTextureManager().getTexture(texture.id());
                    long generation = ClientIconTextures.generation();
                    Shown previous = shown.get(marker.uuid());
                    MarkerOverlay overlay = overlays.get(marker.uuid());
                    // An existing overlay is discarded when there is no previous record, the
                    // texture object changed identity, or the generation moved on. For example, a
                    // generation stored as 3 and now 4 removes the overlay, and the null overlay
                    // below forces a full rebuild.
                    if (overlay != null && (previous == null
                            || previous.textureSource() != source
                            || previous.generation() != generation)) {
                        api.remove(overlay);
                        overlays.remove(marker.uuid());
                        overlay = null;
                    }

                    // A null overlay always counts as an appearance change, so a discarded or
                    // missing overlay is rebuilt.
                    boolean appearanceChanged = overlay == null
                            || previous == null
                            || !appearance.equals(previous.appearance());
                    boolean positionChanged = previous == null || !point.equals(previous.point());
                    // Unchanged markers must still be added to keep, or the cleanup loop would
                    // remove their overlays.
                    if (!appearanceChanged && !positionChanged) {
                        keep.add(marker.uuid());
                        continue;
                    }
                    if (appearanceChanged) {
                        // The image takes the texture's pixel size but is displayed as a
                        // style.size square; centered anchors place the icon's middle on the
                        // marker point.
                        MapImage image = new MapImage(texture.id(), texture.width(), texture.height());
                        image.setDisplayWidth(style.size)
                                .setDisplayHeight(style.size)
                                .setColor(style.color)
                                .setBlur(false)
                                .centerAnchors();
                        if (overlay == null) {
                            overlay = new MarkerOverlay("lorvifen_mapicon_integration", point, image);
                            overlays.put(marker.uuid(), overlay);
                        } else {
                            overlay.setIcon(image);
                        }
                        // The marker's dimension string is turned into a dimension key through
                        // Platform.resource so the overlay shows only in that dimension.
                        overlay.setDimension(ResourceKey.create(
                                Registries.DIMENSION,
                                Platform.resource(marker.dimension())
                        ));
                        overlay.setTitle(title);
                        overlay.setLabel(title);
                        JourneyMapContexts.apply(overlay, style);
                    }
                    if (positionChanged) {
                        overlay.setPoint(point);
                    }
                    // Any change, even a position-only move, flags a rerender and re-shows the
                    // overlay before the new snapshot is recorded.
                    overlay.flagForRerender();
                    api.show(overlay);
                    shown.put(marker.uuid(), new Shown(appearance, point, source, generation));
                    keep.add(marker.uuid());
                } catch (Exception ex) {
                    MapIconIntegration.LOG.warn("Cannot display JourneyMap NPC icon: {}", marker.uuid(), ex);
                }
            }
        }
        // Removes each overlay not kept this pass from JourneyMap, from shown and from overlays,
        // using the iterator so the map can be changed while walking it.
        Iterator<Map.Entry<UUID, MarkerOverlay>> iterator = overlays.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, MarkerOverlay> entry = iterator.next();
            if (!keep.contains(entry.getKey())) {
                api.remove(entry.getValue());
                shown.remove(entry.getKey());
                iterator.remove();
            }
        }
        // Logs only when the visible count differs from the last one logged; for example, three
        // visible markers log once and stay quiet until the count changes.
        if (level != null && reportedVisible != keep.size()) {
            reportedVisible = keep.size();
            MapIconIntegration.LOG.info("JourneyMap NPC markers updated: visible={} managed={}", keep.size(),
                    MapIconClient.markers().size());
        }
    }
}
