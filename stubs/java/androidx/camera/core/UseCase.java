// Stand-in for CameraX (androidx.camera is not served by Maven Central): the device camera is not rebuilt;
// the base of the preview and capture use cases.
package androidx.camera.core;

public abstract class UseCase {
}
