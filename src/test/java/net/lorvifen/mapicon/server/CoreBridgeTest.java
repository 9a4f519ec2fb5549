/*
 * Checks CoreBridge.sources and CoreBridge.visible against NPC persistent data,
 * ApplyBindingStateRegistry bindings and MapIconSourceRegistry providers, on a stub server with
 * one viewer and one NPC. The expected list fixes the order and filtering rules. Inline shop data
 * comes first as npc_shop. The teleporter path follows, with its backslash turned into a slash.
 * Provider results come last, with the kind in lower case.
 */
package net.lorvifen.mapicon.server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import net.lorvifen.gameeditor.api.ApplyBindingStateRegistry;
import net.lorvifen.mapicon.api.MapIconSourceRegistry;
import net.lorvifen.mapicon.model.SourceRef;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class CoreBridgeTest {
    @Test
    void sourcesAreCollectedFromNpcDataBindingsAndProviders() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer viewer = new ServerPlayer(server.overworld(), UUID.randomUUID(), Component.literal("Viewer"), 0);
        LivingEntity npc = new LivingEntity(server.overworld(), UUID.randomUUID(), Component.literal("Npc"));
        var tag = npc.getPersistentData();
        tag.putString("lorvifen_rpg_maker.shop.json", "{}");
        tag.putString("lorvifen_rpg_maker.dialogue.source.path", "d/a.json");
        // The value is upper-case FALSE, so the test expects the enabled check to ignore case.
        tag.putString("lorvifen_rpg_maker.dialogue.enabled", "FALSE");
        tag.putString("dc_dialogue_json_path", "legacy.json");
        tag.putString("lorvifen_rpg_maker.teleporter.set_path", "t\\gate.json");
        ApplyBindingStateRegistry.bind(npc.getId(), new ApplyBindingStateRegistry.State(true, "shop", ""));
        // This second bind for the same id is inactive, and its quest path must not appear; the
        // only quest entry comes from the provider below.
        ApplyBindingStateRegistry.bind(npc.getId(), new ApplyBindingStateRegistry.State(false, "quest", "q.json"));
        // A provider that throws must not stop collection, since the later provider's entry still
        // appears; these registrations are static and stay for the rest of the JVM.
        MapIconSourceRegistry.register("test:broken", entity -> { if (entity == npc) throw new IllegalStateException("broken"); return null; });
        MapIconSourceRegistry.register("test:quest", entity -> entity == npc ? List.of(new SourceRef("Quest", "q/main.json")) : null);

        // Disabled dialogue and its legacy path drop out; the shop binding is a duplicate of the inline shop.
        assertEquals(List.of(new SourceRef("npc_shop", ""), new SourceRef("teleporter", "t/gate.json"),
                new SourceRef("quest", "q/main.json")), CoreBridge.sources(viewer, npc));
    }

    @Test
    void visibilityFollowsTheClockModeAndInversion() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer viewer = new ServerPlayer(server.overworld(), UUID.randomUUID(), Component.literal("Viewer"), 0);
        LivingEntity npc = new LivingEntity(server.overworld(), UUID.randomUUID(), Component.literal("Npc"));
        // With no mode key the NPC is visible; under mode 1, clock 25000 counts as day time 1000
        // (hidden) and -1000 as 23000 (shown), so the clock must wrap into 0 to 23999 in both
        // directions.
        assertTrue(CoreBridge.visible(viewer, npc));
        npc.getPersistentData().putString("lorvifen_rpg_maker.visibility.mode", "1");
        server.setClockTime(24000 + 1000);
        assertFalse(CoreBridge.visible(viewer, npc));
        server.setClockTime(-1000);
        assertTrue(CoreBridge.visible(viewer, npc));
        npc.getPersistentData().putString("lorvifen_rpg_maker.visibility.mode", "2");
        server.setClockTime(12000);
        assertTrue(CoreBridge.visible(viewer, npc));
        // At clock 12000, mode 2 shows the NPC, and the inverted flag turns that result around to
        // hidden.
        npc.getPersistentData().putString("lorvifen_rpg_maker.visibility.inverted", "true");
        assertFalse(CoreBridge.visible(viewer, npc));
    }
}
