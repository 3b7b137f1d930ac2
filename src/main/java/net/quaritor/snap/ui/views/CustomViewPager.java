/*
 * Records the x position at each touch-down. On touch-up while the last page is showing, it
 * compares that with the release point, and a leftward drag of more than a quarter of the view
 * width calls onSwipeOut. Every event still reaches ViewPager's own handling.
 */
package net.quaritor.snap.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that tells its OnSwipeOutListener when the user swipes on past the last page
 * (WelcomeActivity then moves on to the login screen).
 */
public class CustomViewPager extends ViewPager {

    public interface OnSwipeOutListener {
        void onSwipeOut();
    }

    private OnSwipeOutListener onSwipeOutListener;
    /**
     * X of the latest ACTION_DOWN, compared on the following ACTION_UP.
     */
    private float downX;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener onSwipeOutListener) {
        this.onSwipeOutListener = onSwipeOutListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Example: width 1080 gives a threshold of 270; down at 900 and up at 600 is 300, so
            // on the last page the listener fires.
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && onSwipeOutListener != null
                && getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1
                && downX - event.getX() > getWidth() / 4f) {
            onSwipeOutListener.onSwipeOut();
        }
        // Passed on whether or not the listener fired, so normal paging and scrolling still
        // happen.
        return super.onTouchEvent(event);
    }
}
