/*
 * Mutable 3D float vector with in-place rotations about Y and Z, plus copying and scaling, used
 * here to build sphere points. Both rotations copy the old components into one static scratch
 * vector shared by every instance, so rotations must not run on several threads at once.
 */
package com.garrabex.android.lib.graphics;

public final class Vector3 {
    private static Vector3 scratch;
    public float x;
    public float y;
    public float z;

    static {
        Vector3.scratch = new Vector3();
    }

    public Vector3() {
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
    }

    private Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void rotateY(float fi) {
        float cos = (float) Math.cos(fi);
        float sin = (float) Math.sin(fi);
        // The copy is needed because x is overwritten before z is computed from the old x; y is
        // unchanged.
        Vector3.scratch.set(this.x, this.y, this.z);
        // Example: (0, 0, 1) rotated by pi/2 gives (1, 0, 0), up to float rounding.
        this.x = cos * Vector3.scratch.x + sin * Vector3.scratch.z;
        this.z = -sin * Vector3.scratch.x + cos * Vector3.scratch.z;
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void copyFrom(Vector3 vector3) {
        this.x = vector3.x;
        this.y = vector3.y;
        this.z = vector3.z;
    }

    /**
     * Takes a boxed Float, so float arguments are autoboxed and a null argument throws
     * NullPointerException.
     */
    public final void scale(Float scale) {
        this.x *= scale.floatValue();
        this.y *= scale.floatValue();
        this.z *= scale.floatValue();
    }

    public final void rotateZ(float fi) {
        float cos = (float) Math.cos(fi);
        float sin = (float) Math.sin(fi);
        Vector3.scratch.set(this.x, this.y, this.z);
        // Example: (0, 1, 0) rotated by pi/2 gives (-1, 0, 0), up to rounding; z is unchanged.
        this.x = cos * Vector3.scratch.x - sin * Vector3.scratch.y;
        this.y = sin * Vector3.scratch.x + cos * Vector3.scratch.y;
    }

    @Override
    public Object clone() {
        // Builds a new vector directly instead of calling Object.clone, so the class does not need
        // to implement Cloneable.
        return new Vector3(this.x, this.y, this.z);
    }

    @Override
    public String toString() {
        return this.x + "," + this.y + "," + this.z;
    }
}
