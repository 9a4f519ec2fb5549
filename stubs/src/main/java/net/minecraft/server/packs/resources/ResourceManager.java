// Stand-in for Minecraft's ResourceManager: the client's resources, here the assets/<namespace>/<path> files on the classpath.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    /** A new manager each call, as a resource reload makes one. */
    static ResourceManager classpath() {
        return new ResourceManager() {
            @Override public Optional<Resource> getResource(Identifier id) {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                URL url = (loader != null ? loader : ResourceManager.class.getClassLoader())
                        .getResource("assets/" + id.getNamespace() + "/" + id.getPath());
                return Optional.ofNullable(url).map(Resource::new);
            }
        };
    }
}
