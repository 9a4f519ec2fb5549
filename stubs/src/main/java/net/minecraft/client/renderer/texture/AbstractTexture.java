// Stand-in for Minecraft's AbstractTexture: a texture the GPU would hold; here its pixels, which the GUI draws from,
// and the labelled view and sampler a render pass binds.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class AbstractTexture implements AutoCloseable {
    protected String label = "";
    protected GpuSampler sampler = new GpuSampler(false);

    public abstract NativeImage getPixels();
    public GpuTextureView getTextureView() { return new GpuTextureView(label, getPixels().getWidth(), getPixels().getHeight()); }
    public GpuSampler getSampler() { return sampler; }
    @Override public void close() {}
}
