// Stand-in for CameraX (androidx.camera is not served by Maven Central): the device camera is not rebuilt;
// focus and zoom requests of ui/activities/CameraActivity.
package androidx.camera.core;

public interface CameraControl {
    void startFocusAndMetering(FocusMeteringAction action);

    void setZoomRatio(float ratio);
}
