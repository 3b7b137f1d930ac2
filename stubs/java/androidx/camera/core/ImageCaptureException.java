// Stand-in for CameraX (androidx.camera is not served by Maven Central): the device camera is not rebuilt;
// a failed capture.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
