package camera.control;

import androidx.annotation.RestrictTo;
import androidx.camera.core.c0_2;
import androidx.camera.core.impl.e1_2;
import androidx.camera.core.impl.r2_2;
import androidx.camera.core.x_2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CameraControl extends r2_2 {

    /**
     * setMode takes a plain int, so nothing at the type level limits it to these three values.
     */
    int MODE_OFF = 0;

    int MODE_ON = 1;

    int MODE_AUTO = 2;

    void addSessionListener(ResultCallback listener);

    List<List<c0_2>> getCaptureBundles();

    void removeSessionListener(ResultCallback listener);

    String resolveCameraId(String cameraId);

    List<x_2> getRequests();

    int getState();

    void setMode(int m);

    void submitRequests(List<x_2> requests);

    void shutdown();

    /**
     * Default no-op, so implementations may ignore configuration updates.
     */
    default void onConfigUpdated(e1_2 config) {}

    interface ResultCallback {
        void onResult(int state, int mode);
    }

    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @interface LibraryMarker {}

}
