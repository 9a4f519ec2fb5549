/*
 * Boots the integration under Forge by initializing shared logic, registering one JSON-string
 * packet on a versioned channel, and wiring server-side sending, ticking and shutdown to Forge.
 * Outgoing server messages go through the transport set here, and incoming packets are routed to
 * the server or client module depending on whether a sender is present.
 */
package net.lorvifen.mapicon.platform;

import java.util.function.Supplier;

import net.lorvifen.mapicon.MapIconIntegration;
import net.lorvifen.mapicon.client.MapIconClient;
import net.lorvifen.mapicon.server.MapIconServer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Forge common/server boot layer. Client subscribers live in ForgeClient. */
@Mod("lorvifen_mapicon_integration")
public final class ForgeEntrypoint {
    /**
     * Each side accepts a peer on version "1" or a peer without this channel, so connecting to a
     * side lacking the mod is not refused.
     */
    public static final SimpleChannel NETWORK = NetworkRegistry.newSimpleChannel(
            Platform.resource("lorvifen_mapicon_integration:data"), () -> "1",
            v -> v.equals("1") || v.equals(NetworkRegistry.ABSENT),
            v -> v.equals("1") || v.equals(NetworkRegistry.ABSENT));

    public ForgeEntrypoint() {
        MapIconIntegration.initialize();
        NETWORK.registerMessage(0, Packet.class, Packet::encode, Packet::decode, Packet::handle);
        // Each outgoing message is addressed to the one given player only.
        MapIconServer.transport = (player, json) -> NETWORK.send(PacketDistributor.PLAYER.with(() -> player), new Packet(json));
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent event) -> {
            // Filtering to the END phase makes the tick run once per server tick rather than
            // twice.
            if (event.phase == TickEvent.Phase.END) MapIconServer.tick(event.getServer());
        });
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> MapIconServer.stop(event.getServer()));
    }

    public record Packet(String json) {
        /**
         * Encode and decode share the MAX_MESSAGE bound; change both together.
         */
        static void encode(Packet p, FriendlyByteBuf b) { b.writeUtf(p.json, MapIconIntegration.MAX_MESSAGE); }
        static Packet decode(FriendlyByteBuf b) { return new Packet(b.readUtf(MapIconIntegration.MAX_MESSAGE)); }
        static void handle(Packet p, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context ctx = supplier.get();
            // Handling is queued onto the main game thread, because Forge invokes packet handlers
            // on a network thread.
            ctx.enqueueWork(() -> {
                // A non-null sender means a client sent this to the server.
                if (ctx.getSender() != null) MapIconServer.receive(ctx.getSender(), p.json);
                else MapIconClient.receive(p.json);
            });
            // The packet is marked handled right away, before the queued work runs.
            ctx.setPacketHandled(true);
        }
    }
}
