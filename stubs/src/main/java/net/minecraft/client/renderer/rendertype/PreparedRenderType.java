// Stand-in for Minecraft's PreparedRenderType: here only its texture binding.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public final class PreparedRenderType {
    public record Texture(String name, GpuTextureView view, GpuSampler sampler) {}

    private PreparedRenderType() {}
}
