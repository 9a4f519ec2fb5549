package net.lorvifen.mapicon.server;

import net.minecraft.server.level.ServerPlayer;

/** Sends one JSON message to a player's client; each loader assigns its own to MapIconServer.transport. */
@FunctionalInterface
public interface Transport {
    void send(ServerPlayer player, String json);
}
