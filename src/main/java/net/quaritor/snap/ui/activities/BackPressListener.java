package net.quaritor.snap.ui.activities;

/**
 * A screen that handles the back gesture itself (see BackPressRegistrar).
 */
public interface BackPressListener {
    void onBackPress();
}
