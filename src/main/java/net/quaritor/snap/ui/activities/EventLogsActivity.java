/*
 * Lists this device's event logs and lets the user send them to the server, save them as a text
 * file, or share them. Loading runs through a message subscription: a "LOAD_LOGS" message starts a
 * LoadEventLogsTask behind a blocking progress dialog, and "LOAD_LOGS_COMPLETE" hands back the
 * item list that fills the RecyclerView. Saving takes one of two paths by API level: before Oreo
 * it writes to a Downloads path after a storage-permission check, and from Oreo on it asks the
 * user for a document and writes to the returned URI. While the screen is in the foreground, a
 * local broadcast saying this device's tenant was archived cancels its work, clears its data and
 * leaves the screen.
 */
package net.quaritor.snap.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.inject.Inject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import dialogs.DialogStyle;
import registration.DeviceRegistrationManager;
import messaging.MessageSubscriber;
import messaging.Message2;
import messaging.Message;
import messaging.MessengerUtils;
import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.EventLogListItem;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.eventlogs.DeleteEventLogsWorkRequest;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.DownloadEventLogsTask;
import net.quaritor.snap.module.taskmanager.tasks.LoadEventLogsTask;
import net.quaritor.snap.module.taskmanager.tasks.ShareEventLogsTask;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.ui.activities.lockdown.LockdownAppActivity;
import net.quaritor.snap.ui.adapters.EventLogsAdapter;
import net.quaritor.snap.utils.LocalisedMessageMapper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.PermissionUtils;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.WorkManagerHelper;
import net.quaritor.snap.utils.DialogHelper;

public class EventLogsActivity extends BaseActivity {

    /**
     * Request code shared by the permission request in startDownload and the check in
     * onRequestPermissionsResult.
     */
    private static final int WRITE_PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code that ties the document-picker result in onActivityResult back to createFile.
     */
    private static final int CREATE_FILE_REQUEST_CODE = 119;
    /**
     * Pattern for the timestamp in the saved file name: month, day and four-digit year, an
     * underscore, then 24-hour time with seconds.
     */
    private static final String DATE_TIME_FORMAT = "MM-dd-yyyy_HH:mm:ss";

    @Inject
    private DeviceRegistrationManager deviceRegistrationManager;

    @Inject
    private DeviceIdStore appConfig;

    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;

    @Inject
    private ReplicationManager replicationManager;

    @Inject
    private MultiAppsManager multiAppsManager;

    @Inject
    private MessengerUtils messengerUtils;

    @Inject
    private LocalisedMessageMapper localisedMessageMapper;

    @Inject
    private TaskPoolManager taskPoolManager;

    @Inject
    private DialogHelper dialogHelper;

    @Inject
    private WorkManagerHelper workManagerHelper;

    @Inject
    private AppConfigDao appConfigDao;

    @Inject
    private WorkFlowSyncHandler workFlowSyncHandlerV1;

    private RecyclerView eventLogsRecyclerView;
    private EventLogsAdapter eventLogsAdapter;
    /**
     * Holds only the most recently shown progress dialog; hideAppCheckProgressBar dismisses that
     * one.
     */
    private ProgressDialog appCheckProgressDialog;
    /**
     * Captured in onCreate; onResume restores it as current, and the archive receiver compares
     * incoming ids against it.
     */
    private String deviceId;

