/*
 * Draws a style's texture as a tinted square for the Xaero map renderers, with its top-left corner
 * at (x, y) in the given pose and sides of style.size. Nothing is drawn when the texture manager
 * holds no texture for the style's id.
 */
package net.lorvifen.mapicon.compat;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import net.lorvifen.mapicon.client.ClientIconTextures;
import net.lorvifen.mapicon.model.IconStyle;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.texture.AbstractTexture;

import org.joml.Matrix4f;

import xaero.lib.client.graphics.XaeroRenderType;
import xaero.lib.client.graphics.util.ImmediateRenderUtil;

final class XaeroIconTextures {
    static void draw(PoseStack pose, IconStyle style, int x, int y) {
        ClientIconTextures.Texture texture = ClientIconTextures.get(style.texture);
        AbstractTexture nativeTexture = Minecraft.getInstance().getTextureManager().getTexture(texture.id());
        // Returns without drawing when no native texture is registered for the id.
        if (nativeTexture == null) {
            return;
        }

        // Binds the texture's view and sampler to the shader sampler named Sampler0.
        PreparedRenderType.Texture binding = new PreparedRenderType.Texture(
                "Sampler0",
                nativeTexture.getTextureView(),
                nativeTexture.getSampler()
        );

        BufferBuilder buffer = ImmediateRenderUtil.begin(
                PrimitiveTopology.QUADS,
                XaeroRenderType.POSITION_COLOR_TEX
        );
        Matrix4f matrix = pose.last().pose();
        int size = style.size;
        // Forces the alpha byte to opaque; for example, 0x3366CC becomes 0xFF3366CC, and any alpha
        // bits already in style.color are overwritten.
        int color = 0xFF000000 | style.color;
        // Corners go top-left, bottom-left, bottom-right, top-right, with UVs from 0 to 1, so the
        // whole texture fills the quad.
        buffer.addVertex(matrix, x, y, 0.0F).setColor(color).setUv(0.0F, 0.0F);
        buffer.addVertex(matrix, x, y + size, 0.0F).setColor(color).setUv(0.0F, 1.0F);
        buffer.addVertex(matrix, x + size, y + size, 0.0F).setColor(color).setUv(1.0F, 1.0F);
        buffer.addVertex(matrix, x + size, y, 0.0F).setColor(color).setUv(1.0F, 0.0F);
        // Draws at once with a translucent, no-depth render type, so the icon is not hidden by
        // depth.
        ImmediateRenderUtil.drawImmediateMeshData(
                buffer.buildOrThrow(),
                XaeroRenderType.RP_POSITION_COLOR_TEX_TRANSLUCENT_NO_DEPTH,
                binding
        );
    }

    private XaeroIconTextures() {}
}
