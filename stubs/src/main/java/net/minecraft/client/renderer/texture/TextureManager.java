// Stand-in for Minecraft's TextureManager: textures by id, registered ones first, else read from the resources;
// a texture that cannot be read is the purple and black missing texture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();
    private final Set<Identifier> loaded = new HashSet<>();

    public void register(Identifier id, AbstractTexture texture) { loaded.remove(id); textures.put(id, texture); }
    public void release(Identifier id) { AbstractTexture old = textures.remove(id); if (old != null) old.close(); }
    /** Drops the textures read from resources, as a resource reload does; registered ones stay. */
    public void clearLoaded() { loaded.forEach(textures::remove); loaded.clear(); }

    public AbstractTexture getTexture(Identifier id) {
        return textures.computeIfAbsent(id, key -> { loaded.add(key); return new DynamicTexture(key::toString, load(key)); });
    }

    private static NativeImage load(Identifier id) {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(id);
        if (resource.isPresent()) {
            try (InputStream stream = resource.get().open()) {
                return NativeImage.read(stream);
            } catch (Exception unreadable) {
                // Falls through to the missing texture.
            }
        }
        BufferedImage missing = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) missing.setRGB(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
        return new NativeImage(missing);
    }
}
