/*
 * Checks the client's markers and requests. After a few server ticks, only the NPC with a shop
 * source has a marker; that marker tracks the live entity until clear drops it. A request whose
 * reply never arrives fails with a timeout error.
 */
package net.lorvifen.mapicon.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class MapIconClientTest extends ClientServerJoin {
    @Test
    void keepsSnapshotMarkersAndDropsThemOnClear() {
        LivingEntity shop = npc("Trader", 10, "lorvifen_rpg_maker.shop.source.path", "shops/general.json");
        npc("Villager", 20);
        // Twenty server ticks; the shop NPC gets a marker and the plain Villager gets none.
        host.tick(20);
        assertEquals(1, MapIconClient.markers().size());
        MapIconClient.Marker marker = MapIconClient.markers().iterator().next();
        assertEquals(shop.getUUID(), marker.uuid());
        assertEquals("Trader", marker.name());
        assertNotNull(marker.icon());
        assertTrue(MapIconClient.managed(shop));
        // The client level sees the server's entities, so the marker follows the NPC between snapshots.
        shop.setPos(42, 64, 7);
        assertEquals(42, marker.px());
        // px follows the live position, 42, while x keeps the snapshot's 10.
        assertEquals(10, marker.x());
        MapIconClient.clear();
        assertTrue(MapIconClient.markers().isEmpty());
        assertFalse(MapIconClient.managed(shop));
    }

    @Test
    void replyReachesItsCallbackAndALostRequestTimesOut() throws InterruptedException {
        List<JsonObject> replies = new ArrayList<>();
        MapIconClient.request(MapIconClient.operation("list", -1), replies::add);
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).get("ok").getAsBoolean());
        // This sender drops every message, so the second request never gets a reply.
        MapIconClient.sender = json -> {};
        MapIconClient.request(MapIconClient.operation("list", -1), replies::add);
        MapIconClient.tick();
        assertEquals(1, replies.size());
        // The tick before the wait left the request pending, and after 10.05 s the next tick fails
        // it.
        Thread.sleep(10_050);
        MapIconClient.tick();
        assertEquals(2, replies.size());
        assertFalse(replies.get(1).get("ok").getAsBoolean());
        assertEquals("mapicon.error.timeout", replies.get(1).get("message").getAsString());
    }
}
