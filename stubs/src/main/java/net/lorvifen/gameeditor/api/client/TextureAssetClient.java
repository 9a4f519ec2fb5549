// Stand-in for the game-editor core's texture client: PNG files of the core's texture folder, read and registered for drawing.
package net.lorvifen.gameeditor.api.client;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.platform.NativeImage;
import net.lorvifen.gameeditor.LorvifenEditorPaths;
import net.lorvifen.gameeditor.asset.DrmTextureAssetStore;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class TextureAssetClient {
    private final String owner;
    private final Map<String, TextureAssetReference> cache = new ConcurrentHashMap<>();

    TextureAssetClient(String owner) { this.owner = owner; }

    /**
     * The reference for "lorvifen_rpg_maker:textures/<path>.png", read once and registered in the TextureManager;
     * unavailable when the file is missing or unreadable, null for other names or paths leaving the folder.
     */
    public TextureAssetReference texture(String name) {
        if (!name.startsWith(DrmTextureAssetStore.PREFIX) || !name.endsWith(".png")) return null;
        String relative = name.substring(DrmTextureAssetStore.PREFIX.length());
        Path root = LorvifenEditorPaths.textures().toAbsolutePath().normalize(), file = root.resolve(relative).normalize();
        if (!file.startsWith(root)) return null;
        return cache.computeIfAbsent(name, key -> {
            try (InputStream in = Files.newInputStream(file)) {
                NativeImage image = NativeImage.read(in);
                Identifier id = Identifier.fromNamespaceAndPath(owner, "core_textures/" + Integer.toHexString(relative.hashCode())
                        + "/" + relative.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_./-]", "_"));
                Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(() -> name, image));
                return new TextureAssetReference(name, id.toString(), true, image.getWidth(), image.getHeight());
            } catch (Exception unreadable) {
                return new TextureAssetReference(name, null, false, 0, 0);
            }
        });
    }

    /** Releases every registered texture and forgets them, so the next lookup reads the files again. */
    public void clear() {
        cache.values().stream().filter(TextureAssetReference::available)
                .forEach(ref -> Minecraft.getInstance().getTextureManager().release(Identifier.parse(ref.textureId())));
        cache.clear();
    }
}
