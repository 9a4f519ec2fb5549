// Stand-in for Minecraft's MeshData: the vertices a BufferBuilder built, in screen space.
package com.mojang.blaze3d.vertex;

import java.util.List;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

public record MeshData(PrimitiveTopology topology, List<Vertex> vertices) {
    public record Vertex(float x, float y, float z, int color, float u, float v) {}
}
