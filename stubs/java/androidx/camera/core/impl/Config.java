// Stand-in for CameraX's androidx.camera.core.impl.Config (camera-core is not served by Maven Central):
// the configuration type handed to camera.control.CameraControl.onConfigUpdated; no members are called.
package androidx.camera.core.impl;

public interface Config {
}
