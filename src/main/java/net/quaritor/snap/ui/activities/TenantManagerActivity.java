/*
 * Lists the enrolled tenants (device logins) and lets the user reorder them by dragging, unenroll
 * one, or start adding another. Unenrolling takes two steps: a confirm dialog schedules background
 * unenroll work and shows a blocking progress dialog. The result comes back either through the
 * messaging subscriber (success, failure, forced upgrade) or through local broadcasts (device
 * already deleted or blocked on the server). On success the list is rebuilt from the tenant store,
 * and either the first remaining tenant becomes current or the user is sent to login when no
 * device ids remain. The subscriber is active from onCreate to onDestroy, the broadcast receiver
 * only between onResume and onPause.
 */
package net.quaritor.snap.ui.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.inject.Inject;

import java.util.List;

import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;
import dialogs.DialogStyle;
import registration.DeviceRegistrationManager;
import login.DeviceLogin;
import net.quaritor.snap.R;
import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.database.WorkflowViewsInfoDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appsyncmanager.AppSyncManager;
import net.quaritor.snap.module.deployment.DeploymentInfoProvider;
import net.quaritor.snap.module.enrollment.utils.MobiControlHelper;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.ui.adapters.TenantDragCallback;
import net.quaritor.snap.ui.adapters.TenantItemListener;
import net.quaritor.snap.ui.adapters.TenantListAdapter;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.MultiTenantUtils;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.WorkScheduler;

/**
 * This Activity is used for showing the tenant list.
 */
public class TenantManagerActivity extends BaseActivity {

    @Inject
    private MessengerUtils messengerUtils;
    @Inject
    private DialogFactory dialogHelper;
    @Inject
    private UserInfoDaoHelper userInfoDaoHelper;
    @Inject
    private WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;
    @Inject
    private WorkflowViewsInfoDaoHelper workflowViewsInfoDaoHelper;
    @Inject
    private MultiTenantUtils multiTenantUtils;
    @Inject
    private LoggingStorageUtils loggingStorageUtils;
    @Inject
    private UiHelper uiHelper;
    @Inject
    private AppSyncManager appSyncManager;
    @Inject
    private TaskPoolManager taskPoolManager;
    @Inject
    private MultiAppsManager multiAppsManager;
    @Inject
    private DeviceRegistrationManager deviceRegistrationManager;
    @Inject
    private DeviceIdStore appConfig;
    @Inject
    private WorkScheduler workManagerHelper;
    @Inject
    private NetworkHelper networkHelper;
    @Inject
    private DeploymentInfoProvider deploymentUrlUtils;
    @Inject
    private ReplicationManager replicationManager;
    @Inject
    private WorkFlowSyncHandler workFlowSyncHandlerV1;
    @Inject
    private MobiControlHelper mobiControlHelper;

