// Stand-in for Minecraft's client (loader placeholder until the client stand-ins land): the client thread's tasks and connection.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public static Minecraft getInstance() { return INSTANCE; }
    public void execute(Runnable task) { task.run(); }
    public ClientPacketListener getConnection() { return stubhost.Network.listener(); }
    public ResourceManager getResourceManager() { return new ResourceManager() {}; }
    public void tick() {}
}
