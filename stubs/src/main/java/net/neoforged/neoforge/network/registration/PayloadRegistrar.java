// Stand-in for NeoForge's PayloadRegistrar: registers a mod's payload types with their codecs and handlers.
// Both sides run the same registrations here, so versions always match and no peer is refused.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import stubhost.NeoForgeHost;

public class PayloadRegistrar {
    public PayloadRegistrar optional() { return this; }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NeoForgeHost.register(type, codec, handler);
        return this;
    }
}
