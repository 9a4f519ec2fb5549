// Stand-in for NeoForge's ClientPacketDistributor: sends payloads from the client.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import stubhost.NeoForgeHost;

public final class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NeoForgeHost.send(null, payload);
        for (CustomPacketPayload more : payloads) NeoForgeHost.send(null, more);
    }

    private ClientPacketDistributor() {}
}
