/*
 * Builds a fixed UV sphere of radius 20: a 61 by 61 grid of points swept from pole to pole and
 * once around the Y axis, each with a unit normal and a (u, v) texture coordinate, followed by two
 * triangles for every grid cell. The index list is sized so that interleave in Mesh turns it into
 * 21600 textured vertices.
 */
package com.garrabex.android.lib.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class SphereMesh extends Mesh {
    // The sphere is always built with 60 slices and 60 stacks at radius 20; the arguments are ignored.
    public SphereMesh(float radius, int slices, int stacks) {
        // 21600 is 60 by 60 cells times 6 indices, which is the length of the index list, not the
        // 3721 grid points.
        this.vertexCount = 21600;
        this.vertices = ByteBuffer.allocate(this.vertexCount * 3 * 2).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.normals = ByteBuffer.allocate(this.vertexCount * 3 * 2).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.texCoords = ByteBuffer.allocate(this.vertexCount * 2 * 2).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.indices = ByteBuffer.allocate(this.vertexCount * 1 * 2).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        int ii = 0;
        int ni = 0;
        int ti = 0;
        Vector3 start = new Vector3();
        Vector3 resuf = new Vector3();
        Vector3 vertex = new Vector3();
        // The loops run to 60 inclusive, so the grid has 61 points each way; the first and last
        // columns share positions but carry u values of 0 and 1, so the texture spans the full
        // circle.
        for (int sl = 0; sl <= 60; ++sl) {
            float v = sl / 60.0f;
            // v times pi rotates the up vector (0, 1, 0) about Z from the north pole at v 0 to the
            // south pole at v 1; at v 0.5 it becomes about (-1, 0, 0).
            float fi = v * 3.14159274f;
            start.set(0.0f, 1.0f, 0.0f);
            start.rotateZ(fi);
            for (int st = 0; st <= 60; ++st) {
                float u = st / 60.0f;
                fi = u * 6.28318548f;
                resuf.copyFrom(start);
                resuf.rotateY(fi);
                vertex.copyFrom(resuf);
                // resuf stays unit length, so it is stored as the outward normal while the copy
                // scaled by 20 becomes the position.
                vertex.scale(20.0f);
                this.vertices.put(ii, vertex.x);
                this.vertices.put(ii + 1, vertex.y);
                this.vertices.put(ii + 2, vertex.z);
                ii += 3;
                this.normals.put(ni, resuf.x);
                this.normals.put(ni + 1, resuf.y);
                this.normals.put(ni + 2, resuf.z);
                ni += 3;
                this.texCoords.put(ti, u);
                this.texCoords.put(ti + 1, v);
                ti += 2;
            }
        }

        ii = 0;
        for (int sl = 0; sl < 60; ++sl) {
            for (int st = 0; st < 60; ++st) {
                // Grid index is row * 61 + column, and the largest, 60 * 61 + 60 = 3720, fits in a
                // short. Example: the cell at row 0, column 0 gives q 0, r 1, s 62, t 61, emitted
                // as triangles (0, 62, 1) and (0, 61, 62).
                short q = (short) (sl * 61 + st);
                short r = (short) (sl * 61 + st + 1);
                short s = (short) ((sl + 1) * 61 + st + 1);
                short t = (short) ((sl + 1) * 61 + st);
                this.indices.put(ii++, q);
                this.indices.put(ii++, s);
                this.indices.put(ii++, r);
                this.indices.put(ii++, q);
                this.indices.put(ii++, t);
                this.indices.put(ii++, s);
            }
        }
    }
}
