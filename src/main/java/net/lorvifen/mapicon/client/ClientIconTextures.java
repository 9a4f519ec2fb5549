/*
 * Maps an icon texture name to a Texture record that holds the identifier and pixel size used to
 * draw it, and caches one result per name. Names with the "lorvifen_rpg_maker:textures/" prefix
 * are first looked up through PlatformClient. Other names are read once from the current resource
 * manager, and the cached result is kept until the manager instance changes or the cache is
 * invalidated. Each invalidation increments generation, so callers that saved an earlier value can
 * tell that the cache has changed.
 */
package net.lorvifen.mapicon.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.lorvifen.mapicon.model.IconStyle;
import net.lorvifen.mapicon.platform.Platform;
import net.lorvifen.mapicon.platform.PlatformClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

public final class ClientIconTextures {
	public record Texture(Identifier id, int width, int height, boolean missing) {
	}

	private static final Map<String, Texture> CACHE = new HashMap<>();
	private static Object resources;
	/**
	 * Only ever increases: it goes up by one on each cache invalidation, including the ones that
	 * get triggers when the resource manager changes.
	 */
	private static long generation;

	public static long generation() {
		return generation;
	}

	public static void invalidatePackCache() {
		CACHE.clear();
		generation++;
	}

	public static void clear() {
		invalidatePackCache();
		resources = null;
		PlatformClient.clearTextures();
	}

	public static Texture get(String name) {
		if (name.startsWith("lorvifen_rpg_maker:textures/")) {
			Texture external = PlatformClient.texture(name);
			if (external != null) {
				return external;
			}
		}
		// Compared by identity, so a reload that installs a new resource manager empties the cache
		// and textures from the previous packs are not reused.
		Object current = Minecraft.getInstance().getResourceManager();
		if (resources != current) {
			invalidatePackCache();
			resources = current;
		}
		// The fallback record is cached too, so a name that fails is not read again until the next
		// invalidation.
		return CACHE.computeIfAbsent(name, ClientIconTextures::read);
	}

	private static Texture read(String name) {
		// Any exception, including a failed image decode, ends in the fallback below.
		try {
			Identifier id = Platform.resource(name);
			Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(id);
			if (resource.isPresent()) {
				// The image is decoded only to learn its size, and try-with-resources closes both
				// the stream and the NativeImage.
				try (InputStream stream = resource.get().open();
						NativeImage image = NativeImage.read(stream)) {
					if (image.getWidth() <= 1024
							&& image.getHeight() <= 1024) {
						return new Texture(id, image.getWidth(), image.getHeight(), false);
					}
				}
			}
		} catch (Exception ignored) {
		}
		// Used when the resource is absent, unreadable, or larger than 1024 on either side: the
		// default IconStyle texture at 16x16, marked missing.
		return new Texture(Platform.resource(new IconStyle().texture), 16, 16, true);
	}

	public static void draw(GuiGraphicsExtractor g, IconStyle s, int x, int y) {
		Texture t = get(s.texture);
		// Draws the whole texture scaled into an s.size square, and the OR forces the alpha byte
		// to 0xFF, so the color's own alpha bits never take effect.
		g.blit(RenderPipelines.GUI_TEXTURED, t.id, x, y, 0.0F, 0.0F, s.size, s.size, t.width, t.height, t.width, t.height,
				0xFF000000 | s.color);
	}

	private ClientIconTextures() {
	}
}
