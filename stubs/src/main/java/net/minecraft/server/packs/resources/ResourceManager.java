// Stand-in for Minecraft's ResourceManager (loader placeholder until the client stand-ins land).
package net.minecraft.server.packs.resources;

public interface ResourceManager {}
