// Stand-in for the game-editor core's version bridge: the player's op permission check.
package net.lorvifen.gameeditor.compat;

import net.minecraft.server.level.ServerPlayer;

public final class DrmMinecraft {
    public static boolean permission(ServerPlayer player, int level) { return player.permissionLevel() >= level; }

    private DrmMinecraft() {}
}
