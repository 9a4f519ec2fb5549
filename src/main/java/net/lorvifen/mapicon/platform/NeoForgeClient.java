/*
 * Connects the client side to NeoForge. Resource reloads clear cached pack icon textures, and
 * incoming payloads hand their JSON to MapIconClient. Setup installs the outbound sender before
 * initializing the client. The nested Events class then drives per-tick updates, and it clears or
 * greets on connection changes. All traffic in both directions travels as MapIconPayload.
 */
package net.lorvifen.mapicon.platform;

import net.lorvifen.mapicon.client.ClientIconTextures;
import net.lorvifen.mapicon.client.MapIconClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

@EventBusSubscriber(modid = "lorvifen_mapicon_integration", value = Dist.CLIENT)
public final class NeoForgeClient {
    @SubscribeEvent
    public static void reload(AddClientReloadListenersEvent event) {
        // Invalidation is handed to Minecraft.execute, which runs it on the client main thread
        // rather than inside the reload callback.
        event.addListener(Platform.resource("lorvifen_mapicon_integration:icon_textures"),
                (ResourceManagerReloadListener) resourceManager -> Minecraft.getInstance()
                        .execute(ClientIconTextures::invalidatePackCache));
    }

    @SubscribeEvent
    public static void payloads(RegisterClientPayloadHandlersEvent event) {
        // Only the JSON string reaches client code; the handler context is not used.
        event.register(MapIconPayload.TYPE, (payload, context) -> MapIconClient.receive(payload.json()));
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // The sender is assigned before initialize() so it is in place once client code
            // starts.
            // Outside a game, or on a server that lacks the channel, the message is dropped.
            MapIconClient.sender = json -> {
                ClientPacketListener connection = Minecraft.getInstance().getConnection();
                if (connection != null && connection.hasChannel(MapIconPayload.TYPE)) ClientPacketDistributor.sendToServer(new MapIconPayload(json));
            };
            MapIconClient.initialize();
        });
    }

    @EventBusSubscriber(modid = "lorvifen_mapicon_integration", value = Dist.CLIENT)
    public static final class Events {
        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            // Fires once per client tick after vanilla processing, whether or not a world is
            // loaded.
            MapIconClient.tick();
        }

        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clearing on logout keeps state received from one server out of the next session.
            MapIconClient.clear();
        }

        @SubscribeEvent
        public static void login(ClientPlayerNetworkEvent.LoggingIn event) {
            MapIconClient.hello();
        }
    }
}
