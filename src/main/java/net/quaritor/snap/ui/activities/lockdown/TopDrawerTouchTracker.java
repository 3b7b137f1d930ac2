/*
 * Turns a downward drag into pulling out the top drawer view and decides on release whether to
 * expand it or hide it. init measures the screen. onTouch records where the finger went down. On
 * ACTION_MOVE it claims the gesture for the first downward move and sizes the view to the drag
 * distance. On ACTION_UP or ACTION_CANCEL it either animates to full height or calls the
 * activity's hideTopView. The top drawer direction is stored on the activity; this class only ever
 * sets it to DOWNWARDS and never resets it to NONE.
 */
package net.quaritor.snap.ui.activities.lockdown;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import net.quaritor.snap.utils.Logger;

class TopDrawerTouchTracker implements LockdownAppActivity.TouchTrackListener {
    final LockdownAppActivity activity;
    /**
     * Display height in pixels, which stays 0 until init runs. It is the alpha divisor, the
     * release threshold base and the animation's end value.
     */
    private int screenHeight;
    private float startY;
    /**
     * Pixels of downward drag, in raw screen coordinates, that must be passed before the view
     * starts following the finger.
     */
    private final float dragThreshold = 50;

    TopDrawerTouchTracker(final LockdownAppActivity activity) {
        this.activity = activity;
        this.startY = 0;
    }

    /**
     * Update callback for the expand animation. Besides writing the height, every frame calls
     * refreshNotifications and sets a new TopDrawerCloseTouchListener as the top view's touch
     * listener, so once expansion starts, touches on the top view go to that listener.
     */
    private void onTopHeightAnimated(ValueAnimator animator) {
        int animatedValue = (int) animator.getAnimatedValue();
        ViewGroup.LayoutParams params = LockdownAppActivity.getTopView(activity).getLayoutParams();
        // Without an action bar the animated value is used as is; otherwise the action bar's height
        // value is subtracted from it.
        if(this.activity.getSupportActionBar() == null) {
            params.height = animatedValue;
        } else {
            params.height = animatedValue - this.activity.getSupportActionBar().getHeight();
        }
        LockdownAppActivity.getTopView(activity).setLayoutParams(params);
        LockdownAppActivity.getTopView(activity).requestLayout();
        LockdownAppActivity.refreshNotifications(activity);
        TopDrawerCloseTouchListener closeTopListener = new TopDrawerCloseTouchListener(this);
        LockdownAppActivity.getTopView(activity).setOnTouchListener(closeTopListener);
    }


    @Override
    public void init() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the start point is stored; the view is not resized until a move passes the
                // threshold.
                startY = event.getRawY();
                Logger.logError("[LockdownAppActivity][topDrawerTouchTrackListener][onTouch] MotionEvent.ACTION_DOWN initialY: " + startY);
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getRawY() - startY;
                // A first move with positive deltaY, meaning downward, claims the gesture. Once
                // the direction is DOWNWARDS, later moves keep resizing the view even if the
                // finger comes back up, as long as deltaY stays above the threshold.
                if (LockdownAppActivity.getTopDrawerDirection(this.activity) == LockdownDrawerDirection.NONE && deltaY > 0) {
                    LockdownAppActivity.setTopDrawerDirection(this.activity, LockdownDrawerDirection.DOWNWARDS);
                    Logger.logError("[LockdownAppActivity][topDrawerTouchTrackListener][onTouch] MotionEvent.ACTION_MOVE deltaY: " + deltaY + " direction downwards");
                }
                if (LockdownDrawerDirection.DOWNWARDS == LockdownAppActivity.getTopDrawerDirection(this.activity)) {
                    Logger.logError("[LockdownAppActivity][topDrawerTouchTrackListener][onTouch] MotionEvent.ACTION_MOVE deltaY: " + deltaY + " direction downwards");
                    if (deltaY > dragThreshold) {
                        LockdownAppActivity.getTopView(activity).setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = LockdownAppActivity.getTopView(activity).getLayoutParams();
                        // The height follows the drag exactly, so a 300 px drag gives a 300 px
                        // tall view.
                        params.height = (int) deltaY;
                        LockdownAppActivity.getTopView(activity).setLayoutParams(params);
                        // getHeight reports the last laid-out size, not the height just written,
                        // so alpha lags one layout behind. On a 2000 px screen with the view laid
                        // out at 300 px, alpha is 0.15.
                        float alpha = (float) LockdownAppActivity.getTopView(activity).getHeight() / (float) screenHeight;
                        Logger.logError("[LockdownAppActivity][topDrawerTouchTrackListener][onTouch] MotionEvent.ACTION_MOVE  alpha:" + alpha);
                        LockdownAppActivity.getTopView(activity).setAlpha(alpha);
                        LockdownAppActivity.getTopView(activity).requestLayout();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float finalDeltaY = event.getRawY() - startY;
                Logger.logError("[LockdownAppActivity][topDrawerTouchTrackListener][onTouch] MotionEvent.ACTION_UP deltaY: " + finalDeltaY);
                // A release without a claimed direction changes nothing, but the event is still
                // consumed.
                if (LockdownDrawerDirection.DOWNWARDS == LockdownAppActivity.getTopDrawerDirection(this.activity)) {
                    // The test is on release distance. On a 2000 px screen, a release more than
                    // 400 px below the start expands the drawer.
                    if (finalDeltaY > 0.2 * screenHeight) {
                        Logger.logError("[LockdownAppActivity][topDrawerTouchTrackListener][onTouch] MotionEvent.ACTION_UP increasing topview to full size ");
                        // Alpha and height start from their current values, so the view grows to 1
                        // and to the screen height below the action bar without jumping, over 500 ms.
                        // The animated value counts the action bar, which onTopHeightAnimated takes off.
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(LockdownAppActivity.getTopView(activity), "alpha", LockdownAppActivity.getTopView(activity).getAlpha(), 1f);
                        int actionBarOffset = this.activity.getSupportActionBar() == null ? 0 : this.activity.getSupportActionBar().getHeight();
                        ValueAnimator heightAnimator = ValueAnimator.ofInt(LockdownAppActivity.getTopView(activity).getHeight() + actionBarOffset, screenHeight);
                        heightAnimator.addUpdateListener(this::onTopHeightAnimated);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(heightAnimator, alphaAnimator);
                        animatorSet.setDuration(500);
                        animatorSet.setInterpolator(new DecelerateInterpolator());
                        animatorSet.start();
                    } else {
                        // The finger has moved less than 20% of the screen height
                        Logger.logError("[LockdownAppActivity][topDrawerTouchTrackListener][onTouch] MotionEvent.ACTION_UP decreasing topview to 0 size ");
                        LockdownAppActivity.hideTopView(activity);
                    }
                }
                return true;
            default:
                return false;
        }
    }
}
