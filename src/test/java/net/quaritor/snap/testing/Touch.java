package net.quaritor.snap.testing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * A finger on a screen: the window's decor view laid out as a 1080x1920 display lays it out (as
 * AppStartTest draws it; a dialog's window that wraps its content gets at most the display's size),
 * and touch events dispatched to it at the place where a view is shown. A view that is hidden, has
 * no size or lies under another one does not get the touch.
 */
public final class Touch {

    private Touch() {
    }

    /** Lays the window out on the 1080x1920 display, at the size it takes there, and returns its decor view. */
    public static View layOut(Window window) {
        View root = window.getDecorView();
        root.measure(spec(window.getAttributes().width, 1080), spec(window.getAttributes().height, 1920));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    /** A window's size as Android measures it: its own, the display's, or at most the display's if it wraps its content. */
    private static int spec(int size, int display) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(display,
                size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);
    }

    /** Whether the window, laid out, shows every line of the text. */
    public static boolean showsAll(Window window, TextView text) {
        layOut(window);
        return text.getWidth() > 0 && text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom();
    }

    /** Where the view is shown in the window: its bounds in the decor view's coordinates. */
    public static Rect bounds(Window window, View view) {
        View root = layOut(window);
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        ((ViewGroup) root).offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    /** Taps the middle of the view. */
    public static void tap(Window window, View view) {
        Rect at = bounds(window, view);
        View root = window.getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Draws a finger from near the top of the view half the screen down, lets go, and shows the
     * frames of the animations that this starts (a pull to refresh starts its refresh at the end of
     * its spinner's animation). Views are drawn only under native graphics (@GraphicsMode(NATIVE)).
     */
    public static void pullDown(Window window, View view) {
        Rect at = bounds(window, view);
        View root = window.getDecorView();
        float x = at.exactCenterX();
        float y = at.top + 10;
        ShadowView.setUseRealViewAnimations(true);
        try {
            long down = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 20; step++) {
                root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, y + step * 48, 0));
            }
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, x, y + 20 * 48, 0));
            frames(window, Duration.ofSeconds(1));
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /**
     * The display's frames for a while: the clock moves on a frame at a time and the window is
     * drawn as its ViewRootImpl draws it, with the frame's time as the drawing time, so that view
     * animations run to their end (Robolectric draws no frames of its own).
     */
    public static void frames(Window window, Duration duration) {
        View root = layOut(window);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            for (long shown = 0; shown <= duration.toMillis(); shown += 16) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                drawingTime.setLong(info, SystemClock.uptimeMillis());
                root.draw(canvas);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper();
    }
}