    private RecyclerView recyclerView;
    private TenantListAdapter tenantManagerAdapter;
    private ProgressDialog unenrollProgressDialog;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Messages are handled inside runOnUiThread because each branch touches dialogs, toasts or the
     * list; any message name other than the three cases below is ignored.
     */
    private final MessageSubscriber messageSubscriber = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (message.getName()) {
                        // A forced update first ends any pending unenroll wait so that the upgrade
                        // dialog is the only one on screen.
                        case "FORCE_UPDATE_APP":
                            dismissStep1UnenrollDialog();
                            showUpgradeDialog((String) message.getExtra("deviceId"));
                            break;
                        // Arrives when the scheduled unenroll work has finished; the device and
                        // tenant names are only used to build the success toast.
                        case "DELETE_DEVICE_CONTAINER":
                            String deviceName = (String) message.getExtra("INTENT_EXTRA_DEVICE_NAME");
                            String tenantName = (String) message.getExtra("INTENT_EXTRA_TENANT_NAME");
                            deviceDeviceUserTaskCallbackReceived((String) message.getExtra("deviceId"),
                                    deviceName, tenantName);
                            break;
                        case "UNENROLL_DEVICE_FAILED":
                            dismissStep1UnenrollDialog();
                            uiHelper.showToastResource(R.string.unenroll_failure_message, Toast.LENGTH_LONG);
                            break;
                    }
                }
            });
        }
    };

    /**
     * Receives the two server outcomes of an unenroll attempt. The progress dialog is dismissed
     * first for both actions, and any other action does nothing more.
     */
    private BroadcastReceiver networkMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissStep1UnenrollDialog();
            // The device is already gone on the server, so tapping OK schedules the work again
            // with the DELETE_TENANT action instead of UNENROLL_TENANT.
            if ("INTENT_UNENROLL_TENANT_DEVICE_DELETED".equalsIgnoreCase(intent.getAction())) {
                String deviceId = intent.getStringExtra("deviceId");
                View.OnClickListener onClickListener = view -> deleteTenantAnyway(deviceId, "DELETE_TENANT");
                dialogHelper.showType2Dialog(TenantManagerActivity.this, R.drawable.ic_unenrolled,
                        getString(R.string.already_unenrolled_title),
                        getString(R.string.already_unenrolled_content),
                        getString(R.string.button_ok), 0, onClickListener, 0, DialogStyle.DEFAULT);
            } else if ("INTENT_UNENROLL_TENANT_DEVICE_BLOCKED".equalsIgnoreCase(intent.getAction())) {
                // For a blocked device, its task groups and replications are cancelled, it is
                // flagged blocked, its settings are cleared and its apps are removed, all before
                // the dialog appears. The dialog has no click listener, so the list is not
                // refreshed here.
                String deviceId = intent.getStringExtra("deviceId");
                workFlowSyncHandlerV1.cancelTaskGroups(deviceId);
                replicationManager.cancelReplications(deviceId);
                globalSettingsManager.setDeviceBlocked(deviceId, true);
                globalSettingsManager.clearDeviceSettings(deviceId);
                multiAppsManager.removeDeviceApps(deviceId);
                dialogHelper.showType2Dialog(TenantManagerActivity.this, R.drawable.ic_unenrolled,
                        getString(R.string.account_disabled_manage_accounts),
                        getString(R.string.account_disabled_content_manage_accounts),
                        getString(R.string.button_ok), 0,
                        null, 0, DialogStyle.DEFAULT);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before subscribe and the list build, because both read injected
        // fields.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        setContentView(R.layout.activity_tenant);
        messengerUtils.subscribe(messageSubscriber);
        setupToolbar();
        initViews();
        // The first call creates the adapter and list setup; later calls reuse them.
        refreshListView();
    }

    /**
     * Applies status bar insets to the app bar and navigation bar insets to the root layout.
     */
    private void handleActionBar() {
        final View appBarLayout = findViewById(R.id.app_bar_layout_tenant_manager);
        super.handleStatusBarInsets(appBarLayout, 0);
        final View rootLayout = findViewById(R.id.root_layout_tenant_manager_activity);
        super.handleNavigationBarInsets(rootLayout);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.tenantRecyclerView);
    }

    /**
     * Reads the tenant list again on each call. The first call builds the adapter, layout manager,
     * divider and drag helper once. Later calls only swap in the new data and redraw, so
     * decorations and the touch helper are never attached twice.
     */
    private void refreshListView() {
        final List<DeviceLogin> deviceList = multiTenantUtils.getTenantList();
        if (tenantManagerAdapter == null) {
            tenantManagerAdapter = new TenantListAdapter(deviceList,
                    TenantManagerActivity.this,
                    uiHelper,
                    new TenantItemListener() {
                        @Override
                        public void onTenantSelected(DeviceLogin login) {
                            deleteTenant(login);
                        }

                        @Override
                        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                            // itemTouchHelper is assigned a few lines below; the listener reads
                            // the field only when a drag starts.
                            itemTouchHelper.startDrag(viewHolder);
                        }
                    },
                    globalSettingsManager, appConfig, appSharedPreferences, deviceRegistrationManager);
            recyclerView.setAdapter(tenantManagerAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TenantManagerActivity.this);
            recyclerView.setLayoutManager(linearLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                    DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(dividerItemDecoration);
            // The drag callback is built around the adapter, so it must be created after the
            // adapter exists.
            ItemTouchHelper.Callback callback = new TenantDragCallback(tenantManagerAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        } else {
            // notifyDataSetChanged rebinds every row, since no per-item changes are tracked.
            tenantManagerAdapter.updateLogins(deviceList);
            tenantManagerAdapter.notifyDataSetChanged();
        }
    }

    private void setupToolbar() {
        // Insets are applied before the toolbar becomes the support action bar.
        handleActionBar();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The title is left blank, and the back arrow reports android.R.id.home, which
            // onOptionsItemSelected handles by finishing.
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Asks for confirmation. On Remove, the progress dialog appears and unenroll work is scheduled
     * with UNENROLL_TENANT. The message inserts the tenant name, or the word "account" when no
     * login is given.
     */
    private void deleteTenant(final DeviceLogin deviceLogin) {
        View.OnClickListener onPositiveClickListener = v -> {
            showStep1UnenrollDialog();
            deleteTenantAnyway(deviceLogin.getDeviceId(), "UNENROLL_TENANT");
        };

        String username = "account";
        if (deviceLogin != null) {
            username = deviceLogin.getTenantName();
        }
        String message = String.format(getString(R.string.unenroll_device_user_message), username);
        dialogHelper.showType1Dialog(TenantManagerActivity.this, R.drawable.ic_remove_chanel,
                getString(R.string.unenroll_device_user_title),
                message,
                getString(R.string.unenroll_device_remove),
                0, onPositiveClickListener,
                R.drawable.dialog_red_bg,
                getString(R.string.dialog_content_cancel_btn),
                0, null,
                0, DialogStyle.DEFAULT);
    }

    /**
     * Finds the tenant name by device id in the current list, leaving it empty when nothing
     * matches. It reads the device flag as a string and hands both to the work scheduler together
     * with the action, passing the two booleans as true and false.
     */
    private void deleteTenantAnyway(final String deviceId, String tenantUnenrollAction) {
        String tenantName = "";
        List<DeviceLogin> deviceList = multiTenantUtils.getTenantList();
        for (DeviceLogin deviceLogin : deviceList) {
            if (deviceId.equals(deviceLogin.getDeviceId())) {
                tenantName = deviceLogin.getTenantName();
                break;
            }
        }
        String deviceFLag = String.valueOf(appSharedPreferences.getDeviceFlag(deviceId));
        //Delay unenroll tenant
        workManagerHelper.scheduleTenantUnenroll(TenantManagerActivity.this, deviceId,
                tenantName, deviceFLag, tenantUnenrollAction, true, false);
    }

    /**
     * Handles a finished unenroll: it logs and toasts the success and dismisses the wait dialog.
     * If no device ids remain, it leaves for login. Otherwise, if the removed device was the
     * current one, the first remaining tenant becomes current and the list is redrawn. For
     * example, with devices A and B and A current, removing A makes B current.
     */
    private void deviceDeviceUserTaskCallbackReceived(String deviceId, String deviceName, String tenantName) {
        String message = String.format(getString(R.string.user_unenroll_success_msg), deviceName, tenantName);
        Logger.logWithName(message, "UnenrollDevice");
        uiHelper.showToast(message, Toast.LENGTH_SHORT);

        dismissStep1UnenrollDialog();

        if (appConfig.getDeviceIds().isEmpty()) {
            multiTenantUtils.navigateToLogin(this);
            finish();
        } else if (!appConfig.getDeviceIds().isEmpty()) {
            List<DeviceLogin> deviceList = multiTenantUtils.getTenantList();

            // The device ids are compared ignoring case.
            if (deviceId.equalsIgnoreCase(appConfig.getCurrentDeviceId())) {
                String nextDeviceId = deviceList.get(0).getDeviceId();
                appConfig.setCurrentDeviceId(nextDeviceId);
                appConfig.setCurrentTenantId(deviceList.get(0).getTenantId());
            }
            refreshListView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tenant_manager_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Matches the subscribe in onCreate, so the subscriber, which refers to this activity,
        // stops receiving messages once the activity is destroyed.
        messengerUtils.unsubscribe(messageSubscriber);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.add_tenant) {
            // The add-tenant flag is set before LoginActivity opens. The username is prefilled
            // only when no existing tenant already uses it, so an enrolled account is not offered
            // again.
            globalSettingsManager.setAddTenantInProgress(true);
            String customerId = mobiControlHelper.getUsername();
            boolean isTenantAlreadyExits = multiTenantUtils.isUserNameExisting(customerId);
            Intent intent = new Intent(this, LoginActivity.class);
            if (!isTenantAlreadyExits) {
                intent.putExtra("INTENT_EXTRA_PREFILLED_ENROLLMENT_ID", customerId);
            }
            // SINGLE_TOP reuses a LoginActivity already on top instead of stacking another; the
            // zero transitions open it without animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here means the unenroll broadcasts are only handled while this screen is
        // in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered once per action filter; the single unregister call in
        // onPause removes both registrations.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(networkMessageReceiver, new IntentFilter("INTENT_UNENROLL_TENANT_DEVICE_DELETED"));
        LocalBroadcastManager.getInstance(this).
                registerReceiver(networkMessageReceiver, new IntentFilter("INTENT_UNENROLL_TENANT_DEVICE_BLOCKED"));
    }

    private void showUpgradeDialog(String deviceId) {
        if (deviceId != null && globalSettingsManager.isUpgradeBlocked(deviceId)) {
            dialogHelper.showType2WithoutButtonDialog(TenantManagerActivity.this, R.drawable.ic_upgrade,
                    getString(R.string.force_update_app_title),
                    getString(R.string.force_update_app_message),
                    DialogStyle.DEFAULT);
        } else {
            View.OnClickListener onPositiveClickListener = v -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(PreferenceUtils.getString(PreferenceUtils.getPreferences(TenantManagerActivity.this),
                                    "marketAppUrl", "market://details?id=" +
                                            getPackageName())));
                    startActivity(intent);
                    multiAppsManager.onUpgradeLaunched();
                } catch (Exception e) {
                    Logger.logError("[LockdownLauncherActivity][showForceUpdateDialoge]res:" + e);
                    uiHelper.showToastWithDuration(getString(R.string.unable_to_upgrade_snap_from_playstore_or_browser), 0, Toast.LENGTH_LONG);
                }
            };
            dialogHelper.showType2Dialog(TenantManagerActivity.this, R.drawable.ic_upgrade,
                    getString(R.string.force_update_app_title),
                    getString(R.string.force_update_app_message),
                    getString(R.string.force_update_app_button),
                    0, onPositiveClickListener,
                    0, DialogStyle.DEFAULT);
        }
    }

    private void showStep1UnenrollDialog() {
        // A new dialog is created on each call and replaces the field, which
        // dismissStep1UnenrollDialog then closes. Back and outside touches cannot cancel it, so it
        // stays until a result path dismisses it.
        unenrollProgressDialog = new ProgressDialog(TenantManagerActivity.this);
        unenrollProgressDialog.setMessage(getString(R.string.delete_device_user_loader));
        unenrollProgressDialog.setCancelable(false);
        unenrollProgressDialog.setCanceledOnTouchOutside(false);
        unenrollProgressDialog.show();
    }

    private void dismissStep1UnenrollDialog() {
        // The checks let every result path call this even when no dialog was shown or it is
        // already closed.
        if (unenrollProgressDialog != null && unenrollProgressDialog.isShowing()) {
            unenrollProgressDialog.dismiss();
        }
    }
}
