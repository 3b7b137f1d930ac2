// Stand-in for CameraX (androidx.camera is not served by Maven Central): the device camera is not rebuilt;
// the visible area of a preview, as PreviewView gives it.
package androidx.camera.core;

public final class ViewPort {
    private final int width;
    private final int height;

    public ViewPort(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
