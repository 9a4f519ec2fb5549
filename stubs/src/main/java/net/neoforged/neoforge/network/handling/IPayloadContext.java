// Stand-in for NeoForge's IPayloadContext: where a payload came in.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server; null on the client, whose own player entity the host does not model. */
    Player player();
    void enqueueWork(Runnable work);
}
