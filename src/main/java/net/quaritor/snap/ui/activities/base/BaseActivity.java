/*
 * Shows shared alert dialogs in any activity built on it, reacting to local broadcasts about
 * device and tenant state and to in-app messenger messages. onResume registers
 * mMessageResetPinReceiver for five actions, registers killSelfReceiver and subscribes
 * messageSubscriber; onPause undoes the first and third, while killSelfReceiver stays registered
 * until onDestroy. The receiver sends each action to its own dialog method. Each method stops work
 * for the given deviceId, shows a dialog, and on confirmation resets stored settings and flags,
 * sets KEY_SHOULD_SHOW_ACTIVE_TENANT, finishes this activity and starts CatalogueActivity in a
 * cleared task, except where archived lockdown applies.
 */
package net.quaritor.snap.ui.activities.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;

import dialogs.DialogStyle;
import net.quaritor.snap.R;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.enrollment.utils.TenantDeletionHelper;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.ui.activities.CatalogueActivity;
import net.quaritor.snap.ui.activities.lockdown.LockdownAppActivity;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.LowMemoryUtils;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.UiHelper;
import messaging.AppMessenger;
import messaging.Message2;
import messaging.MessageSubscriber;
import preferences.AppSharedPreferences;
import callbacks.DeleteDeviceCallback;

/**
 * Base activity that shows common alert dialogs for device and tenant state changes.
 */
public class BaseActivity extends RootActivity {

	@Inject
	protected StorageHelper storageHelper;
	@Inject
	protected AppSharedPreferences appSharedPreferences;
	@Inject
	protected UiHelper uiHelper;
	@Inject
	protected AppMessenger appMessenger;
	@Inject
	protected LowMemoryUtils lowMemoryUtils;
	@Inject
	protected DeviceIdStore appConfig;
	@Inject
	protected GlobalSettingsManager globalSettingsManager;
	@Inject
	private ReplicationManager replicationManager ;
	@Inject
	private MultiAppsManager multiAppsManager;
	@Inject
	private TenantDeletionHelper deleteDeviceHelper;
	@Inject
	private WorkFlowSyncHandler workFlowSyncHandlerV1;
	@Inject private DialogFactory dialogHelper;
	/**
	 * Holds the dialog returned by the last showAlert call; the other dialog methods do not store
	 * theirs here.
	 */
	private Dialog baseDialog;


