package net.lorvifen.mapicon.platform;

import net.lorvifen.mapicon.MapIconIntegration;
import net.lorvifen.mapicon.server.MapIconServer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Fabric entrypoint.
 *
 * <p>Initializes the mod, registers the map icon payload and wires the server side of the
 * protocol. The client side is wired separately in {@link FabricClient}.
 */
public final class FabricEntrypoint implements ModInitializer {

    @Override
    public void onInitialize() {
        MapIconIntegration.initialize();

        // Payload registry: registered in both directions so the payload can be sent either way.
        PayloadTypeRegistry.serverboundPlay().register(MapIconPayload.TYPE, MapIconPayload.CODEC);
        // The client receiver in FabricClient needs this clientbound registration. A receiver for
        // an unregistered payload type is rejected.
        PayloadTypeRegistry.clientboundPlay().register(MapIconPayload.TYPE, MapIconPayload.CODEC);

        // Server side of the protocol.
        ServerPlayNetworking.registerGlobalReceiver(MapIconPayload.TYPE, (payload, context) ->
                context.server().execute(() -> MapIconServer.receive(context.player(), payload.json())));
        // Players whose client lacks this mod never announce the channel, so they are skipped
        // rather than sent a payload they cannot decode.
        MapIconServer.transport = (player, json) -> {
            if (ServerPlayNetworking.canSend(player, MapIconPayload.TYPE)) {
                ServerPlayNetworking.send(player, new MapIconPayload(json));
            }
        };
        ServerTickEvents.END_SERVER_TICK.register(MapIconServer::tick);
        // Fires once the server has fully shut down, which also covers integrated servers closed
        // from the client.
        ServerLifecycleEvents.SERVER_STOPPED.register(MapIconServer::stop);
    }
}
