/*
 * Library-group-restricted camera control contract that extends CameraControlInternal.
 * Implementers take an int mode, accept and expose lists of capture configs, expose capture-stage
 * bundles and an int state, and resolve camera ids. They also manage listeners whose callback
 * receives a state and mode pair. A shutdown method ends the contract, and config updates arrive
 * through a no-op default hook.
 */
package camera.control;

import androidx.annotation.RestrictTo;
import androidx.camera.core.impl.CameraControlInternal;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.CaptureStage;
import androidx.camera.core.impl.Config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CameraControl extends CameraControlInternal {

    int MODE_OFF = 0;

    int MODE_ON = 1;

    int MODE_AUTO = 2;

    void addSessionListener(ResultCallback listener);

    List<List<CaptureStage>> getCaptureBundles();

    void removeSessionListener(ResultCallback listener);

    String resolveCameraId(String cameraId);

    List<CaptureConfig> getRequests();

    int getState();

    void setMode(int m);

    void submitRequests(List<CaptureConfig> requests);

    void shutdown();

    /**
     * The default body does nothing, so implementers override it only when they need to react to
     * config updates.
     */
    default void onConfigUpdated(Config config) {}

    /**
     * Callback receives state and mode as raw ints, so it is not tied to the MODE_ constants by
     * type.
     */
    interface ResultCallback {
        void onResult(int state, int mode);
    }

    /**
     * SOURCE retention means this marker is dropped at compile time and cannot be found by
     * reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @interface LibraryMarker {}

}
