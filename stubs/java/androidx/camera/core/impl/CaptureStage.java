// Stand-in for CameraX's androidx.camera.core.impl.CaptureStage (camera-core is not served by Maven
// Central): one stage of a capture bundle in camera.control.CameraControl; no members are called.
package androidx.camera.core.impl;

public interface CaptureStage {
}
