/*
 * Callback with no arguments that signals a change in notification data.
 */
package net.quaritor.snap.ui.activities.lockdown;

public interface NotificationUpdateListener {
    void onUpdate();
}
