// Stand-in for NeoForge's IPayloadContext: where a payload came in.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server; on the client, its own player. */
    Player player();
    void enqueueWork(Runnable work);
}
