// Stand-in for Minecraft's BufferBuilder: collects vertices (position through the pose matrix, colour, UV).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder {
    private final PrimitiveTopology topology;
    private final List<MeshData.Vertex> vertices = new ArrayList<>();
    private Vector3f position;
    private int color = -1;
    private float u, v;

    public BufferBuilder(PrimitiveTopology topology) { this.topology = topology; }

    public BufferBuilder addVertex(Matrix4f pose, float x, float y, float z) {
        endVertex();
        position = pose.transformPosition(x, y, z, new Vector3f());
        return this;
    }

    public BufferBuilder setColor(int argb) { color = argb; return this; }
    public BufferBuilder setUv(float u, float v) { this.u = u; this.v = v; return this; }

    /**
     * A missing colour or UV carries over from the last vertex, whereas Minecraft's BufferBuilder
     * throws when a vertex misses an element of its format.
     */
    private void endVertex() {
        if (position != null) vertices.add(new MeshData.Vertex(position.x, position.y, position.z, color, u, v));
        position = null;
    }

    public MeshData buildOrThrow() {
        endVertex();
        if (vertices.isEmpty()) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(topology, List.copyOf(vertices));
    }
}
