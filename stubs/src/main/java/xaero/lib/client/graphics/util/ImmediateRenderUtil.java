// Stand-in for Xaero's ImmediateRenderUtil: immediate draws, kept as the quads that reached the screen.
package xaero.lib.client.graphics.util;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import xaero.lib.client.graphics.XaeroRenderType;

public final class ImmediateRenderUtil {
    /** A drawn quad: its screen bounds, texture and the colour of its first vertex. */
    public record Drawn(float minX, float minY, float maxX, float maxY, String texture, int color) {}

    private static final List<Drawn> SCREEN = new ArrayList<>();

    public static BufferBuilder begin(PrimitiveTopology topology, XaeroRenderType format) { return new BufferBuilder(topology); }

    public static void drawImmediateMeshData(MeshData mesh, XaeroRenderType pipeline, PreparedRenderType.Texture texture) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (MeshData.Vertex v : mesh.vertices()) {
            minX = Math.min(minX, v.x()); minY = Math.min(minY, v.y()); maxX = Math.max(maxX, v.x()); maxY = Math.max(maxY, v.y());
        }
        SCREEN.add(new Drawn(minX, minY, maxX, maxY, texture.view().label(), mesh.vertices().get(0).color()));
    }

    /** The quads drawn since the last call. */
    public static List<Drawn> take() {
        List<Drawn> drawn = List.copyOf(SCREEN);
        SCREEN.clear();
        return drawn;
    }

    private ImmediateRenderUtil() {}
}
