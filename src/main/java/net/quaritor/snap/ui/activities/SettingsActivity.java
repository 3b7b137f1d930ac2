/*
 * Shows and edits the settings of one device, whose id is read from appConfig when the screen is
 * created. onCreate injects dependencies, binds views, and fills them through setTenantImage,
 * setDataSettings and setBuildSettings. It then attaches click and switch listeners. Each switch
 * listener writes the new value through globalSettingsManager and saves an info event log.
 * onResume writes the device id back into appConfig and registers a local broadcast receiver that
 * refreshes the unread message badge; onPause unregisters it, so the badge only updates live while
 * the screen is in the foreground. Sending debug logs builds a JSON request from the device's app
 * list and hands it to workManagerHelper, so the upload runs outside this screen.
 */
package net.quaritor.snap.ui.activities;

import settings.DeviceRecord;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.room.entity.UserInfoEntity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.inject.Inject;

import dialogs.DialogStyle;

import java.io.File;
import java.util.List;

import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.database.NotificationMessageDaoHelper;
import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.enrollment.utils.MobiControlMacroDetailsHelper;
import net.quaritor.snap.module.idplogin.IdpLoginHelper;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.WorkScheduler;

import registration.DeviceRegistrationManager;

public class SettingsActivity extends BaseActivity {
    /**
     * Injected in onCreate before any other use; supplies the stored device id that seeds
     * deviceId, and many listeners read it again when they run.
     */
    @Inject
    DeviceIdStore appConfig;
    private TextView userNameText;
    private TextView unreadMessageCount;
    private TextView deviceNameText;
    private TextView mcDeviceNameText;
    private TextView buildNumber;
    private TextView upgradeLink;
    /**
     * Set once in onCreate from appConfig and never changed afterwards; it is the key for nearly
     * every lookup here, and onResume writes it back into appConfig.
     */
    private String deviceId;
    private LinearLayout userNameLayout;
    private ImageView openEnrollmentArrow;
    private LinearLayout mcDeviceNameLayout;
    private TextView tenantNameTextView;
    private LinearLayout loggedInUserLayout;
    private SwitchCompat cellularSwitch;
    private SwitchCompat roamingSwitch;
    @Inject
    private IdpLoginHelper idpLoginHelper;
    @Inject
    private UserInfoDaoHelper userInfoDaoHelper;
    @Inject
    private DeviceRegistrationManager deviceRegistrationManager;
    @Inject
    private MobiControlMacroDetailsHelper mcMacroDetailsHelper;
    @Inject
    private NotificationMessageDaoHelper messageDao;
    @Inject
    private AppConfigDao appConfigDao;
    @Inject
    private WorkScheduler workManagerHelper;
    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;
    @Inject
    private DialogFactory dialogHelper;
    @Inject
    private MultiAppsManager multiAppsManager;

