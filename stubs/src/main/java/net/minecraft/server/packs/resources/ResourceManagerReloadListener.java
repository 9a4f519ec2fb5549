// Stand-in for Minecraft's ResourceManagerReloadListener: told of each resource reload with the new manager.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
