// Stand-in for CameraX (androidx.camera is not served by Maven Central): the device camera is not rebuilt;
// the zoom state that ui/activities/CameraActivity reads.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<ZoomState> getZoomState();
}
