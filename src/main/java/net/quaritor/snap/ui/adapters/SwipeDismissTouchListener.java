/*
 * Turns a view into a vertical swipe-to-dismiss target that also detects taps. onTouch first feeds
 * each event to a GestureDetector, and a single tap calls onOpen and drops any tracking.
 * ACTION_DOWN records the raw Y and starts a VelocityTracker only when canSwipe allows it. MOVE
 * drags and fades the view once past touch slop, UP decides between dismissing and springing back,
 * and CANCEL springs back. downY, translationOffset, isSwiping and velocityTracker are shared
 * across these steps, and a null tracker means the current gesture is ignored.
 */
package net.quaritor.snap.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeDismissTouchListener implements View.OnTouchListener {
    // Constant values used for swipe handling
    private static final double ALPHA_FACTOR = (double) (1.0f / 0.5f);
    /**
     * Makes computeCurrentVelocity report pixels per second.
     */
    private static final int VELOCITY_UNITS = 1000;
    /**
     * Dragging farther than viewHeight / 2 (integer division) dismisses. For example, a height of
     * 1001 gives 500.
     */
    private static final int DRAG_THRESHOLD_FACTOR = 2;

    private int viewHeight = 1; // 1 and not 0 to prevent dividing by zero

    private final Callback callback;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationDuration;

    // Fixed properties
    private final View view;
    private final Object token;
    private GestureDetector gestureDetector;

    // Transient properties
    private double downY;
    /**
     * The current drag distance. It is added to later event locations because the view has already
     * moved.
     */
    private double translationOffset;
    private int slopOffset;
    /**
     * Set once the drag passes touch slop and kept until the gesture ends, even if the finger
     * comes back inside the slop.
     */
    private boolean isSwiping;
    /**
     * Non-null only between a DOWN that canSwipe allowed and the end of that gesture.
     */
    private VelocityTracker velocityTracker;

    /**
     * The callback interface used by {@link SwipeDismissTouchListener} to inform
     * its client about a successful dismissal of the view for which it was
     * created.
     */
    public interface Callback {

        /**
         * Called to determine whether the view can be dismissed.
         */
        boolean canSwipe(Object token);

        /**
         * Called when the user swiped the view to dismiss it.
         */
        void onDismiss(View view, Object token);

        /**
         * Called with true on each move while swiping and when a swipe ends with a dismiss or
         * spring-back, and with false when movement stayed within slop.
         */
        void onSwipeStateChanged(boolean onDismiss);

        /**
         * Called on a single tap, through TapListener.
         */
        void onOpen();

    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning true makes onTouch discard the tracker, so a tap never also counts as a
            // swipe.
            if (callback != null) {
                callback.onOpen();
            }
            return true;
        }
    }

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given view.
     *
     * @param view The view to make dismissable.
     * @param callback The callback to trigger when the user has indicated that she would
     *            like to dismiss this view.
     */
    public SwipeDismissTouchListener(View view, Object token, Callback callback) {
        this.view = view;
        this.token = token;
        this.callback = callback;
        Context context = view.getContext();
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Every animation here, including the width collapse, uses the system's short animation
        // time.
        animationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        gestureDetector = new GestureDetector(view.getContext(), new TapListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A detected tap ends the gesture here, before the event is shifted or handled by the
        // switch.
        if (gestureDetector.onTouchEvent(event)) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return true;
        }

        // offset because the view is translated during swipe
        event.offsetLocation(0, (float) translationOffset);

        // The height is 0 before layout, so it is re-read on each event until it is at least 2.
        if (viewHeight < 2) {
            viewHeight = this.view.getHeight();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downY = event.getRawY();
               // The token given to the constructor is passed back unchanged to canSwipe.
               startTracking(event, token);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                downY = endSwipe(event, downY, viewHeight);
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }

                // Spring back to the rest position. All swipe state is then reset so the next DOWN
                // starts fresh.
                callback.onSwipeStateChanged(true);
                this.view.animate()
                        .translationY(0)
                        .alpha(1)
                        .setDuration(animationDuration)
                        .setListener(null);
                downY = 0;
                translationOffset = 0;
                isSwiping = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }

                velocityTracker.addMovement(event);
                moveSwipe(event, downY, viewHeight);
                break;
            }
        }

        return true;
    }

    private boolean startTracking(MotionEvent event, Object token) {
            // When canSwipe refuses, no tracker exists, so MOVE, UP and CANCEL are ignored until
            // the next DOWN.
            if (callback.canSwipe(token)) {
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);

            }
        return false;
    }

    /**
     * Decides whether to dismiss from the drag distance or the fling velocity. It then resets the
     * swipe state and returns 0, which onTouch stores as downY.
     */
    private int endSwipe(MotionEvent event, double downY, int viewHeight) {
        boolean dismiss = false;
        boolean dismissErrorTab = false;
        velocityTracker.addMovement(event);
        velocityTracker.computeCurrentVelocity(VELOCITY_UNITS);
        double deltaYAbs = event.getRawY() - downY;
        double velocityY = velocityTracker.getYVelocity();
        double velocityYAbs = Math.abs(velocityTracker.getYVelocity());
        // The distance test needs a real swipe. The sign sets the direction: a positive delta
        // (downward) sets dismissErrorTab, and the view leaves by +viewHeight.
        if (Math.abs(deltaYAbs) > viewHeight / DRAG_THRESHOLD_FACTOR && isSwiping) {
            dismiss = true;
            dismissErrorTab = deltaYAbs > 0;
        } else if (minFlingVelocity <= velocityYAbs && velocityYAbs <= maxFlingVelocity && isSwiping) {
            // dismiss only if flinging in the same direction as dragging
            dismiss = velocityY < 0 == deltaYAbs < 0;
            dismissErrorTab = velocityTracker.getYVelocity() > 0;
        }
        if (dismiss) {
            callback.onSwipeStateChanged(true);
            // dismiss
            this.view.animate()
                    .translationY(dismissErrorTab ? viewHeight : -viewHeight)
                    .alpha(0)
                    .setDuration(animationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animateDismiss();
                        }
                    });
        } else if (isSwiping) {
            callback.onSwipeStateChanged(true);
            // cancel
            this.view.animate()
                    .translationY(0)
                    .alpha(1)
                    .setDuration(animationDuration)
                    .setListener(null);
        }else {
            callback.onSwipeStateChanged(false);
        }
        // The reset runs on every path, so a new DOWN never sees a leftover offset or swipe flag.
        translationOffset = 0;
        isSwiping = false;
        velocityTracker.recycle();
        velocityTracker = null;

        return 0;
    }

    /**
     * Shrinks the width to 1 px, calls onDismiss, then restores translation, alpha and width so the
     * view can be shown again.
     */
    private void animateDismiss() {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalWidth = view.getWidth();
        // Runs after the fade-off ends and narrows the width from its current value to 1 px over
        // the same duration.
        ValueAnimator animator = ValueAnimator.ofInt(originalWidth, 1).setDuration(animationDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onDismiss runs before the reset, so the client sees the view still collapsed and
                // invisible.
                callback.onDismiss(view, token);
                // Reset view presentation
                view.setTranslationY(0);
                view.setAlpha(1);
                lp.width = originalWidth;
                view.setLayoutParams(lp);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.width = (Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    /**
     * Returns true while swiping. The velocityTracker must be non-null when this is called.
     */
    public boolean moveSwipe(MotionEvent event, double downY, int viewHeight) {
        velocityTracker.addMovement(event);
        double deltaY = event.getRawY() - downY;
        double deltaYAbs = Math.abs(deltaY);
        // Each move beyond the slop recomputes slopOffset from the current direction.
        if (deltaYAbs > touchSlop) {
            isSwiping = true;
            slopOffset = deltaY > 0 ? touchSlop : -touchSlop;
            // Stops the parent, such as the ViewPager, from taking over the gesture to scroll.
            view.getParent().requestDisallowInterceptTouchEvent(true);

            // Cancel list scrolling
            MotionEvent cancelEvent = MotionEvent.obtainNoHistory(event);
            // A cancel copy of the event, keeping the pointer index, is sent to the view so it
            // drops its own press handling.
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                    | (event.getActionIndex()
                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            view.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }

        if (isSwiping) {
            callback.onSwipeStateChanged(true);
            translationOffset = deltaY;
            // Subtracting the slop avoids a jump when the swipe starts. For example, with a slop
            // of 24 and deltaY of 30, the view moves 6 px.
            view.setTranslationY((float) (deltaY - slopOffset));
            // Alpha falls twice as fast as the drag and is clamped to 0..1. For example, with a
            // height of 1000 and a drag of 250, alpha is 0.5, and it reaches 0 at 500.
            double percentage = 1.0 - ALPHA_FACTOR*Math.abs(deltaY)/viewHeight;
            view.setAlpha((float) Math.max(0, Math.min(1, percentage)));
            return true;
        } else {
            callback.onSwipeStateChanged(false);
            return false;
        }
    }
}
