package net.lorvifen.mapicon.platform;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MapIconPayload(String json) implements CustomPacketPayload {
    public static final Type<MapIconPayload> TYPE = new Type<>(Platform.resource("lorvifen_mapicon_integration:data"));
    /**
     * Writer and reader share the 262144-character limit. A longer JSON string fails to encode or
     * decode rather than being cut short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MapIconPayload> CODEC = StreamCodec.of((b, p)->b.writeUtf(p.json, 262144), b-> new MapIconPayload(b.readUtf(262144)));
    @Override public Type<? extends CustomPacketPayload> type(){ return TYPE; }
}
