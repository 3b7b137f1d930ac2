/*
 * Turns an upward drag into opening the bottom drawer view and snaps it open or shut on release.
 * init measures the screen and parks the drawer below it with zero height and zero alpha. onTouch
 * records the drag origin on ACTION_DOWN, offsets the top margin and height by the drag distance
 * on ACTION_MOVE, and on ACTION_UP or ACTION_CANCEL animates to fully open or fully closed. The
 * drawer direction stored on the activity gates the whole gesture: it becomes UPWARDS on the first
 * upward move and returns to NONE when BottomDrawerAnimatorListener finishes a close.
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

import net.quaritor.snap.R;
import net.quaritor.snap.utils.Logger;

class BottomDrawerTouchTracker implements LockdownAppActivity.TouchTrackListener {

    /**
     * Package-visible so BottomDrawerAnimatorListener can reach the same activity.
     */
    final LockdownAppActivity activity;
    /**
     * Top margin and height captured on ACTION_DOWN. Each ACTION_MOVE offsets these by the total
     * drag distance instead of adding up small steps.
     */
    private int initialTopMargin;
    private int initialHeight;

    private float initialY;
    /**
     * Display height in pixels, which stays 0 until init runs. It is the closed top margin, the
     * open height and the divisor for alpha.
     */
    private int screenHeight;

    BottomDrawerTouchTracker(final LockdownAppActivity activity) {
        this.activity = activity;
        this.initialTopMargin = 0;
        this.initialHeight = 0;
        this.initialY = 0;
    }

    private void onHeightAnimated(ValueAnimator animator) {
        int animatedValue = (int) animator.getAnimatedValue();
        LockdownAppActivity.getBottomView(this.activity).getLayoutParams().height = animatedValue;
        LockdownAppActivity.getBottomView(this.activity).requestLayout();
    }

    private void onTopMarginAnimated(ValueAnimator animator) {
        int animatedValue = (int) animator.getAnimatedValue();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) LockdownAppActivity.getBottomView(this.activity).getLayoutParams();
        params.topMargin = animatedValue;
        LockdownAppActivity.getBottomView(this.activity).setLayoutParams(params);
    }

    @Override
    public void init() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        // Registers appDrawerView as the activity's bottom view; onTouch and the animators read it
        // back through getBottomView.
        LockdownAppActivity.setBottomView(this.activity, activity.findViewById(R.id.appDrawerView));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) LockdownAppActivity.getBottomView(this.activity).getLayoutParams();
        // A top margin equal to the screen height and a height of 0 put the drawer just below the
        // visible area. This is the closed state that drags are measured from.
        params.topMargin = this.screenHeight;
        params.height = 0;
        LockdownAppActivity.getBottomView(this.activity).setLayoutParams(params);
        LockdownAppActivity.getBottomView(this.activity).setAlpha(0f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getRawY();
                Logger.logError("[LockdownAppActivity][bottomDrawerTouchTrackListener][onTouch] MotionEvent.ACTION_DOWN initialY: " + initialY);
                // Starting values come from the layout params, not the measured size, so a drag
                // that begins during an animation starts from the last values written.
                initialTopMargin = ((ViewGroup.MarginLayoutParams) LockdownAppActivity.getBottomView(this.activity).getLayoutParams()).topMargin;
                initialHeight = LockdownAppActivity.getBottomView(this.activity).getLayoutParams().height;
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getRawY() - initialY;
                // Only an upward first move (negative deltaY) claims the gesture; a downward start
                // leaves the direction NONE, and the move changes nothing.
                if (LockdownAppActivity.getBottomDrawerDirection(this.activity) == LockdownDrawerDirection.NONE && deltaY < 0) {
                    LockdownAppActivity.setBottomDrawerDirection(this.activity, LockdownDrawerDirection.UPWARDS);
                    Logger.logError("[LockdownAppActivity][bottomDrawerTouchTrackListener][onTouch] MotionEvent.ACTION_MOVE deltaY: " + deltaY + " direction upwards");
                }
                if (LockdownDrawerDirection.UPWARDS == LockdownAppActivity.getBottomDrawerDirection(this.activity)) {
                    // Worked example on a 2000 px screen, starting closed: dragging up 500 px
                    // gives deltaY -500, top margin 1500, height 500, and alpha 1 - 1500/2000 =
                    // 0.25.
                    int newTopMargin = (int) (initialTopMargin + deltaY);
                    int newHeight = (int) (initialHeight - deltaY);
                    Logger.logError("[LockdownAppActivity][bottomDrawerTouchTrackListener][onTouch] MotionEvent.ACTION_MOVE newTopMargin: " + newTopMargin + " newHeight:" + newHeight + " direction upwards");
                    // A move that would push the margin or the height below zero is skipped
                    // entirely, so the drawer stays at its last valid position rather than being
                    // clamped.
                    if (newTopMargin >= 0 && newHeight >= 0) {
                        LockdownAppActivity.getBottomView(this.activity).setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) LockdownAppActivity.getBottomView(this.activity).getLayoutParams();
                        params.topMargin = newTopMargin;
                        LockdownAppActivity.getBottomView(this.activity).setLayoutParams(params);
                        // The height is written into the same params object after setLayoutParams;
                        // the requestLayout below makes it take effect.
                        LockdownAppActivity.getBottomView(this.activity).getLayoutParams().height = newHeight;
                        LockdownAppActivity.getBottomView(this.activity).setAlpha(1.0f - ((float) newTopMargin / this.screenHeight));
                        LockdownAppActivity.getBottomView(this.activity).requestLayout();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float finalDeltaY = event.getRawY() - initialY;
                Logger.logError("[LockdownAppActivity][bottomDrawerTouchTrackListener][onTouch] MotionEvent.ACTION_UP deltaY: " + finalDeltaY);
                // A release without a claimed direction starts no animation, but the event is
                // still consumed.
                if (LockdownDrawerDirection.UPWARDS == LockdownAppActivity.getBottomDrawerDirection(this.activity)) {
                    int finalTopMargin = ((ViewGroup.MarginLayoutParams) LockdownAppActivity.getBottomView(this.activity).getLayoutParams()).topMargin;
                    int currentHeight = LockdownAppActivity.getBottomView(this.activity).getLayoutParams().height;

                    int targetTopMargin;
                    int targetHeight;
                    float targetAlpha;
                    // The drawer's own position decides, not the release distance. On a 2000 px
                    // screen a top margin of 1200 snaps closed, while 1000 or less snaps open.
                    if (finalTopMargin > 0.5 * this.screenHeight) {
                        targetTopMargin = this.screenHeight;
                        targetHeight = 0;
                        targetAlpha = 0f;
                        Logger.logError("[LockdownAppActivity][bottomDrawerTouchTrackListener][onTouch] finalTopMargin > 0.5 * screenHeight " +
                                "MotionEvent.ACTION_UP finalTopMargin: " + finalTopMargin + "  targetHeight:" + targetHeight +
                                " targetAlpha:" + targetAlpha);
                    } else {
                        targetTopMargin = 0;
                        targetHeight = this.screenHeight;
                        targetAlpha = 1f;
                        Logger.logError("[LockdownAppActivity][bottomDrawerTouchTrackListener][onTouch] finalTopMargin < 0.5 * screenHeight " +
                                "MotionEvent.ACTION_UP finalTopMargin: " + finalTopMargin + "  targetHeight:" + targetHeight +
                                " targetAlpha:" + targetAlpha);
                    }

                    ValueAnimator heightAnimator = ValueAnimator.ofInt(currentHeight, targetHeight);
                    heightAnimator.addUpdateListener(this::onHeightAnimated);

                    ValueAnimator topMarginAnimator = ValueAnimator.ofInt(finalTopMargin, targetTopMargin);
                    topMarginAnimator.addUpdateListener(this::onTopMarginAnimated);

                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(LockdownAppActivity.getBottomView(this.activity), "alpha", LockdownAppActivity.getBottomView(this.activity).getAlpha(), targetAlpha);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(heightAnimator, topMarginAnimator, alphaAnimator);
                    animatorSet.setDuration(500);
                    animatorSet.setInterpolator(new DecelerateInterpolator());
                    // The listener gets the target height so it can tell a close (0) from an open.
                    animatorSet.addListener(new BottomDrawerAnimatorListener(this, targetHeight));
                    animatorSet.start();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Static accessor that BottomDrawerAnimatorListener uses to size its close animation.
     */
    static int getScreenHeight(BottomDrawerTouchTracker bottomDrawerTouchTracker) {
        return bottomDrawerTouchTracker.screenHeight;
    }
}
