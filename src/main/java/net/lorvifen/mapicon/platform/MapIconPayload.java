package net.lorvifen.mapicon.platform;

import net.lorvifen.mapicon.MapIconIntegration;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MapIconPayload(String json) implements CustomPacketPayload {
    public static final Type<MapIconPayload> TYPE = new Type<>(Platform.resource("lorvifen_mapicon_integration:data"));
    /**
     * Writer and reader share the MAX_MESSAGE character limit. A longer JSON string fails to encode or
     * decode rather than being cut short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MapIconPayload> CODEC = StreamCodec.of((b, p)->b.writeUtf(p.json, MapIconIntegration.MAX_MESSAGE), b-> new MapIconPayload(b.readUtf(MapIconIntegration.MAX_MESSAGE)));
    @Override public Type<? extends CustomPacketPayload> type(){ return TYPE; }
}