    /**
     * Opens the system document creator for a plain-text file with the suggested name and starting
     * location; the chosen URI comes back to onActivityResult under CREATE_FILE_REQUEST_CODE.
     */
    private void createFile(Uri pickerInitialUri, String filename) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);
        startActivityForResult(intent, CREATE_FILE_REQUEST_CODE);
    }

    /**
     * Submits a DeleteEventLogsWorkRequest with empty request data to the named parallel group;
     * this method neither waits for it nor reports a result.
     */
    private void deleteOldLogs() {
        TaskGroupRegistry.INSTANCE.submitToGroup(
                DeleteEventLogsWorkRequest.class,
                "DELETE_EVENT_LOGS_TASK_GROUP",
                new WorkRequestData(),
                ParallelWorkRequestGroup.class);
    }

    /**
     * Exactly one of filePath and uri is set by the callers: the pre-Oreo path passes a file path
     * with a null URI, and the picker result passes a null path with a URI.
     */
    private void downLoadFile(String filePath, Uri uri) {
        DownloadEventLogsTask task = new DownloadEventLogsTask(this, eventLogsDaoHelper, uiHelper,
                appConfig.getStoredDeviceId(), filePath, uri);
        try {
            taskPoolManager.addTask("DOWNLOAD_EVENT_LOGS", task, ParallelTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException e) {
            Logger.logException("[EventLogsActivity][downLoadFile] error occurred", e);
        }
    }

    private void handleActionBar() {
        handleStatusBarInsets(findViewById(R.id.app_bar_layout_event_log), 0);
        handleNavigationBarInsets(findViewById(R.id.root_layout_event_log_activity));
    }

    /**
     * The flag comes from shouldShowRequestPermissionRationale. True means the user can still be
     * asked, so the dialog offers a retry that runs startDownload again. False means the system
     * will not show the prompt again, so the dialog only tells the user to enable storage access
     * in settings.
     */
    private void handleDeny(boolean permissionRationale) {
        if (permissionRationale) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.storage_permission_deny_download_log).setTitle(R.string.permission_deny_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.permission_retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            startDownload();
                        }
                    })
                    .setNegativeButton(R.string.permission_deny_quit_App, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.storage_goto_setting_and_enable_permission_download_log)
                    .setTitle(R.string.permission_deny_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void hideAppCheckProgressBar() {
        if (appCheckProgressDialog != null) {
            appCheckProgressDialog.dismiss();
        }
    }

    /**
     * The first call creates the adapter and attaches it; later calls reuse it, swap in the new
     * list and redraw every row.
     */
    private void initAdapter(List<EventLogListItem> eventLogsList) {
        if (eventLogsAdapter == null) {
            eventLogsAdapter = new EventLogsAdapter(eventLogsList, this);
            eventLogsRecyclerView.setHasFixedSize(true);
            // Replaces the layout manager set in initUI with a new one of the same kind.
            eventLogsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            eventLogsRecyclerView.setAdapter(eventLogsAdapter);
            eventLogsRecyclerView.scrollToPosition(0);
        } else {
            eventLogsAdapter.setItems(eventLogsList);
            eventLogsAdapter.notifyDataSetChanged();
        }
    }

    private void initUI() {
        eventLogsRecyclerView = findViewById(R.id.eventlogs_recyclerview);
        eventLogsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Shows the progress dialog and queues the load; the dialog stays up until a
     * LOAD_LOGS_COMPLETE or another LOAD_LOGS message hides it.
     */
    private void loadData() {
        showAppCheckProgressBar();
        LoadEventLogsTask eventLogsTask = new LoadEventLogsTask(appConfig.getStoredDeviceId(), eventLogsDaoHelper, localisedMessageMapper, messengerUtils);
        try {
            taskPoolManager.addTask("LOAD_EVENT_LOGS_TASK_GROUP", eventLogsTask, ParallelTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException e) {
            Logger.logException("[EventLogsActivity][loadData] error occurred", e);
        }
    }

    private void setupToolbar() {
        handleActionBar();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("");
        ab.setHomeAsUpIndicator(R.drawable.ic_back);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void showAppCheckProgressBar() {
        // A dialog cannot be attached to a finishing activity's window, so nothing is shown then.
        if (isFinishing()) {
            return;
        }

        appCheckProgressDialog = new ProgressDialog(this);
        // Colour value 0 is fully transparent, so only the custom layout is visible.
        appCheckProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        appCheckProgressDialog.setCancelable(false);
        appCheckProgressDialog.setCanceledOnTouchOutside(false);
        appCheckProgressDialog.show();
        // The layout is set after show(): the dialog builds its own layout when first shown, so a
        // layout set before that would be replaced.
        appCheckProgressDialog.setContentView(R.layout.progressbar_eventlogs);
    }

    private void showSyncLogsDialog() {
        View.OnClickListener confirmButtonListener = view -> syncLogs();

        dialogHelper.showType1Dialog(this,
                R.drawable.ic_event_logs,
                getString(R.string.dialog_title_send_log),
                getString(R.string.el_send_logs_msg),
                getString(R.string.dialog_btn_send),
                0,
                confirmButtonListener,
                0,
                getString(R.string.dialog_content_cancel_btn),
                0,
                null,
                0,
                DialogStyle.DEFAULT);

    }

    /**
     * Background sync task groups and replications for the device are cancelled at once, before
     * the user responds. Tapping OK clears the tenant's data, marks it inactive, sets a preference
     * flag, and removes the device id and tenant. The user is then sent to the lockdown screen
     * with an error extra if lockdown is both enabled and active for that device, or otherwise to
     * the catalogue as a fresh task.
     */
    private void showTenantArchivedDialog(final String disabledDeviceId) {
        workFlowSyncHandlerV1.cancelTaskGroups(disabledDeviceId);
        replicationManager.cancelReplications(disabledDeviceId);

        View.OnClickListener buttonClickListener = view -> {
            globalSettingsManager.clearTenantData(disabledDeviceId);
            globalSettingsManager.setTenantActive(disabledDeviceId, false);
            SharedPreferences preference = PreferenceUtils.getPreferences(EventLogsActivity.this);
            preference.edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
            appConfig.removeDeviceId(disabledDeviceId);
            multiAppsManager.removeTenant(disabledDeviceId);

            if (appSharedPreferences.isLockdownEnabled(disabledDeviceId) && appSharedPreferences.isLockdownActive(disabledDeviceId)) {
                Intent intent = new Intent(EventLogsActivity.this, LockdownAppActivity.class);
                intent.putExtra("SHOW_ERROR_ON_LOCKDOWN_SCREEN", 491);
                startActivity(intent);
            } else {
                Intent intent = new Intent(EventLogsActivity.this, CatalogueActivity.class);
                // CLEAR_TASK together with NEW_TASK removes this activity and everything under it,
                // so Back cannot return to the archived tenant's screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        };

        dialogHelper.showType2DialogStyled(
                this,
                R.drawable.ic_devicedisabled,
                getString(R.string.tenant_archived),
                getString(R.string.tenant_archived_message),
                getString(R.string.button_ok),
                0,
                buttonClickListener,
                0,
                DialogStyle.DEFAULT);
    }

    /**
     * Builds the file name from the app name, a suffix string, the formatted current time and
     * ".txt", all inside the public Downloads directory. Below API 26 the write needs
     * WRITE_EXTERNAL_STORAGE. If checkAndRequestPermission returns false, nothing more happens
     * here, and a grant reported to onRequestPermissionsResult re-enters this method. From API 26
     * on, the Downloads directory is only offered as the picker's starting location.
     */
    private void startDownload() {

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
        Date date = new Date();
        File exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String fileName = getString(R.string.app_name) + getString(R.string.event_log_file_suffix)
                + dateFormat.format(date) + ".txt";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            boolean hasWriteOrReadPermission = PermissionUtils.checkAndRequestPermission(this, getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_PERMISSION_REQUEST_CODE);

            if (hasWriteOrReadPermission) {
                String filePath = exportDir + File.separator + fileName;
                downLoadFile(filePath, null);
            }
        } else { // android version >= Oreo
            Uri filePath = Uri.fromFile(exportDir);
            createFile(filePath, fileName);
        }
    }

    /**
     * Offline, the failure is shown as a toast, saved as an ERROR log in the TENANT category under
     * the key "el_sync_logs_fail_offline", and the list is reloaded so the new entry appears.
     * Online, a request body is built and handed to WorkManager, so this screen gets no result of
     * the upload.
     */
    private void syncLogs() {
        if (!globalSettingsManager.isNetworkAvailable()) {
            uiHelper.showToastWithDuration(getString(R.string.el_sync_logs_fail_offline), Toast.LENGTH_SHORT, Toast.LENGTH_LONG);

            EventLog.Builder builder = new EventLog.Builder();
            builder.setAppId(null);
            builder.setEnvironmentId(null);
            builder.setWorkflowId(null);
            builder.setClassName("EventLogsActivity");
            builder.setMethodName("syncLogs");
            builder.setException(null);
            builder.setStackTrace(null);
            builder.setThreadId(Thread.currentThread().getId());
            builder.setLevel(LogLevel.ERROR);
            builder.setCategory(LogCategory.TENANT);
            builder.setMessage("logs sync failed due to no internet");

            eventLogsDaoHelper.saveLog(EventLog.create("el_sync_logs_fail_offline", deviceId, builder));
            loadData();
        } else {
            // The body has the form {"deviceId":..., "includeDeviceLogs":"True",
            // "apps":[{"AppId":...,"EnvironmentId":...}]} with one entry per stored app; with no
            // apps it sends "apps":[]. "True" is sent as a string, not a JSON boolean.
            JsonObject logRequestJson = new JsonObject();
            logRequestJson.addProperty("deviceId", appConfig.getStoredDeviceId());
            logRequestJson.addProperty("includeDeviceLogs", "True");
            List<AppConfigInfo> appDetailsList = appConfigDao.getAppDetailsList(appConfig.getStoredDeviceId());
            JsonArray apps = new JsonArray();
            for (AppConfigInfo appConfigInfo : appDetailsList) {
                JsonObject appsJson = new JsonObject();
                appsJson.addProperty("AppId", appConfigInfo.getAppId());
                appsJson.addProperty("EnvironmentId", appConfigInfo.getEnvironmentId());
                apps.add(appsJson);
            }
            logRequestJson.add("apps", apps);
            String requestBody = logRequestJson.toString();
            workManagerHelper.enqueueCentralLogging(getApplicationContext(), requestBody, "eventLogs");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // A cancelled picker (any result code other than RESULT_OK) or a result with no data
        // starts no download.
        if (requestCode == CREATE_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                downLoadFile(null, uri);
            }
        }
    }

    /**
     * Messages may arrive on any thread, so all handling is posted to the UI thread before
     * touching views or dialogs.
     */
    private final MessageSubscriber subscriber = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "LOAD_LOGS" is matched ignoring case and "LOAD_LOGS_COMPLETE" exactly. Any
                    // other type is ignored.
                    if (message.getType().equalsIgnoreCase("LOAD_LOGS")) {
                        // The current dialog is hidden before loadData shows a new one, so the two
                        // do not stack.
                        hideAppCheckProgressBar();
                        loadData();
                    } else if (message.getType().equals("LOAD_LOGS_COMPLETE")) {
                        hideAppCheckProgressBar();
                        // The sender must put a List<EventLogListItem> under "loglist". The cast is
                        // unchecked.
                        List<EventLogListItem> eventLogs = (List<EventLogListItem>) message.getData("loglist");
                        initAdapter(eventLogs);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before setupToolbar and the subscription below, which use injected
        // fields.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        setContentView(R.layout.activity_event_logs);
        setupToolbar();
        initUI();
        // Subscribes before anything is queued, so no load message is missed. The dialog shown
        // next stays up until the first LOAD_LOGS message starts a load and its LOAD_LOGS_COMPLETE
        // arrives.
        messengerUtils.subscribe(subscriber);
        showAppCheckProgressBar();
        deleteOldLogs();
        deviceId = appConfig.getStoredDeviceId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.eventlogs_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Paired with the subscribe in onCreate, so the messenger stops delivering to a destroyed
        // activity.
        messengerUtils.unsubscribe(subscriber);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item, including ones not listed here, is reported as handled, because the method
        // always returns true.
        switch (id) {
            case R.id.sendLogs:
                showSyncLogsDialog();
                break;
            case R.id.download:
                startDownload();
                break;
            case R.id.share:
                // Sharing runs as a background task with this activity as context, so the menu
                // returns at once.
                ShareEventLogsTask shareEventLogsTask = new ShareEventLogsTask(appConfig.getStoredDeviceId(), eventLogsDaoHelper, this, deviceRegistrationManager, uiHelper);
                try {
                    taskPoolManager.addTask("SHARE_EVENT_LOGS", shareEventLogsTask, ParallelTaskGroup.class);
                } catch (IllegalAccessException | InstantiationException e) {
                    Logger.logException("[EventLogsActivity][onOptionsItemSelected] error occurred", e);
                }
                break;
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registrations in onResume, so archive broadcasts are only handled while
        // this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTenantArchivedReceiver);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, an empty result, or a denial falls through to handleDeny.
        if (requestCode == WRITE_PERMISSION_REQUEST_CODE
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        } else {
            boolean permissionRationale = false;
            // An empty permissions array, which happens when the request is interrupted, is
            // treated as "do not show rationale".
            if (permissions.length > 0) {
                permissionRationale = shouldShowRequestPermissionRationale(permissions[0]);
            }
            handleDeny(permissionRationale);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appConfig.resetDeviceId(deviceId);
        appConfig.setTenantId(appConfig.getAppIdFor(deviceId));

        // One receiver is registered for both archive actions; both are removed by the single
        // unregister in onPause.
        LocalBroadcastManager.getInstance(EventLogsActivity.this)
                .registerReceiver(mTenantArchivedReceiver, new IntentFilter("INTENT_TENANT_ARCHIVED"));

        LocalBroadcastManager.getInstance(EventLogsActivity.this)
                .registerReceiver(mTenantArchivedReceiver, new IntentFilter("INTENT_INACTIVE_TENANT_ARCHIVED"));
    }

    private BroadcastReceiver mTenantArchivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String disabledDeviceId = intent.getStringExtra("deviceId");
            // Broadcasts without a device id, or for a different device, are ignored.
            if (disabledDeviceId != null && !disabledDeviceId.isEmpty()) {
                if (deviceId.equals(disabledDeviceId)) {
                    showTenantArchivedDialog(disabledDeviceId);
                }
            }
        }
    };

}
