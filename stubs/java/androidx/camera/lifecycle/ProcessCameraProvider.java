// Stand-in for CameraX (androidx.camera is not served by Maven Central): the device camera is not rebuilt;
// binds use cases to a plain camera that keeps its zoom ratio and last focus request.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * Records bound groups in one shared instance; cameras it returns only store zoom and focus
 * requests.
 */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<UseCaseGroup> bound = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        bound.add(group);
        // The owner and selector are ignored.
        return new PlainCamera();
    }

    public synchronized void unbindAll() {
        bound.clear();
    }

    public synchronized boolean isBound(UseCaseGroup group) {
        return bound.contains(group);
    }

    private static final class PlainCamera implements Camera, CameraControl, CameraInfo {
        private final MutableLiveData<ZoomState> zoom = new MutableLiveData<>(ratioOf(1f));
        private FocusMeteringAction lastFocus;

        private static ZoomState ratioOf(float ratio) {
            return () -> ratio;
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public void startFocusAndMetering(FocusMeteringAction action) {
            lastFocus = action;
        }

        @Override
        public void setZoomRatio(float ratio) {
            // Ratios below 1 become 1 and none is capped, while CameraX rejects out-of-range
            // ratios.
            zoom.postValue(ratioOf(Math.max(1f, ratio)));
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoom;
        }
    }
}
