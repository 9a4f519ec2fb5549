/*
 * Checks where the client takes an icon texture from. A PNG in the core's texture folder comes
 * first and is registered under the mod's own namespace. A texture from the resources comes next.
 * An unknown texture falls back to the default IconStyle texture and is flagged missing. The
 * second test shows that lookups are cached, and that either invalidatePackCache, which raises the
 * generation by one, or a resource reload produces new Texture objects.
 */
package net.lorvifen.mapicon.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.lorvifen.mapicon.model.IconStyle;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientIconTexturesTest extends ClientServerJoin {
    static final String SHOP = "lorvifen_rpg_maker:textures/icons/nikoichu/map_markers_building_shop_storefront.png";
    static final String CLINIC = "lorvifen_rpg_maker:textures/icons/nikoichu/map_markers_building_hospital_clinic.png";

    /** Logging in installed the bundled icons into the core's folder; without the clinic there, it comes from resources. */
    @BeforeEach
    void withoutCoreClinic() throws Exception {
        Files.delete(dir.resolve("textures/icons/nikoichu/map_markers_building_hospital_clinic.png"));
    }

    @Test
    void coreTextureFirstThenResourceThenMissingFallback() throws Exception {
        Path file = dir.resolve("textures/icons/nikoichu/map_markers_building_shop_storefront.png");
        Files.createDirectories(file.getParent());
        // A blank 32x32 image; the width of 32 asserted below tells this file apart from the
        // 16-pixel bundled icon seen for the clinic.
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
        ClientIconTextures.Texture core = ClientIconTextures.get(SHOP);
        assertEquals("lorvifen_mapicon_integration", core.id().getNamespace());
        assertEquals(32, core.width());
        assertFalse(core.missing());

        ClientIconTextures.Texture resource = ClientIconTextures.get(CLINIC);
        assertEquals(Identifier.parse(CLINIC), resource.id());
        assertEquals(16, resource.width());
        assertFalse(resource.missing());

        ClientIconTextures.Texture missing = ClientIconTextures.get("lorvifen_rpg_maker:textures/none.png");
        assertTrue(missing.missing());
        assertEquals(Identifier.parse(new IconStyle().texture), missing.id());
    }

    @Test
    void invalidatePackCacheAndAResourceReloadDropTheCache() {
        ClientIconTextures.Texture first = ClientIconTextures.get(CLINIC);
        // The second call returns the same instance, so the lookup is cached.
        assertSame(first, ClientIconTextures.get(CLINIC));
        long generation = ClientIconTextures.generation();
        ClientIconTextures.invalidatePackCache();
        assertEquals(generation + 1, ClientIconTextures.generation());
        ClientIconTextures.Texture second = ClientIconTextures.get(CLINIC);
        assertNotSame(first, second);
        // A resource-pack reload also drops the cache, with no explicit invalidate call.
        minecraft.reloadResourcePacks();
        assertNotSame(second, ClientIconTextures.get(CLINIC));
    }
}
