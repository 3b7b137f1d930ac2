// Stand-in for CameraX (androidx.camera is not served by Maven Central): the device camera is not rebuilt;
// a bound camera with its control and information.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
