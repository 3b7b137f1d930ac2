/*
 * Reads a username from the helper and an enrollment id from managed configuration. If either is
 * non-empty and auto enrollment is enabled, it shows a progress dialog and resolves a deployment
 * for that id, preferring the enrollment id. A found deployment leads to a background work request
 * whose callback reports the auth type. SAML opens the login screen with the deployment id
 * prefilled; non-SAML, any error, or missing input opens the welcome screen. Each exit path
 * dismisses the indicator when it is showing and finishes this activity.
 */
package net.quaritor.snap.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.EnrollmentConfig;
import net.quaritor.snap.module.cordova.AndroidProgressDialog;
import net.quaritor.snap.module.deployment.DeploymentListener;
import net.quaritor.snap.module.deployment.DeploymentManager;
import net.quaritor.snap.module.enrollment.ManageConfigManager;
import net.quaritor.snap.module.enrollment.utils.AutoEnrollmentIntentUtils;
import net.quaritor.snap.module.enrollment.utils.MobiControlHelper;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.enrollment.FetchEnrollmentIdDetailsWorkRequest;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.PreferenceUtils;

/*
 * Resolves the deployment for a preconfigured enrollment id, then continues
 * either to the login screen or to the onboarding flow.
 */

public class ReadMCConfigActivity extends BaseActivity {
    /**
     * Shared by onCreate and both launch methods, which dismiss it before leaving.
     */
    private AndroidProgressDialog activityIndicator;

    @Inject private DeploymentManager deploymentResolverHelper;
    @Inject private MobiControlHelper mobiControlHelper;

    @Inject private ManageConfigManager manageConfigManager;
    @Inject private GlobalSettingsManager globalSettingsManager;
    @Inject private AutoEnrollmentIntentUtils autoEnrollmentIntentUtils;

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readmcconfig);
        // Injection must run before the helpers are read on the next lines; until then the
        // injected fields are null.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        String emailId = mobiControlHelper.getUsername();
        String enrollmentId = manageConfigManager.getEnrollmentId();
        AndroidProgressDialog.resetInstance();
        activityIndicator = AndroidProgressDialog.getInstance(this);

        // Proceeds when at least one id is non-empty and auto enrollment is on. For example,
        // username "a@b" with an empty enrollment id and the setting enabled passes, and the
        // username is sent.
        if ((emailId != null && !emailId.isEmpty() || (enrollmentId != null && !enrollmentId.isEmpty())) && globalSettingsManager.isAutoEnrollmentEnabled()) {
            activityIndicator.show(this, getString(R.string.fetching_configuration), true, false, null, null);
            String idSentToServer = emailId;
            // When both values are present, the enrollment id wins over the username.
            if (enrollmentId != null && !enrollmentId.isEmpty()) {
                idSentToServer = enrollmentId;
            }
            identifyDeploymentServer(idSentToServer);
            // The activity stays open while resolution runs; a launch method finishes it later.
            return;
        }
        launchOnBoardingActivity();
        finish();
    }

    private void identifyDeploymentServer(final String idSentToServer) {
        Logger.logDebugLong("[ReadMCConfigActivity][identifyDeploymentServer] auto enrollment begin using " +
                "enrollmentId" + idSentToServer);
        // Reset before every resolution so each attempt starts from a fresh iterator.
        deploymentResolverHelper.resetIterator();
        deploymentResolverHelper.resolveDeployment(idSentToServer, new DeploymentListener() {
            @Override
            public void onDeploymentFound(EnrollmentConfig deploymentInfo) {
                // The id originally sent travels on with the resolved deployment id so the next
                // request and the login screen use the same pair.
                fetchEnrollmentDetails(idSentToServer, deploymentInfo.getDeploymentId());
            }

            @Override
            public void onError(int errorCode) {
                launchOnBoardingActivity();
            }
        });
    }

    private void fetchEnrollmentDetails(
            final String idSentToServer,
            final String deploymentId) {

        WorkRequestData workRequestData = new WorkRequestData();
        workRequestData.put(Keys.Companion.getDeploymentId(), deploymentId);
        workRequestData.put(Keys.Companion.getEnrollmentId(), idSentToServer);
        // The listener goes into the request data itself; the work request reports through it
        // rather than through a return value.
        workRequestData.put(Keys.Companion.getCallback(), new FetchEnrollmentIdDetailsWorkRequest.AuthTypeListener() {
            @Override
            public void onSuccess(boolean isSamlAuth) {
                if (isSamlAuth) {
                    // The device onboarding flag is written only on the SAML path, before login
                    // starts.
                    PreferenceUtils.putBoolean(PreferenceUtils.getPreferences(ReadMCConfigActivity.this), "deviceOnboarding", true);
                    launchLoginActivity(idSentToServer, deploymentId);
                } else {
                    launchOnBoardingActivity();
                }
            }
            @Override
            public void onError() {
                launchOnBoardingActivity();
            }
        });

        // Submitted by class into the named group with a parallel group type; the callback above
        // decides where navigation goes.
        TaskGroupRegistry.INSTANCE.submitToGroup(FetchEnrollmentIdDetailsWorkRequest.class,
                "FETCH_ENROLLMENT_DETAILS_TASK_GROUP",
                workRequestData,
                ParallelWorkRequestGroup.class);
    }

    private void launchLoginActivity(String idSentToServer, String deploymentId) {
        // Dismisses only while the activity is alive and the dialog is actually showing.
        if (!isDestroyed() && activityIndicator.isShowing()) {
            activityIndicator.dismiss();
        }
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("INTENT_EXTRA_PREFILLED_DEPLOYMENT_ID", deploymentId);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Marked as started before the intent is prepared, so the flag is already set when login
        // opens.
        globalSettingsManager.setAutoEnrollmentStarted(true);
        // The prepared intent returned here, not loginIntent, is the one started.
        Intent finalIntent = autoEnrollmentIntentUtils.prepareAutoEnrollmentIntent(loginIntent);
        startActivity(finalIntent);
        finish();
    }

    private void launchOnBoardingActivity() {
        if (!isDestroyed() && activityIndicator.isShowing()) {
            activityIndicator.dismiss();
        }
        Intent onboardingIntent = new Intent(this, WelcomeActivity.class);
        onboardingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(onboardingIntent);
        finish();
    }

}
