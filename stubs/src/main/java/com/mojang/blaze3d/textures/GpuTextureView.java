// Stand-in for Minecraft's GpuTextureView: an uploaded texture, by label and size.
package com.mojang.blaze3d.textures;

public record GpuTextureView(String label, int width, int height) {}
