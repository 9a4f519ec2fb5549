// Stand-in for Minecraft's ResourceKey: a registry name and an identifier.
package net.minecraft.resources;

/**
 * Equal keys may be distinct objects here, where Minecraft interns them.
 */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier(), id);
    }

    public static <T> ResourceKey<net.minecraft.core.Registry<T>> createRegistryKey(Identifier id) {
        return new ResourceKey<>(Identifier.parse("minecraft:root"), id);
    }
}
