/*
 * Routes an incoming view intent carrying a URI. If no device is registered for the intent's
 * deviceId, the URI is stored in global settings. During device onboarding, the splash screen
 * opens when the management username already belongs to a tenant; otherwise the login screen opens
 * with that username prefilled. Outside onboarding, the splash screen opens.
 */
package net.quaritor.snap.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import registration.DeviceRegistrationManager;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.enrollment.utils.MobiControlHelper;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.MultiTenantUtils;
import net.quaritor.snap.utils.PreferenceUtils;

public class UriHandlerActivity extends BaseActivity {
    @Inject
    private MobiControlHelper mobiControlHelper;

    @Inject
    private DeviceRegistrationManager deviceRegistrationManager;

    @Inject
    private MultiTenantUtils multiTenantUtils;

    /**
     * Starts the splash screen in a fresh task, clearing the existing one, and closes this
     * activity.
     */
    private void launchSplash() {
        Intent intent = new Intent(UriHandlerActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        String deviceId = getIntent().getStringExtra("deviceId");
        Logger.logDebugLong("[UriHandlerActivity][onCreate] Activity is launched, intent received: <<"
                + getIntent().getAction() + ">>");
        Logger.logDebugLong("[UriHandlerActivity][onCreate] Activity is launched, uri received: <<"
                + getIntent().getData() + ">>");
        // Only view intents for a device with no registration take either route below.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            if (deviceRegistrationManager.getRegisteredDevice(deviceId) == null) {
                globalSettingsManager.setLaunchUri(getIntent().getData());
                boolean isDeviceOnboarding = PreferenceUtils.getBoolean(PreferenceUtils.getPreferences(this),
                        "deviceOnboarding", false);
                if (isDeviceOnboarding) {
                    String customerId = mobiControlHelper.getUsername();
                    boolean isTenantAlreadyExits = false;
                    // A null username counts as not existing, so the login screen opens with a
                    // null prefill.
                    if (customerId != null) {
                        isTenantAlreadyExits = multiTenantUtils.isUserNameExisting(customerId);
                    }
                    if (isTenantAlreadyExits) {
                        launchSplash();
                    } else {
                        Intent intent = new Intent(this, LoginActivity.class);
                        globalSettingsManager.setAddTenantInProgress(true);
                        globalSettingsManager.setAutoEnrollmentPrefilled(true); // the login screen reads the prefilled id only then
                        intent.putExtra("INTENT_EXTRA_PREFILLED_ENROLLMENT_ID", customerId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                    // Returning keeps the onboarding branch from falling through to launchSplash
                    // below.
                    return;
                }
                launchSplash();
            }
        }
    }
}
