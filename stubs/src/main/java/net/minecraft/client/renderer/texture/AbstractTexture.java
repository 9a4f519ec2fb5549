// Stand-in for Minecraft's AbstractTexture: a texture registered with the texture manager.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class AbstractTexture {
    protected GpuTextureView textureView;
    protected GpuSampler sampler = new GpuSampler(false);

    public GpuTextureView getTextureView() { return textureView; }
    public GpuSampler getSampler() { return sampler; }
}
