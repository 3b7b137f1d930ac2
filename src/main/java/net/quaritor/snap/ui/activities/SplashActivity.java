/*
 * Acts as the launch screen and routes the user to the next activity. onCreate injects
 * dependencies, closes a duplicate launcher start, and shows the splash (the compat API on Android
 * 12+, a layout on older releases). It then ensures an encryption key exists, clears global
 * settings and calls init. init blocks rooted devices with a dialog, seeds deployment details,
 * optionally queues a server fetch, then calls startApp. startApp writes launch event logs, picks
 * the target activity from onboarding, upgrade and enrollment state, and starts it after a short
 * delay while finishing itself.
 */
package net.quaritor.snap.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.RequiresApi;
import androidx.core.splashscreen.SplashScreen;

import com.google.inject.Inject;

import java.io.File;

import dialogs.DialogStyle;
import preferences.AppSharedPreferences;
import net.quaritor.snap.R;
import net.quaritor.snap.controllers.impl.StartController;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appupgrade.agentupgrade.ApplicationUpgradeUtils;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeDetail;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeResolver;
import net.quaritor.snap.module.enrollment.ManageConfigManager;
import net.quaritor.snap.module.enrollment.utils.AutoEnrollmentIntentUtils;
import net.quaritor.snap.module.enrollment.utils.MobiControlHelper;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.DeploymentDetailsTask;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.DialogHelper;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.PermissionUtils;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.RootDetector;
import net.quaritor.snap.utils.SnapUtils;

/**
 * Splash activity
 */
public class SplashActivity extends BaseActivity {

    /**
     * Delay before the hand-off in startApp. Because the field is static and onCreate sets it to
     * 1000 on pre-Android-12 devices, that value stays for every later instance in the same
     * process.
     */
    private static int DELAY_MILLIS = 5;

    @Inject
    private DialogHelper dialogHelper;

    @Inject
    private AppSharedPreferences appSharedPreferences;
    @Inject
    private TenantUpgradeResolver tenantUpgradeResolver;
    @Inject
    private ApplicationUpgradeUtils applicationUpgradeUtils;
    @Inject
    private AutoEnrollmentIntentUtils autoEnrollmentIntentUtils;
    @Inject
    private ManageConfigManager manageConfigManager;
    @Inject
    private MobiControlHelper mobiControlHelper;
    @Inject
    private DeploymentDetailsTask getDeploymentDetailsFromServerTask;
    @Inject
    private TaskPoolManager taskPoolManager;

    @Inject
    private DeviceIdStore appConfig;

    /**
     * Filled only by isTenantUpgradeRequired and then attached as an extra for LoginActivity, so
     * it is meaningful only after that call.
     */
    private TenantUpgradeDetail tenantUpgradeDetail;

    @Inject
    private GsonHelper gsonHelper;

