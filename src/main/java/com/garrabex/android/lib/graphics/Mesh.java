/*
 * Abstract holder for a mesh's position, texture-coordinate, normal and index buffers, which
 * subclasses fill in their constructors. interleave expands the indexed data into a flat,
 * non-indexed triangle list with a position and a texture coordinate for each entry, in a direct
 * buffer that can be handed to GL.
 */
package com.garrabex.android.lib.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class Mesh {
    protected FloatBuffer vertices;
    protected FloatBuffer texCoords;
    protected FloatBuffer auxBuffer;
    protected ShortBuffer indices;
    protected FloatBuffer normals;
    /**
     * Counts the index entries that interleave reads, not the number of distinct vertices.
     */
    protected int vertexCount;

    public Mesh() {
        this.vertices = null;
        this.texCoords = null;
        this.auxBuffer = null;
        this.indices = null;
        this.normals = null;
        this.vertexCount = 0;
    }

    public final int getVertexCount() {
        return this.vertexCount;
    }

    public final FloatBuffer interleave() {
        // Five floats of four bytes each for every output vertex (x, y, z, u, v), held in a direct
        // buffer in native byte order.
        FloatBuffer ib = ByteBuffer.allocateDirect(this.vertexCount * 4 * 5).order(ByteOrder.nativeOrder()).asFloatBuffer();
        int ip = 0;
        for (int i = 0; i < this.vertexCount; ++i) {
            // Indices are read as unsigned shorts, so vertex indices up to 65535 are
            // addressable.
            int index = this.indices.get(i) & 0xFFFF;
            // Absolute puts leave the buffer position at 0, so callers can read the result from
            // the start without a rewind.
            ib.put(ip++, this.vertices.get(3 * index));
            ib.put(ip++, this.vertices.get(3 * index + 1));
            ib.put(ip++, this.vertices.get(3 * index + 2));
            ib.put(ip++, this.texCoords.get(2 * index));
            ib.put(ip++, this.texCoords.get(2 * index + 1));
        }

        return ib;
    }
}
