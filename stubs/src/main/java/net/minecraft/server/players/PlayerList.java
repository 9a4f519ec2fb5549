// Stand-in for Minecraft's PlayerList: the players logged in to the server.
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public List<ServerPlayer> getPlayers() { return players; }
    public void add(ServerPlayer player) { players.add(player); player.level().addFreshEntity(player); }
    /**
     * Unlike Minecraft's remove, this saves no player data and tells no other client.
     */
    public void remove(ServerPlayer player) { players.remove(player); player.level().removeEntity(player); }
}
