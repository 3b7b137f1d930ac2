// Stand-in for CameraX's androidx.camera.core.impl.CaptureConfig (camera-core is not served by Maven
// Central): one capture request as camera.control.CameraControl submits it; no members are called.
package androidx.camera.core.impl;

public final class CaptureConfig {
}
