// Stand-in for Fabric API's ClientPlayNetworking: payloads between the client and the server it joined.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import stubhost.Network;

/**
 * registerGlobalReceiver returns nothing, unlike Fabric's boolean; this Context holds only the
 * client, where Fabric's also offers the player and a response sender.
 */
public final class ClientPlayNetworking {
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        var codec = PayloadTypeRegistry.clientboundPlay().codec(type);
        Network.openOnClient(type.id(), buf -> handler.receive(Network.decode(codec, buf), new Context(Minecraft.getInstance())));
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) { return Network.serverHas(type.id()); }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(T payload) {
        var type = (CustomPacketPayload.Type<T>) payload.type();
        Network.toServer(type.id(), Network.encode(PayloadTypeRegistry.serverboundPlay().codec(type), payload));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    public record Context(Minecraft client) {}

    private ClientPlayNetworking() {}
}
