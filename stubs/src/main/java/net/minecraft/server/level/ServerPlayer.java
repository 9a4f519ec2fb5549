// Stand-in for Minecraft's ServerPlayer: a player on the server with the op permission level the host gives it.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final int permissionLevel;

    public ServerPlayer(ServerLevel level, UUID uuid, Component name, int permissionLevel) {
        super(level, uuid, name);
        this.permissionLevel = permissionLevel;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public int permissionLevel() { return permissionLevel; }
}
