// Stand-in for Minecraft's integrated server: its levels, its player list and the day clock.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private long clockTime;

    public ServerLevel level(ResourceKey<Level> dimension) { return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key)); }
    public ServerLevel overworld() { return level(Level.OVERWORLD); }
    public PlayerList getPlayerList() { return playerList; }
    public long getClockTime() { return clockTime; }
    public void setClockTime(long time) { clockTime = time; }
    /** The host runs the server on its one thread, so a task handed to the server thread runs at once. */
    public void execute(Runnable task) { task.run(); }
}
