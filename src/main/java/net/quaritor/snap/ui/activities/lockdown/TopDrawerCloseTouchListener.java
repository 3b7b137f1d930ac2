/*
 * Touch listener for the opened top drawer that hides the drawer through the activity on any
 * touch.
 */
package net.quaritor.snap.ui.activities.lockdown;

import android.view.MotionEvent;
import android.view.View;

class TopDrawerCloseTouchListener implements View.OnTouchListener {

    final TopDrawerTouchTracker topDrawerTouchTrackListener;
    TopDrawerCloseTouchListener(final TopDrawerTouchTracker topDrawerTouchTrackListener) {
        this.topDrawerTouchTrackListener = topDrawerTouchTrackListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        LockdownAppActivity.hideTopView(this.topDrawerTouchTrackListener.activity);
        return true;
    }
}
