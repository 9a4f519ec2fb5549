// Stand-in for Fabric API's ServerPlayNetworking: payloads between the server and a player's client.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import stubhost.Network;

/**
 * registerGlobalReceiver returns nothing, unlike Fabric's boolean; this Context has the player and
 * server but, unlike Fabric's, no response sender.
 */
public final class ServerPlayNetworking {
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        var codec = PayloadTypeRegistry.serverboundPlay().codec(type);
        Network.openOnServer(type.id(), (player, buf) -> handler.receive(Network.decode(codec, buf), new Context(player)));
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) { return Network.clientHas(player, type.id()); }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        var type = (CustomPacketPayload.Type<T>) payload.type();
        Network.toClient(player, type.id(), Network.encode(PayloadTypeRegistry.clientboundPlay().codec(type), payload));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    public record Context(ServerPlayer player) {
        public MinecraftServer server() { return player.level().getServer(); }
    }

    private ServerPlayNetworking() {}
}