    @Inject
    private StartController startController;
    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Every @Inject field below depends on this call. A failure is only logged, so the
            // fields keep their default null values and later uses would fail.
            ServiceLocator.getInstance().getInjector().injectMembers(this);
        } catch (Exception e) {
            Logger.error("[SplashActivity][onCreate] Guice cannot be initialised:", e);
        }

        // A launcher tap (MAIN action, LAUNCHER category) that lands on an existing task just
        // closes this instance, so the running task comes forward instead of the splash flow
        // restarting.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        Logger.info("[SplashActivity][onCreate] Activity is launched uri received: << " + getIntent().getData() + " >>");

        // On API 31+ the system splash is used and the delay stays short. Older releases apply a
        // theme and layout and wait one second so the layout is visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SplashScreen.installSplashScreen(this);
        } else {
            DELAY_MILLIS = 1000;
            setTheme(R.style.AppTheme_OverlapSystemBar);
            setContentView(R.layout.splash_activity_layout);
        }

        // The key is ensured and settings are cleared before init, because init reads settings
        // through globalSettingsManager.
        generateEncryptionKey();
        resetLocalData();
        init();
    }

    private void generateEncryptionKey() {
        // An empty array means no key is stored yet. Only then is a new key generated and saved,
        // so an existing key survives later launches.
        final byte[] bytes = CryptoUtils.getStoredKey(getApplicationContext());
        if (bytes.length == 0) {
            CryptoUtils.storeKey(CryptoUtils.generateKey(), getApplicationContext());
        }
    }

    /**
     * With showRationale true the user may retry the request or quit. With false, as Android
     * reports after a permanent denial, the dialog only points to Settings and closes the app.
     */
    private void handleDeny(final boolean showRationale) {
        if (showRationale) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.storage_permission_deny)
                    .setTitle(R.string.permission_deny_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.permission_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            // init runs from here only when this call returns true. Request code 1
                            // is the same code that onRequestPermissionsResult checks.
                            if (PermissionUtils.checkAndRequestPermission(SplashActivity.this, getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)) {
                                runInit(SplashActivity.this);
                            }
                        }
                    })
                    .setNegativeButton(R.string.permission_deny_quit_App, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.storage_goto_setting_and_enable_permission)
                    .setTitle(R.string.permission_deny_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /***
     * Handles the storage permission request result
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is examined. An empty grantResults array, as happens when the
        // request is interrupted, falls through to the deny path.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {
            init();
        } else {
            // An empty permissions array yields false, which leads to the Settings dialog rather
            // than the retry dialog.
            final boolean showRationale = permissions.length > 0 && shouldShowRequestPermissionRationale(permissions[0]);
            handleDeny(showRationale);
        }
    }

    /**
     * Static bridge used by the retry listener to reach the private init.
     */
    static void runInit(final SplashActivity splashActivity) {
        splashActivity.init();
    }

    private void init() {

        startController.initialize();
        // The token is read only to log whether it is present. A missing key returns the empty
        // default and logs false.
        final String fcmToken = PreferenceUtils.getString(PreferenceUtils.getPreferences(net.quaritor.snap.ui.activities.SplashActivity.this), "fcmtoken", "");
        Logger.debug("[SplashActivity][onCreate] Fcm token available: " + (fcmToken != null && !fcmToken.isEmpty()));
        // Read before the rooted check, but used only after seeding.
        final boolean isDeploymentRequired = globalSettingsManager.isDeploymentRequired();
        //Rooted validation
        if (isDeviceRooted()) {
            // On a rooted device the single button finishes the activity, and the return below
            // keeps anything from being seeded or launched.
            dialogHelper.showType2Dialog(
                    net.quaritor.snap.ui.activities.SplashActivity.this,
                    R.drawable.ic_devicerooted,
                    getString(R.string.title_rooted_device_error),
                    getString(R.string.message_rooted_device_error),
                    getString(R.string.text_ok),
                    0,
                    view -> finish(),
                    0,
                    DialogStyle.DEFAULT
            );
            return;
        }
        SnapUtils.seedDeploymentDetails(net.quaritor.snap.ui.activities.SplashActivity.this, gsonHelper);
        if (isDeploymentRequired) {
            final DeploymentDetailsTask.DeploymentCompleteListener callback = new DeploymentDetailsTask.DeploymentCompleteListener() {
                @Override
                public void onComplete() {
                    Logger.info("[SplashActivity][init] Deployment details fetched from server");
                }
            };

            // The fetch runs in a parallel task group and startApp is called right away without
            // waiting for it; the callback only logs. If addTask throws an instantiation or access
            // exception, the app still starts.
            try {
                getDeploymentDetailsFromServerTask.setCallback(callback);
                taskPoolManager.addTask("DEPLOYMENT_RESOLVER_TASK_GROUP", getDeploymentDetailsFromServerTask, ParallelTaskGroup.class);
                startApp();
            } catch (IllegalAccessException | InstantiationException e) {
                startApp();
                Logger.error("[SplashActivity][init] exception occured: ", e);
            }
        } else {
            startApp();
        }
    }

    private boolean isTenantUpgradeRequired() {
        // Stored in a field so startApp can pass the detail to LoginActivity.
        tenantUpgradeDetail = tenantUpgradeResolver.resolveTenantUpgrade();
        return tenantUpgradeDetail.requiresUpgrade();
    }

    private void resetLocalData() {
        globalSettingsManager.clearAll();
    }

    /**
     * True when Build.TAGS contains "test-keys", which marks a build signed with test keys.
     */
    public boolean checkRootMethod1() {
        final String buildTags = Build.TAGS;
        return (buildTags != null && buildTags.contains("test-keys"));
    }

    public boolean checkRootMethod2() {
        final File file = new File("/system/app/Superuser.apk");
        return file.exists();
    }

    public boolean checkRootMethod3() {
        final RootDetector rootDetector = new RootDetector();
        // Any non-null result from findSuBinary counts as rooted.
        return rootDetector.findSuBinary() != null;
    }

    public boolean checkRootMethod4() {
        try {
            // Any exception while checking the file is logged and treated as not rooted.
            final File file = new File("/system/xbin/su");
            return file.exists();
        } catch (SecurityException e) {
            Logger.warn("[StartupController][checkRootMethod4] security exception caught ", e, false);
        } catch (Exception e) {
            Logger.warn("[StartupController][checkRootMethod4] security exception caught ", e, false);
        }
        return false;
    }

    /**
     * The checks run left to right and stop at the first one that returns true.
     */
    public boolean isDeviceRooted() {
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3() || checkRootMethod4();
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the splash layout after a configuration change, including on API 31+ where
        // onCreate never set it.
        setContentView(R.layout.splash_activity_layout);
    }

    public void startApp() {
        // A missing flag defaults to false, which sends the user to ReadMCConfigActivity.
        final boolean isDeviceOnboarded = PreferenceUtils.getBoolean(PreferenceUtils.getPreferences(this), "deviceOnboarding", false);

        // One builder is reused for every log entry. With no stored ids, a single AGENT entry is
        // saved under "UNKNOWN". Otherwise the category switches to TENANT and one entry is saved
        // per id.
        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setDeviceId(null);
        eventLogBuilder.setTenantId(null);
        eventLogBuilder.setUserId(null);
        eventLogBuilder.setClassName("SplashActivity");
        eventLogBuilder.setMethodName("startApp");
        eventLogBuilder.setExtra1(null);
        eventLogBuilder.setExtra2(null);
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setLevel(LogLevel.INFO);
        eventLogBuilder.setCategory(LogCategory.AGENT);
        eventLogBuilder.setMessage("sourceOfLaunch: appLauncher");

        if (appConfig.getStoredDeviceIds().isEmpty()) {
            eventLogsDaoHelper.saveLog(EventLog.createEventLog("el_snap_launch_success", "UNKNOWN", eventLogBuilder));
        } else {
            eventLogBuilder.setCategory(LogCategory.TENANT);
            for (final String tenantId : appConfig.getStoredDeviceIds())
                eventLogsDaoHelper.saveLog(EventLog.createEventLog("el_snap_launch_success", tenantId, eventLogBuilder));
        }

        final Intent launchIntent;
        // Checks run in this order: app upgrade, tenant upgrade, stored ids, then a fallback. For
        // example, an onboarded device with no upgrades, two stored ids, no enrollment id and no
        // username marks both ids true and opens CatalogueActivity.
        if (isDeviceOnboarded) {
            if (applicationUpgradeUtils.shouldUpgrade()) {
                launchIntent = new Intent(this, LoginActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else if (isTenantUpgradeRequired()) {
                launchIntent = new Intent(this, LoginActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchIntent.putExtra("TENANT_UPGRADE_DETAILS", tenantUpgradeDetail);
            } else if(appConfig.getStoredDeviceIds().size() > 0) {
                for (final String tenantId : appConfig.getStoredDeviceIds()) {
                    // Each stored id is recorded as true in the shared preferences before the
                    // target is chosen.
                    appSharedPreferences.putBoolean(tenantId, true);
                }
                final String enrollmentIdExists = manageConfigManager.getEnrollmentId();
                final String userMsAfw = mobiControlHelper.getUsername();
                // Auto-enrollment applies only when an enrollment id is present and not already
                // known and no auto-login tenant exists. The username branch below is tried only
                // when this one fails.
                if (enrollmentIdExists != null &&
                        !enrollmentIdExists.isEmpty() &&
                        !autoEnrollmentIntentUtils.checkEnrollmentIdExists(enrollmentIdExists) &&
                        !autoEnrollmentIntentUtils.hasAutoLoginTenant()) {
                    Intent activityIntent = new Intent(this, LoginActivity.class);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    launchIntent = autoEnrollmentIntentUtils.prepareAutoEnrollmentIntent(activityIntent);
                } else if (userMsAfw != null &&
                        !userMsAfw.isEmpty() &&
                        !autoEnrollmentIntentUtils.checkEnrollmentIdExists(userMsAfw)) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    launchIntent = autoEnrollmentIntentUtils.prepareAutoEnrollmentIntent(loginIntent);
                } else {
                    launchIntent = new Intent(this, CatalogueActivity.class);
                    launchIntent.putExtra("action", "ACTION_SPLASH_ACTIVITY");
                }
            } else {
                // An onboarded device with no stored ids goes to login prepared for
                // auto-enrollment.
                final Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchIntent = autoEnrollmentIntentUtils.prepareAutoEnrollmentIntent(loginIntent);
            }
        } else {
            launchIntent = new Intent(this, ReadMCConfigActivity.class);
        }

        // The no-argument Handler posts to this thread's looper. Zero transition animations hide
        // the switch, and finish removes the splash from the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                overridePendingTransition(0, 0);
                startActivity(launchIntent);
                finish();
            }
        }, DELAY_MILLIS);
    }

}
