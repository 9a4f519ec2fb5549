// Stand-in for Minecraft's AbstractTexture: a texture the GPU would hold; here its pixels, which the GUI draws from.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public abstract class AbstractTexture implements AutoCloseable {
    public abstract NativeImage getPixels();
    @Override public void close() {}
}