    /**
     * Only registered between onResume and onPause. Each "update-messages-event" broadcast
     * recounts the messages and rewrites the badge text; LocalBroadcastManager delivers on the
     * main thread, so it can touch views directly.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
          updateMessageCount();
      }
  };

    /**
     * Count shown in the badge, scoped to this screen's deviceId. It needs deviceId to be set
     * first, which onCreate does before onResume can call this.
     */
    private int getMessageCount() {
        return messageDao.getReadUnreadMessagesCount(deviceId);
    }
    /**
     * Pads the app bar for the status bar and the root layout for the navigation bar, so content
     * is not drawn under the system bars.
     */
    private void handleActionBar() {
        handleStatusBarInsets(findViewById(R.id.app_bar_layout_settings), 0);
        handleNavigationBarInsets(findViewById(R.id.root_layout_settings_activity));
    }
    /**
     * Shows the installed version name, then decides whether the upgrade link appears. If the
     * package lookup throws, the error is logged and the build text keeps its layout default.
     */
    private void setBuildSettings() {
        try{
            Context context = getApplicationContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            buildNumber.setText(version);
        }catch (Exception e){
            Logger.logException("[SettingsActivity][setBuildSettings] package title not found", e);
        }
        // Both conditions must hold. For example, an upgrade that is available but not blocked
        // shows the link; an upgrade that is available and blocked hides it. Hiding uses GONE, so
        // the link takes no space in the layout.
        if(appSharedPreferences.isUpgradeAvailable(deviceId) && !globalSettingsManager.isUpgradeBlocked(deviceId)) {
            upgradeLink.setVisibility(View.VISIBLE);
            upgradeLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SnapUtils.openPlayStoreForUpdate(SettingsActivity.this, getPackageName(), multiAppsManager);
                }
            });
        }
        else{
            upgradeLink.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the sync switches, the tenant name, the user and device names, the mc device row and
     * the logged-in user row. It runs before onCreate attaches the switch listeners, so the
     * setChecked calls here neither persist values nor write event logs.
     */
    private void setDataSettings() {
        DeviceRecord deviceRecord = globalSettingsManager.getDeviceRecord(deviceId);
        if(deviceRecord != null) {
            // The server flag only decides whether the user may toggle the switch. The checked
            // state always shows the locally stored value, even when the switch is disabled, so a
            // server-locked setting still shows its current value.
            if (deviceRecord.isCellularSyncEnabledOnServer()) {
                cellularSwitch.setEnabled(true);
                cellularSwitch.setChecked(globalSettingsManager.isCellularSyncEnabled(appConfig.getStoredDeviceId()));
            } else {
                cellularSwitch.setChecked(globalSettingsManager.isCellularSyncEnabled(appConfig.getStoredDeviceId()));
                cellularSwitch.setEnabled(false);
            }
            if (deviceRecord.isRoamingSyncEnabledOnServer()) {
                roamingSwitch.setEnabled(true);
                roamingSwitch.setChecked(globalSettingsManager.isRoamingSyncEnabled(appConfig.getStoredDeviceId()));
            } else {
                roamingSwitch.setChecked(globalSettingsManager.isRoamingSyncEnabled(appConfig.getStoredDeviceId()));
                roamingSwitch.setEnabled(false);
            }
            // A null tenant name leaves the text view with its layout default instead of clearing
            // it.
            if (deviceRecord.getTenantName() != null) {
                tenantNameTextView.setText(deviceRecord.getTenantName());
            }
        }
        String userName = deviceRegistrationManager.getUserName(deviceId);
        String deviceName=deviceRegistrationManager.getDeviceName(deviceId);
        // The stored user and device names are decrypted with the app's secret key before display.
        // A null value skips decryption and leaves the text unchanged.
        byte[] key=CryptoUtils.getSecretKey(getApplicationContext());
        if(userName!=null){
            userNameText.setText(CryptoUtils.decrypt(key,userName));
        }
        if(deviceName!=null) {
            deviceNameText.setText(CryptoUtils.decrypt(key, deviceName));
        }
        // The mc device row is visible only for mc devices. It stays visible with its default text
        // when no name is stored.
        if(appSharedPreferences.isMcDevice(deviceId)){
            String mcDeviceName = mcMacroDetailsHelper.getMCDeviceName(deviceId);
            mcDeviceNameLayout.setVisibility(View.VISIBLE);
            if(mcDeviceName != null){
                mcDeviceNameText.setText(mcDeviceName);
            }
        }else{
            mcDeviceNameLayout.setVisibility(View.GONE);
        }
        // This local userNameText refers to the logged_in_user_text view, not the field of the
        // same name. It is filled as first name, last name and email in parentheses, for example
        // "First Last (email)".
        if(appSharedPreferences.isIdpLoggedIn(deviceId)) {
            TextView userNameText = findViewById(R.id.logged_in_user_text);
            loggedInUserLayout.setVisibility(View.VISIBLE);
            UserInfoEntity userInfo = userInfoDaoHelper.getUserInfo(deviceId);
            if (userInfo != null) {
                String emailId = userInfo.getEmailId();
                userNameText.setText(userInfo.getFirstName() + " " + userInfo.getLastName() + " (" + emailId + ")");
            }
            // Logout goes through a confirmation owned by idpLoginHelper. Cancel changes nothing.
            // Completion hides the logged-in row through runOnUiThread, so the view update lands
            // on the main thread whichever thread calls onComplete.
            findViewById(R.id.idpLogoutBtn).setOnClickListener(v -> {
                idpLoginHelper.showLogoutConfirmation(this, deviceId, new IdpLoginHelper.LogoutCallback() {
                    @Override
                    public void onComplete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loggedInUserLayout.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            });
        }
    }
    /**
     * If the device record names a non-empty tenant logo, the first file in the tenant logo
     * directory is shown as a circular image. If the directory does not exist or has no entries,
     * the image view is left as it is. Without a record or logo, the bundled default tenant icon
     * is used instead.
     */
    private void setTenantImage(ImageView accountImage) {
        DeviceRecord deviceRecord = globalSettingsManager.getDeviceRecord(deviceId);
        if(deviceRecord != null && deviceRecord.getTenantLogo() != null && !deviceRecord.getTenantLogo().isEmpty()){
            String storagePath = storageHelper.getTenantLogoPath(deviceId);
            File file = new File(storagePath);
            if(file.exists()){
                File[] files=file.listFiles();
                // File.listFiles gives no guaranteed order, so with several files in the directory
                // any one of them may be shown.
                if(files.length>0){
                    String fileUrl = files[0].getAbsolutePath();
                    RoundedBitmapDrawable roundBitmap = RoundedBitmapDrawableFactory.create(getResources(), fileUrl);
                    roundBitmap.setCircular(true);
                    accountImage.setImageDrawable(roundBitmap);
                }
            }
        }else{
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.default_tenant_icon);
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), icon);
            roundedBitmapDrawable.setCircular(true);
            accountImage.setImageDrawable(roundedBitmapDrawable);
        }
    }
    /**
     * Asks for confirmation before sending logs. Only the send button calls syncLogs; the cancel
     * button has no listener, so it just closes the dialog.
     */
    private void showSyncLogsDialog() {

        View.OnClickListener positiveClickListener = view -> {
            syncLogs();
        };
        dialogHelper.showType1Dialog(SettingsActivity.this,R.drawable.ic_event_logs,getString(R.string.dialog_title_send_log),getString(R.string.el_send_logs_msg),getString(R.string.dialog_btn_send),0,positiveClickListener,
                0,getString(R.string.dialog_content_cancel_btn),0,null,0, DialogStyle.DEFAULT);
    }
    /**
     * To sync the event logs to server
     */
    private void syncLogs() {
        // When offline, nothing is queued. The user gets a long toast and an error event log is
        // saved under "el_sync_logs_fail_offline", and the method returns early.
        if (!globalSettingsManager.isNetworkAvailable()) {
            uiHelper.showToastWithDuration(getString(R.string.el_sync_logs_fail_offline), 0, Toast.LENGTH_LONG);
            EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
            eventLogBuilder.setAppId(null);
            eventLogBuilder.setAppName(null);
            eventLogBuilder.setAppVersion(null);
            eventLogBuilder.setClassName("EventLogsActivity");
            eventLogBuilder.setMethodName("syncLogs");
            eventLogBuilder.setErrorCode(null);
            eventLogBuilder.setStackTrace(null);
            eventLogBuilder.setThreadId(Thread.currentThread().getId());
            eventLogBuilder.setLevel(LogLevel.ERROR);
            eventLogBuilder.setCategory(LogCategory.TENANT);
            eventLogBuilder.setMessage("logs sync failed due to no internet");
            eventLogsDaoHelper.saveLog(EventLog.createErrorLog("el_sync_logs_fail_offline", deviceId, eventLogBuilder));
            return;
        }
        // The request has this shape:
        // {"deviceId":id,"includeDeviceLogs":"True","apps":[{"AppId":..,"EnvironmentId":..},...]}.
        // includeDeviceLogs is sent as the string "True", not a JSON boolean.
        JsonObject requestObject=new JsonObject();
        requestObject.addProperty("deviceId", appConfig.getStoredDeviceId());
        requestObject.addProperty("includeDeviceLogs", "True");
        // One array entry is made per stored app config for the device. With no apps, "apps" is
        // sent as an empty array.
        List<AppConfigInfo> apps = appConfigDao.getAppDetailsList(appConfig.getStoredDeviceId());
        JsonArray appInfos = new JsonArray();
        for (AppConfigInfo app : apps) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("AppId", app.getAppId());
            jsonObject.addProperty("EnvironmentId", app.getEnvironmentId());
            appInfos.add(jsonObject);
        }
        requestObject.add("apps",appInfos);
        String jsonString = requestObject.toString();
        // Hands the serialized JSON and the "eventLogs" label to the work scheduler. The screen
        // does not wait for the upload or report its result.
        workManagerHelper.enqueueCentralLogging(getApplicationContext(), jsonString, "eventLogs");
    }
    /**
     * A count of zero clears the badge text so no number shows; any other count is shown as a
     * plain number, for example 3 becomes "3".
     */
    private void updateMessageCount() {
        int messageCount=getMessageCount();
        if(messageCount==0)
        {
            unreadMessageCount.setText("");
        }
        else
        {
            unreadMessageCount.setText(""+messageCount);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because appConfig and the other injected fields are null
        // until injectMembers runs, and the next line already reads appConfig.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        deviceId = appConfig.getStoredDeviceId();
        // The layout must be inflated before any findViewById call below, or those calls return
        // null.
        setContentView(R.layout.settings_layout);
        handleActionBar();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The title is blanked so the toolbar shows only the back arrow.
        actionBar.setTitle("");
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        cellularSwitch = findViewById(R.id.switch_cellular);
        roamingSwitch = findViewById(R.id.switch_roaming);
        userNameText = findViewById(R.id.user_name_text);
        buildNumber = findViewById(R.id.build_number);
        upgradeLink = findViewById(R.id.upgrade_link);
        deviceNameText = findViewById(R.id.device_name_text);
        mcDeviceNameText = findViewById(R.id.mc_device_name_text);
        mcDeviceNameLayout = findViewById(R.id.mc_device_name_layout);
        tenantNameTextView = findViewById(R.id.tenant_name_text);
        // The hide-blocked-apps row and the app settings section are forced visible on this screen
        // whatever the layout default is.
        findViewById(R.id.hide_blocked_apps).setVisibility(View.VISIBLE);
        findViewById(R.id.app_settings_layout).setVisibility(View.VISIBLE);

        loggedInUserLayout = findViewById(R.id.logged_in_user_layout);
        userNameLayout = findViewById(R.id.user_name_layout);
        openEnrollmentArrow = findViewById(R.id.open_enrollment);
        SwitchCompat hideInactiveAppsSwitch = findViewById(R.id.blocked_apps_switch);

        unreadMessageCount = findViewById(R.id.text_message_count);

        final ImageView accountImage = findViewById(R.id.account_view);
        final View contactUsLayout = findViewById(R.id.menu_contact_us);
        final View helpLayout = findViewById(R.id.menu_help);
        final View viewEventLogsMenu = findViewById(R.id.menu_view_event_logs);
        final View viewDebugLogsMenu = findViewById(R.id.menu_view_debug_logs);
        final View viewChangePin = findViewById(R.id.menu_event_change_pin);
        final View securitySettingLayout = findViewById(R.id.security_settings_layout);
        final View eulaLayout = findViewById(R.id.menu_eula);
        final View messagesLayout = findViewById(R.id.menu_messages);
        // These three fill steps run before any listener is attached, so setting initial switch
        // states here does not trigger writes or logs.
        setTenantImage(accountImage);
        setDataSettings();
        setBuildSettings();
        // The arrow starts hidden and is shown only when the record enables open enrollment. With
        // a null record, the arrow stays hidden and the user name row stays visible.
        DeviceRecord deviceRecord=globalSettingsManager.getDeviceRecord(deviceId);
        openEnrollmentArrow.setVisibility(View.GONE);
        if(deviceRecord != null) {
            if(!deviceRecord.isUserNameVisible()){
                userNameLayout.setVisibility(View.GONE);
            }
            if (deviceRecord.isOpenEnrollmentEnabled()) {
                openEnrollmentArrow.setVisibility(View.VISIBLE);
            }
        }
        final Activity activity = this;
        openEnrollmentArrow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(activity, EnrollmentQRCodeActivity.class);
                startActivity(homeIntent);
            }
        });
        // go to messages
        messagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The messages list opens only when this device has at least one message;
                // otherwise the tap does nothing.
                if(messageDao.getMessages(deviceId).size() > 0) {
                    Intent messagesIntent = new Intent(activity, MessagesListActivity.class);
                    startActivity(messagesIntent);
                }
            }
        });


        // go to contact us
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactUsIntent = new Intent(activity, ContactUsActivity.class);
                startActivity(contactUsIntent);
            }
        });

        // go to help
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpIntent = new Intent(activity, HelpActivity.class);
                startActivity(helpIntent);
            }
        });

        viewEventLogsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent eventLogsIntent = new Intent(activity, EventLogsActivity.class);
                startActivity(eventLogsIntent);
            }
        });
        viewDebugLogsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSyncLogsDialog();
            }
        });
        // With a PIN enabled, the change-PIN row opens the PIN screen and passes source "SETTINGS"
        // and the device id. Without a PIN, both the change-PIN row and the whole security section
        // are hidden, so the row is never tappable.
        if(globalSettingsManager.getSecuritySettings(appConfig.getStoredDeviceId()).isPinEnabled()){
            viewChangePin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent changePinIntent = new Intent(SettingsActivity.this, PinLockActivity.class);
                    changePinIntent.putExtra("source", "SETTINGS");
                    changePinIntent.putExtra("deviceId", appConfig.getStoredDeviceId());
                    startActivity(changePinIntent);
                }
            });
        }else{
            viewChangePin.setVisibility(View.GONE);
            securitySettingLayout.setVisibility(View.GONE);
        }


        // handle hiding blocked apps switch

        if(globalSettingsManager.isHideInactiveApps(appConfig.getStoredDeviceId())){
            hideInactiveAppsSwitch.setChecked(true);
        }
        // Each toggle stores the new value for the device and logs either
        // "el_inactive_apps_hidden" or "el_inactive_apps_visible".
        hideInactiveAppsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                globalSettingsManager.setHideInactiveApps(isChecked, appConfig.getStoredDeviceId());
                EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
                eventLogBuilder.setAppId(null);
                eventLogBuilder.setAppName(null);
                eventLogBuilder.setAppVersion(null);
                eventLogBuilder.setClassName("SettingsActivity");
                eventLogBuilder.setMethodName("onCreate");
                eventLogBuilder.setErrorCode(null);
                eventLogBuilder.setStackTrace(null);
                eventLogBuilder.setThreadId(Thread.currentThread().getId());
                eventLogBuilder.setLevel(LogLevel.INFO);
                eventLogBuilder.setCategory(LogCategory.TENANT);
                if(isChecked){
                    eventLogsDaoHelper.saveLog(EventLog.createInfoLog("el_inactive_apps_hidden", deviceId, eventLogBuilder));
                }else{
                    eventLogsDaoHelper.saveLog(EventLog.createInfoLog("el_inactive_apps_visible", deviceId, eventLogBuilder));
                }
            }
        });

        // handle cellular and roaming switches
        cellularSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                globalSettingsManager.setCellularSyncEnabled(isChecked, appConfig.getStoredDeviceId());
                EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
                eventLogBuilder.setAppId(null);
                eventLogBuilder.setAppName(null);
                eventLogBuilder.setAppVersion(null);
                eventLogBuilder.setClassName("SettingsActivity");
                eventLogBuilder.setMethodName("onCreate");
                eventLogBuilder.setErrorCode(null);
                eventLogBuilder.setStackTrace(null);
                eventLogBuilder.setThreadId(Thread.currentThread().getId());
                eventLogBuilder.setLevel(LogLevel.INFO);
                eventLogBuilder.setCategory(LogCategory.TENANT);
                DeviceRecord deviceRecord = globalSettingsManager.getDeviceRecord(deviceId);
                if(deviceRecord != null){
                    // The message looks like "cellularSyncEnabledOnServer :true
                    // ;roamingSyncEnabledOnServer :false". With no device record, the log is saved
                    // without a message.
                    eventLogBuilder.setMessage("cellularSyncEnabledOnServer :" + deviceRecord.isCellularSyncEnabledOnServer() + " ;roamingSyncEnabledOnServer :" + deviceRecord.isRoamingSyncEnabledOnServer());
                }
                if(isChecked){
                    eventLogsDaoHelper.saveLog(EventLog.createInfoLog("el_sync_over_cellular_enabled", deviceId, eventLogBuilder));
                }else{
                    eventLogsDaoHelper.saveLog(EventLog.createInfoLog("el_sync_over_cellular_disabled", deviceId, eventLogBuilder));
                }
            }
        });
        // Works like the cellular listener but stores the roaming choice and logs the roaming
        // enabled or disabled key. Its message also carries both server flags.
        roamingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                globalSettingsManager.setRoamingSyncEnabled(isChecked, appConfig.getStoredDeviceId());
                EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
                eventLogBuilder.setAppId(null);
                eventLogBuilder.setAppName(null);
                eventLogBuilder.setAppVersion(null);
                eventLogBuilder.setClassName("SettingsActivity");
                eventLogBuilder.setMethodName("onCreate");
                eventLogBuilder.setErrorCode(null);
                eventLogBuilder.setStackTrace(null);
                eventLogBuilder.setThreadId(Thread.currentThread().getId());
                eventLogBuilder.setLevel(LogLevel.INFO);
                eventLogBuilder.setCategory(LogCategory.TENANT);
                DeviceRecord deviceRecord = globalSettingsManager.getDeviceRecord(deviceId);
                if(deviceRecord != null){
                    eventLogBuilder.setMessage("cellularSyncEnabledOnServer :" + deviceRecord.isCellularSyncEnabledOnServer() + " ;roamingSyncEnabledOnServer :" + deviceRecord.isRoamingSyncEnabledOnServer());
                }
                if(isChecked){
                    eventLogsDaoHelper.saveLog(EventLog.createInfoLog("el_mobile_data_roaming_enabled", deviceId, eventLogBuilder));
                }else{
                    eventLogsDaoHelper.saveLog(EventLog.createInfoLog("el_mobile_data_roaming_disabled", deviceId, eventLogBuilder));
                }
            }
        });
        // Nothing happens without a device record. A null or empty EULA link falls back to the
        // bundled default link. Any exception, such as no app able to open the view intent, is
        // logged instead of crashing the screen.
        eulaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceRecord deviceRecord = globalSettingsManager.getDeviceRecord(deviceId);
                if(deviceRecord != null){
                    try{
                        String link = deviceRecord.getEulaLink();
                        if(link == null || link.isEmpty()){
                            link = getString(R.string.eula_default_link);
                        }
                        Intent eulaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(eulaIntent);
                    }catch (Exception e){
                        Logger.logException("[SettingsActivity][eulaLayout.setOnClickListener] exception while handling url", e);
                    }

                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply finishes this activity and returns to whatever screen
        // started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is never left registered while
        // the screen is in the background.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Writes this screen's device id back into appConfig, and sets the tenant id from
        // getAppIdFor, each time the screen returns to the foreground. This happens before any
        // listener that reads appConfig.getStoredDeviceId can run again.
        appConfig.resetDeviceId(deviceId);
        appConfig.setTenantId(appConfig.getAppIdFor(deviceId));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("update-messages-event"));
        // Refreshes the badge right away, because broadcasts sent while the screen was paused were
        // not received.
        updateMessageCount();
    }
}