	/**
	 * The four device and tenant actions are matched ignoring case. Any other action that carries
	 * extras, such as "new-apps-not-available-event", is treated as an error-code alert. An intent
	 * with no extras and an unmatched action is ignored.
	 */
	private final BroadcastReceiver mMessageResetPinReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equalsIgnoreCase("INTENT_DEVICE_DELETED")) {
				final String deviceId = intent.getStringExtra("deviceId");
				showDeleteDeviceDialog(deviceId);
			} else if (intent.getAction().equalsIgnoreCase("INTENT_DEVICE_BLOCKED")) {
				final String deviceId = intent.getStringExtra("deviceId");
				showBlockedDeviceDialog(deviceId);
			}else if (intent.getAction().equalsIgnoreCase("INTENT_TENANT_DELETED")) {
				final String deviceId = intent.getStringExtra("deviceId");
				showDeleteTenantDialog(deviceId);
			}else if (intent.getAction().equalsIgnoreCase("INTENT_TENANT_ARCHIVED")) {
				final String deviceId = intent.getStringExtra("deviceId");
				showTenantArchivedDialog(deviceId);
			} else if (intent.getExtras() != null) {
				final String deviceId = intent.getStringExtra("deviceId");
				final int errorCode = intent.getExtras().getInt(
						"errorCode");
				showAlert(errorCode,deviceId);

			}
		}

	};

	private void showAlert(int errorCode, String deviceId) {

		// Code 486 shows an update prompt only when isAppUpdateRequired returns false for the
		// device. Code 487 shows a plain dialog with a single OK button. Any other code shows
		// nothing.
		if (errorCode == 486) {

			if (!globalSettingsManager.isAppUpdateRequired(deviceId)) {
				// The update button opens the store page for this app's own package. The cancel
				// button gets a null listener.
				View.OnClickListener onClickListener=(View.OnClickListener)view -> goToStore(getPackageName());
				baseDialog = dialogHelper.showType1Dialog(this, R.drawable.ic_upgrade, getString(R.string.title_update_snap),
						getString(R.string.message_compatible_apps_not_supported),
						getString(R.string.update_now), 0,
						onClickListener, 0,
						getString(R.string.text_cancel),
						0, null, 0,
						DialogStyle.DEFAULT);
			}
		} else if (errorCode == 487) {
			baseDialog = dialogHelper.showType2Dialog(this, 0,
					getString(R.string.title_compatible_apps_not_supported_agent_not_available),
					getString(R.string.message_compatible_apps_not_supported_agent_not_available),
					getString(R.string.button_ok),
					0, null, 0,
					DialogStyle.DEFAULT);
		}
	}

	/**
	 * Method shows dialog when tenant is marked as blocked
	 * @param deviceId - deviceId
	 */
	private void showBlockedDeviceDialog(final String deviceId) {
		// Task groups and replications are cancelled before the dialog appears, so they stop even
		// if the user never taps OK.
		workFlowSyncHandlerV1.cancelTaskGroups(deviceId);
		replicationManager.cancelReplications(deviceId);
		// The steps run only when OK is tapped. The activity finishes before CatalogueActivity
		// starts, and the NEW_TASK | CLEAR_TASK flags remove the rest of the back stack. The
		// tenant's apps are removed last.
		View.OnClickListener onClickListener=(View.OnClickListener)view -> {
				globalSettingsManager.clearDeviceSettings(deviceId);
				globalSettingsManager.setDeviceBlocked(deviceId, false);
				finish();
				final SharedPreferences pref =  PreferenceUtils.getPreferences(this);
				pref.edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
				appConfig.disableDeviceIdFlag(deviceId);
				final Intent snapCatalogIntent = new Intent(BaseActivity.this,
						CatalogueActivity.class);
				snapCatalogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(snapCatalogIntent);
				multiAppsManager.removeTenantApps(deviceId);
		};
		// The dialog returned here is not kept in baseDialog.
		dialogHelper.showType2Dialog(this, R.drawable.ic_devicedisabled, getString(R.string.account_disabled),
				getString(R.string.account_disabled_content),
				getString(R.string.button_ok), 0, onClickListener,0, DialogStyle.DEFAULT);
	}

	/**
	 * Method shows dialog when device is marked as deleted
	 * @param deviceId - deviceId
	 */
	// to show device deleted dialog.
	private void showDeleteDeviceDialog(final String deviceId) {
		// The cleanup in onComplete runs only when the helper calls it back, after it has been
		// handed this activity. Unlike the blocked and archived paths, no tasks or replications
		// are cancelled here and no tenant apps are removed. The deleted flag is reset to false
		// after the tenant settings are removed.
		deleteDeviceHelper.confirmDeleteTenant(deviceId, BaseActivity.this, new DeleteDeviceCallback() {
			@Override public void onComplete() {
				finish();
				final SharedPreferences pref =  PreferenceUtils.getPreferences(BaseActivity.this);
				pref.edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
				appConfig.disableDeviceIdFlag(deviceId);
				globalSettingsManager.removeTenantSettings(deviceId);
				globalSettingsManager.setDeviceDeleted(deviceId, false);

				final Intent intent = new Intent(BaseActivity.this, CatalogueActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
	}

	/**
	 * Method shows dialog when tenant is marked as deleted
	 * @param deviceId - deviceId
	 */
	// to show tenant deleted dialog.
	private void showDeleteTenantDialog(final String deviceId) {
		// Same flow as the device-deleted path, except that no deleted flag is reset after the
		// tenant settings are removed.
		deleteDeviceHelper.confirmDeleteTenant(deviceId, BaseActivity.this, new DeleteDeviceCallback() {
			@Override public void onComplete() {
				finish();
				final SharedPreferences pref =  PreferenceUtils.getPreferences(BaseActivity.this);
				pref.edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
				appConfig.disableDeviceIdFlag(deviceId);
				globalSettingsManager.removeTenantSettings(deviceId);

				final Intent snapCatalogIntent = new Intent(BaseActivity.this,
						CatalogueActivity.class);
				snapCatalogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(snapCatalogIntent);
			}
		});
	}

	/**
	 * Method shows dialog when tenant is marked as archived
	 * @param deviceId - deviceId
	 */
	private void showTenantArchivedDialog(final String deviceId) {
		workFlowSyncHandlerV1.cancelTaskGroups(deviceId);
		replicationManager.cancelReplications(deviceId);
		// Only when the device has lockdown both active and required does OK open
		// LockdownAppActivity, with error extra 491 and no task-clearing flags. Otherwise the
		// catalogue starts in a cleared task. Tenant apps are removed in both branches.
		View.OnClickListener onClickListener=(View.OnClickListener)view -> {
			globalSettingsManager.clearTenantSettings(deviceId);
			globalSettingsManager.setTenantArchived(deviceId, false);
			finish();
			final SharedPreferences pref =  PreferenceUtils.getPreferences(BaseActivity.this);
			pref.edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
			appConfig.disableDeviceIdFlag(deviceId);
			// Lockdown
			if (appSharedPreferences.isLockdownActive(deviceId)
					&& appSharedPreferences.isLockdownRequired(deviceId)){
				//Open LockdownApp screen
				final Intent lockdown = new Intent(this, LockdownAppActivity.class);
				lockdown.putExtra("SHOW_ERROR_ON_LOCKDOWN_SCREEN", 491);
				startActivity(lockdown);
			}else {
				final Intent snapCatalogIntent = new Intent(BaseActivity.this,
						CatalogueActivity.class);
				snapCatalogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(snapCatalogIntent);
			}
			multiAppsManager.removeTenantApps(deviceId);
		};
		// Uses the styled dialog variant, unlike the blocked-device dialog.
		dialogHelper.showType2DialogStyled(this, R.drawable.ic_devicedisabled, getString(R.string.tenant_archived),
				getString(R.string.tenant_archived_message),
				getString(R.string.button_ok), 0, onClickListener,0, DialogStyle.DEFAULT);
	}

	/**
	 * Registered in onResume but unregistered only in onDestroy, so the kill broadcast still
	 * finishes this activity while it is paused.
	 */
	private final BroadcastReceiver killSelfReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
				finishSelf();
		}

	};

	/**
	 * Subclasses can override this to change how the activity reacts to the kill broadcast.
	 */
	protected void finishSelf() {
		finish();
	}

	protected void goToStore(final String appPackageName) {
		try {
			SharedPreferences prefs = PreferenceUtils.getPreferences(this);
			String uriStr = PreferenceUtils.getString(prefs,"marketAppUrl","market://details?id=" + appPackageName);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)));
			multiAppsManager.onStoreOpened();
		} catch (Exception res) {
			// Any failure, for example no app able to handle the URI, is logged and shown to the
			// user as a toast instead of crashing.
			Logger.logError("[BaseActivity][showForceUpdateDialoge]res:" + res);
			uiHelper.showToastWithDuration(getString(R.string.unable_to_upgrade_snap_from_playstore_or_browser),Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
		}
	}

	/**
	 * Messages may arrive off the UI thread, so handling is posted to it. Only
	 * APP_DOWNLOAD_FAILED_LESS_MEMORY produces a dialog; every other action is ignored.
	 */
	private final MessageSubscriber messageSubscriber = new MessageSubscriber() {
		@Override
		public void onReceiveMessage(final Message2 message) {
			// All UI interactions need to happen on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (message.getAction()) {
						case "APP_DOWNLOAD_FAILED_LESS_MEMORY":
							// The message differs depending on whether the app is installed in
							// internal or external storage.
							int errorMsgResId = lowMemoryUtils.isInstalledInternally() ? R.string.app_download_failed_no_memory_internal
									: R.string.app_download_failed_no_memory_external;

							dialogHelper.showType2Dialog(
									BaseActivity.this,
									R.drawable.ic_warning,
									getString(R.string.low_memory),
									getString(errorMsgResId),
									getString(R.string.text_ok), 0, null, 0, DialogStyle.DEFAULT);
							break;
						default:

							break;
					}
				}
			});
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Logger.logDebug("[BaseActivity][onCreate] ");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// Device and tenant dialogs and low-memory alerts are only shown between onResume and
		// onPause. The kill receiver is left registered here on purpose.
		LocalBroadcastManager.getInstance(this)
		.unregisterReceiver(mMessageResetPinReceiver);
		appMessenger.unsubscribe(messageSubscriber);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// One receiver is registered with five separate filters. LocalBroadcastManager's
		// unregisterReceiver in onPause removes all five at once.
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mMessageResetPinReceiver,
						new IntentFilter("new-apps-not-available-event"));
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mMessageResetPinReceiver,
						new IntentFilter("INTENT_DEVICE_DELETED"));
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mMessageResetPinReceiver,
						new IntentFilter("INTENT_DEVICE_BLOCKED"));
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mMessageResetPinReceiver,
						new IntentFilter("INTENT_TENANT_DELETED"));

		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mMessageResetPinReceiver,
						new IntentFilter("INTENT_TENANT_ARCHIVED"));

		// Unregistering first keeps repeated resumes from adding duplicate registrations, since
		// onPause does not remove this receiver.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(killSelfReceiver);
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(killSelfReceiver, new IntentFilter(
						"INTENT_KILL_SELF_LOCKDOWN_LAUNCHER_FIRED"));

		appMessenger.subscribe(messageSubscriber);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes the kill receiver, which is the one registration that outlives onPause.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(killSelfReceiver);
		super.onDestroy();
	}

}
