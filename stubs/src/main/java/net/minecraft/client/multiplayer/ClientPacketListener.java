// Stand-in for Minecraft's ClientPacketListener: the client's side of its connection to a server.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) { this.connection = connection; }

    public Connection getConnection() { return connection; }

    /** NeoForge's addition: whether the server opened the payload's channel. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return connection.remoteHas(type.id()); }
}
