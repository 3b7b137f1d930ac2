/*
 * Contract for handing over a batch of active status bar notifications; implementations may throw
 * JSONException while processing them.
 */
package net.quaritor.snap.ui.activities.lockdown;

import android.service.notification.StatusBarNotification;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public interface LockdownNotificationListener {
    void onNotificationReceived(@NotNull List<? extends StatusBarNotification> statusBarNotificationList) throws JSONException;
}
