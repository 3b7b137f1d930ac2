// Stand-in for CameraX's androidx.camera.core.impl.CameraControlInternal (camera-core is not served by
// Maven Central): the type that camera.control.CameraControl extends; nothing calls into it.
package androidx.camera.core.impl;

public interface CameraControlInternal {
}
