package net.quaritor.snap.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import org.apache.cordova.engine.SystemWebView;

/**
 * The web app's Cordova web view. It tells a listener when a vertical scroll runs into the top or
 * the bottom of the page (the kiosk screen opens its drawers there).
 */
public class SNAPCordovaWebView extends SystemWebView {

    public interface ScrollEndListener {
        void onScrollEndVerticallyTop();

        void onScrollEndVerticallyBottom();
    }

    private ScrollEndListener scrollEndListener;

    public SNAPCordovaWebView(Context context) {
        super(context);
    }

    public SNAPCordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEndListener(ScrollEndListener scrollEndListener) {
        this.scrollEndListener = scrollEndListener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY && scrollEndListener != null) {
            if (scrollY <= 0) {
                scrollEndListener.onScrollEndVerticallyTop();
            } else {
                scrollEndListener.onScrollEndVerticallyBottom();
            }
        }
    }
}
