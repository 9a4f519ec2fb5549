/*
 * Server-side mod entry that initializes shared state and routes outgoing JSON to players through
 * MapIconPayload. It forwards server ticks and shutdown to MapIconServer, and registers the
 * two-way payload whose server handler passes client JSON on.
 */
package net.lorvifen.mapicon.platform;

import net.lorvifen.mapicon.MapIconIntegration;
import net.lorvifen.mapicon.server.MapIconServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod("lorvifen_mapicon_integration")
public final class NeoForgeEntrypoint {
    public NeoForgeEntrypoint(IEventBus modBus) {
        MapIconIntegration.initialize();
        modBus.addListener(this::network);
        MapIconServer.transport = (player, json) -> PacketDistributor.sendToPlayer(player, new MapIconPayload(json));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> MapIconServer.tick(event.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> MapIconServer.stop(event.getServer()));
    }

    private void network(RegisterPayloadHandlersEvent event) {
        // Registrar version "1" with optional() lets the connection proceed when the other side
        // lacks the mod; both directions share one type and codec.
        event.registrar("1").optional().playBidirectional(MapIconPayload.TYPE, MapIconPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        MapIconServer.receive(player, payload.json());
                    }
                }));
    }
}
