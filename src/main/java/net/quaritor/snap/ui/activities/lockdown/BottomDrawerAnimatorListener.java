/*
 * Finishes the bottom drawer's open and close animations that BottomDrawerTouchTracker starts,
 * acting on the activity's bottom view through the tracker's activity field. A target height of 0
 * marks a close: the drawer is hidden, its direction goes back to NONE, and the bottom drawer
 * tracker is taken out of the activity's touch listener list. Any other target marks a full open.
 * After an open, a one-shot touch listener on the drawer plays the close animation and attaches a
 * fresh listener with target 0, so both ways of closing end in the same cleanup.
 */
package net.quaritor.snap.ui.activities.lockdown;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import net.quaritor.snap.utils.Logger;

class BottomDrawerAnimatorListener extends AnimatorListenerAdapter {
    final BottomDrawerTouchTracker bottomDrawerTouchTrackListener;
    /**
     * Height the finished animation was heading for; onAnimationEnd only compares it with 0.
     */
    final int targetHeight;
    BottomDrawerAnimatorListener(final BottomDrawerTouchTracker bottomDrawerTouchTrackListener, final int targetHeight) {
        this.bottomDrawerTouchTrackListener = bottomDrawerTouchTrackListener;
        this.targetHeight = targetHeight;
    }

    /**
     * Update callback for the close animation's height animator. It writes each int frame into the
     * drawer's layout height and then requests layout, because changing a field of the params
     * object does not by itself trigger one.
     */
    private void applyHeight(ValueAnimator animator) {
        int animatedValue = (int) animator.getAnimatedValue();
        LockdownAppActivity.getBottomView(this.bottomDrawerTouchTrackListener.activity).getLayoutParams().height = animatedValue;
        LockdownAppActivity.getBottomView(this.bottomDrawerTouchTrackListener.activity).requestLayout();
    }

    /**
     * Update callback for the top margin animator; passing the params back through setLayoutParams
     * both stores them and lays the view out again.
     */
    private void applyTopMargin(ValueAnimator animator) {
        int animatedValue = (int) animator.getAnimatedValue();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) LockdownAppActivity.getBottomView(this.bottomDrawerTouchTrackListener.activity).getLayoutParams();
        params.topMargin = animatedValue;
        LockdownAppActivity.getBottomView(this.bottomDrawerTouchTrackListener.activity).setLayoutParams(params);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (targetHeight == 0) {
            LockdownAppActivity.getBottomView(this.bottomDrawerTouchTrackListener.activity).setVisibility(View.GONE);
            LockdownAppActivity.setBottomDrawerDirection(this.bottomDrawerTouchTrackListener.activity, LockdownDrawerDirection.NONE);
            // Removes the tracker registered as the activity's bottom drawer listener from the
            // activity's app-view touch listener list.
            LockdownAppActivity.getAppViewTouchListeners(this.bottomDrawerTouchTrackListener.activity).remove(LockdownAppActivity.getBottomDrawerTouchTrackListener(this.bottomDrawerTouchTrackListener.activity));
        } else {
            Logger.logError("[LockdownAppActivity][bottomDrawerTouchTrackListener] bottom drawer is fully visible");
            // Once fully open, the first touch event on the drawer starts a 500 ms close. Height
            // shrinks from screen height to 0 while the top margin grows back to screen height and
            // alpha fades to 0.
            View.OnTouchListener listener = (view, motionEvent) -> {
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(LockdownAppActivity.getBottomView(this.bottomDrawerTouchTrackListener.activity), "alpha", LockdownAppActivity.getBottomView(this.bottomDrawerTouchTrackListener.activity).getAlpha(), 0f);
                ValueAnimator heightAnimator = ValueAnimator.ofInt(BottomDrawerTouchTracker.getScreenHeight(this.bottomDrawerTouchTrackListener), 0);
                heightAnimator.addUpdateListener(this::applyHeight);
                ValueAnimator topMarginAnimator = ValueAnimator.ofInt(0, BottomDrawerTouchTracker.getScreenHeight(this.bottomDrawerTouchTrackListener));
                topMarginAnimator.addUpdateListener(this::applyTopMargin);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(heightAnimator, alphaAnimator, topMarginAnimator);
                animatorSet.setDuration(500);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.addListener(new BottomDrawerAnimatorListener(this.bottomDrawerTouchTrackListener, 0));
                // Clearing the listener before starting makes the close run once; touches during
                // the 500 ms animation no longer reach this lambda.
                view.setOnTouchListener(null);
                animatorSet.start();
                // Returning true consumes the touch that triggered the close.
                return true;
            };

            LockdownAppActivity.getBottomView(this.bottomDrawerTouchTrackListener.activity).setOnTouchListener(listener);
        }
    }
}
