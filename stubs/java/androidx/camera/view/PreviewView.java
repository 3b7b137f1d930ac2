// Stand-in for CameraX (androidx.camera is not served by Maven Central): the device camera is not rebuilt;
// the preview's view: a plain frame (no camera frames are drawn) with its surface provider and view port.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.core.ViewPort;

public class PreviewView extends FrameLayout {
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
    };

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /** Null until the view has been laid out, as in CameraX. */
    public ViewPort getViewPort() {
        return getWidth() > 0 && getHeight() > 0 ? new ViewPort(getWidth(), getHeight()) : null;
    }

    /** Turns a point of this view into a metering point (the stand-in's preview is not rotated). */
    public SurfaceOrientedMeteringPointFactory getMeteringPointFactory() {
        return new SurfaceOrientedMeteringPointFactory(getWidth(), getHeight());
    }
}
