// Stand-in for NeoForge's PacketDistributor: sends payloads from the server.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import stubhost.NeoForgeHost;

public final class PacketDistributor {
    /**
     * Only sendToPlayer here; NeoForge adds sendToAllPlayers and others.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NeoForgeHost.send(player, payload);
        for (CustomPacketPayload more : payloads) NeoForgeHost.send(player, more);
    }

    private PacketDistributor() {}
}
