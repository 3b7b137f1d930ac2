// Stand-in for CameraX (androidx.camera is not served by Maven Central): the device camera is not rebuilt;
// a point of the preview to focus on, in the preview's normalised coordinates.
package androidx.camera.core;

public class MeteringPoint {
    private final float x;
    private final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
