/*
 * Drives JourneyMap and both of Xaero's maps with hand-built snapshot packets passed to
 * MapIconClient.receive, then reads back what each map shows. On JourneyMap, only overworld
 * markers with an icon become overlays, overlays follow their entities on ticks, and radar dots
 * are hidden for every entity in the snapshot. On Xaero's maps, the test checks the per-map
 * visibility flags and the drawn size, colour and offset.
 */
package net.lorvifen.mapicon.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.UUID;

import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.client.JourneymapClient;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import xaero.common.HudMod;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.map.WorldMap;
import xaero.map.element.MapElementRenderHandler;
import xaero.map.element.render.ElementRenderInfo;
import xaero.map.element.render.ElementRenderLocation;

/** JourneyMap and Xaero's maps as their mods run them, fed the server's snapshot packets. */
class MapDisplaysTest extends ClientServerJoin {
    static final JourneymapClient JOURNEYMAP = new JourneymapClient();

    @BeforeAll
    static void startMaps() throws Exception {
        HudMod.INSTANCE = new HudMod();
        WorldMap.mapElementRenderHandler = new MapElementRenderHandler();
        assertEquals(1, JOURNEYMAP.start("fabric").size());
    }

    /** Each NPC given as entity, dimension and icon JSON (null: hidden), sent as one snapshot. */
    static void snapshot(Object... npcs) {
        JsonArray markers = new JsonArray();
        // Steps through the arguments in threes; a null icon leaves the icon key out entirely
        // instead of sending JSON null.
        for (int i = 0; i < npcs.length; i += 3) {
            LivingEntity npc = (LivingEntity) npcs[i];
            JsonObject m = new JsonObject();
            m.addProperty("id", npc.getId()); m.addProperty("uuid", npc.getUUID().toString()); m.addProperty("dimension", (String) npcs[i + 1]);
            m.addProperty("name", npc.getDisplayName().getString());
            m.addProperty("x", npc.getX()); m.addProperty("y", npc.getY()); m.addProperty("z", npc.getZ());
            if (npcs[i + 2] != null) m.add("icon", JsonParser.parseString((String) npcs[i + 2]));
            markers.add(m);
        }
        JsonObject packet = new JsonObject();
        packet.addProperty("type", "snapshot"); packet.add("markers", markers);
        MapIconClient.receive(packet.toString());
    }

    /**
     * Unlike npc in the base class, this entity is not registered with NpcActorRegistry, so only
     * the snapshot ties it to a marker.
     */
    LivingEntity entity(String name, double x, double z) {
        LivingEntity npc = new LivingEntity(server.overworld(), UUID.randomUUID(), Component.literal(name));
        npc.setPos(x, 64, z);
        server.overworld().addFreshEntity(npc);
        return npc;
    }

    @Test
    void journeyMapShowsMovesAndRemovesOverlaysAndHidesRadarDots() {
        LivingEntity guard = entity("Guard", 10.5, -4.5), cow = entity("Cow", 1, 1), ghost = entity("Ghost", 2, 2);
        snapshot(guard, "minecraft:overworld", "{}", entity("Trader", 3, 3), "minecraft:the_nether", "{}", ghost, "minecraft:overworld", null);
        // Only Guard becomes an overlay: Trader is in the nether and Ghost has no icon.
        assertEquals(1, JOURNEYMAP.overlays().size());
        MarkerOverlay overlay = JOURNEYMAP.overlays().iterator().next();
        assertEquals("Guard", overlay.getTitle());
        // The block position floors the coordinates: 10.5 gives 10 and -4.5 gives -5.
        assertEquals(new BlockPos(10, 64, -5), overlay.getPoint());

        guard.setPos(11.5, 64, -4.5);
        // Ten ticks with no new snapshot move the overlay point with the entity, and 11.5 floors
        // to 11.
        for (int i = 0; i < 10; i++) MapIconClient.tick();
        assertEquals(new BlockPos(11, 64, -5), overlay.getPoint());

        JOURNEYMAP.radar();
        assertTrue(JOURNEYMAP.dotHidden(guard));
        // Ghost's dot is hidden even though it has no overlay, while Cow, which is not in the
        // snapshot, keeps its dot.
        assertTrue(JOURNEYMAP.dotHidden(ghost));
        assertFalse(JOURNEYMAP.dotHidden(cow));

        // An empty snapshot replaces the previous one and removes every overlay.
        snapshot();
        assertTrue(JOURNEYMAP.overlays().isEmpty());
    }

    @Test
    void xaeroMapsDrawVisibleMarkersOnly() {
        ModList.get().add("xaerominimap");
        ModList.get().add("xaeroworldmap");
        // Hidden has no icon and Far is in the nether, so neither is drawn. Scout has minimap
        // false and Guide has worldmap false, so each appears on only the other map.
        snapshot(entity("Smith", 4, 6), "minecraft:overworld", "{\"color\":3368652}", entity("Hidden", 5, 5), "minecraft:overworld", null,
                entity("Far", 6, 6), "minecraft:the_nether", "{}", entity("Scout", 7, 7), "minecraft:overworld", "{\"minimap\":false}",
                entity("Guide", 8, 8), "minecraft:overworld", "{\"worldmap\":false}");
        MapIconClient.tick();
        List<String> minimap = HudMod.INSTANCE.getMinimap().getOverMapRendererHandler()
                .render(new MinimapElementRenderInfo(MinimapElementRenderLocation.OVER_MINIMAP, Level.OVERWORLD, 0, 64, 0, 1), 64);
        List<String> worldmap = WorldMap.mapElementRenderHandler.render(new ElementRenderInfo(ElementRenderLocation.WORLD_MAP, Level.OVERWORLD, 0, 0, 2));
        assertEquals(2, minimap.size());
        assertTrue(minimap.get(0).startsWith("[Xaero's Minimap] Smith: icon 16x16 centred at +4,+6 px from the player"), minimap.get(0));
        // 3368652 in decimal is 0x3366CC, printed as colour #3366CC.
        assertTrue(minimap.get(0).contains("colour #3366CC"), minimap.get(0));
        assertTrue(minimap.get(1).startsWith("[Xaero's Minimap] Guide:"));
        assertEquals(2, worldmap.size());
        // For Smith at x 4, z 6, the world map offset +8,+12 is twice the minimap's +4,+6,
        // matching the scale 2 against 1 in the last render-info argument.
        assertTrue(worldmap.get(0).startsWith("[Xaero's World Map] Smith: icon 16x16 centred at +8,+12 px from the player"), worldmap.get(0));
        assertTrue(worldmap.get(1).startsWith("[Xaero's World Map] Scout:"));
    }
}
