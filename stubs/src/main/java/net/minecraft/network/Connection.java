// Stand-in for Minecraft's Connection: one end of the link between the client and its player on the integrated
// server, with the channels the other end opened when they connected.
package net.minecraft.network;

import java.util.Set;

import net.minecraft.resources.Identifier;

public class Connection {
    private final Set<Identifier> remoteChannels;

    public Connection(Set<Identifier> remoteChannels) { this.remoteChannels = Set.copyOf(remoteChannels); }

    public boolean remoteHas(Identifier channel) { return remoteChannels.contains(channel); }
}
