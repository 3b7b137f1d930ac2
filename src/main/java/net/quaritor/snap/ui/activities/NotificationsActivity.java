/*
 * Handles a tap on a notification for one device: if that device has a PIN enabled, it closes the
 * lockdown launcher through a local broadcast and opens the PIN lock screen for the device. Either
 * way the activity finishes right away and shows no screen of its own.
 */
package net.quaritor.snap.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.PinSettings;
import net.quaritor.snap.ui.activities.base.BaseActivity;

public class NotificationsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        String deviceId = getIntent().getStringExtra("deviceId");
        // When the tenant has no PIN enabled, it closes without doing anything.
        PinSettings pinSettings = globalSettingsManager.getPinSettings(deviceId);
        if (pinSettings == null || !pinSettings.isPinEnabled()) {
            this.finish();
        } else {
            // Sent before the PIN screen starts, so the lockdown launcher is told to close first.
            Intent intent = new Intent("INTENT_KILL_SELF_LOCKDOWN_LAUNCHER_FIRED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            Intent i = new Intent(this, PinLockActivity.class);
            // Tags the PIN screen with where it came from and which device to unlock.
            i.putExtra("source", "NOTIFICATION");
            i.putExtra("deviceId", deviceId);
            startActivity(i);
            this.finish();
        }
    }
}
