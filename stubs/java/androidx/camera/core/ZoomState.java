// Stand-in for CameraX (androidx.camera is not served by Maven Central): the device camera is not rebuilt;
// the current zoom ratio of a camera.
package androidx.camera.core;

public interface ZoomState {
    float getZoomRatio();
}
