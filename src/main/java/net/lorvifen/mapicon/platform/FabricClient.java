/*
 * Wires the Fabric client side of the map icon protocol: outgoing JSON leaves through
 * MapIconClient.sender as a MapIconPayload, and incoming payloads reach MapIconClient.receive on
 * the client thread. Resource reloads clear cached pack icons, and connection and tick events
 * drive MapIconClient's clear, hello and tick hooks.
 */
package net.lorvifen.mapicon.platform;

import net.lorvifen.mapicon.client.ClientIconTextures;
import net.lorvifen.mapicon.client.MapIconClient;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class FabricClient implements ClientModInitializer {
    @Override public void onInitializeClient() {
        // Drop cached pack icons when client resources reload.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                Platform.resource("lorvifen_mapicon_integration:icon_textures"),
                (ResourceManagerReloadListener) manager -> Minecraft.getInstance().execute(ClientIconTextures::invalidatePackCache));

        // Messages are dropped silently when the server cannot accept the payload type, for
        // example a server without this mod.
        MapIconClient.sender = json -> {
            if (ClientPlayNetworking.canSend(MapIconPayload.TYPE)) ClientPlayNetworking.send(new MapIconPayload(json));
        };
        // Network handlers run off the main client thread, so receive is queued onto it with
        // execute.
        ClientPlayNetworking.registerGlobalReceiver(MapIconPayload.TYPE, (payload, context) ->
                context.client().execute(() -> MapIconClient.receive(payload.json())));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> MapIconClient.clear());
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> MapIconClient.hello());
        ClientTickEvents.END_CLIENT_TICK.register(client -> MapIconClient.tick());
        // Runs last, after the sender and all handlers are in place.
        MapIconClient.initialize();
    }
}
