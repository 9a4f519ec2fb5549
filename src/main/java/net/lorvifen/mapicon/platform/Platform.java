/*
 * Gathers the NeoForge calls used elsewhere: entity NBT access, the config folder, mod presence
 * checks and identifier parsing.
 */
package net.lorvifen.mapicon.platform;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

public final class Platform {
    public static CompoundTag tag(Entity entity) {
        // NeoForge's persistent data tag is saved with the entity, so values written here survive
        // world reloads.
        return entity.getPersistentData();
    }

    public static Path configRoot(MinecraftServer server) {
        // Every server resolves to the same folder under the FML config directory.
        return FMLPaths.CONFIGDIR.get().resolve("lorvifen_mapicon_integration");
    }

    public static boolean loaded(String id) {
        return ModList.get().isLoaded(id);
    }

    public static Identifier resource(String value) {
        return Identifier.parse(value);
    }

    private Platform() {
    }
}
