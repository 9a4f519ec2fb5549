// Stand-in for Minecraft's Registry type, used only as a key type.
package net.minecraft.core;

public interface Registry<T> {}
