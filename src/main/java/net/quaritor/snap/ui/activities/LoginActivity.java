/*
 * Runs the enrollment and login screen: it shows one of two fragments in the displayFragment
 * container and hands login requests to EnrollmentManager. UserLoginFragment is found by tag_user
 * and UserLoginFragment2 by tag_user_login. Progress and results come back as messenger actions,
 * handled on the UI thread by the subscriber. That handler updates whichever fragment is present,
 * shows dialogs, writes event logs and, on success, stores the tenant's login data. onCreate must
 * inject members before anything else runs, then builds the layout and registers the subscriber;
 * onResume registers local receivers that onPause removes. The screen leaves for CatalogueActivity
 * or for the upgrade activities, whose results return through onActivityResult.
 */
package net.quaritor.snap.ui.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.zxing.client.android.CaptureActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import callbacks.DeleteDeviceCallback;
import callbacks.PasswordRecoveryCallback;
import catalogue.CatalogueController;
import dialogs.DialogStyle;
import dialogs.UserAuthType;
import messaging.Message;
import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;
import net.quaritor.snap.R;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.ErrorResponse;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appupgrade.agentupgrade.ApplicationUpgradeUtils;
import net.quaritor.snap.module.appupgrade.agentupgrade.UpgradeActivity;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeActivity;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeDetail;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeResolver;
import net.quaritor.snap.module.cordova.AndroidProgressDialog;
import net.quaritor.snap.module.enrollment.EnrollmentIdListener;
import net.quaritor.snap.module.enrollment.EnrollmentManager;
import net.quaritor.snap.module.enrollment.EnrollmentType;
import net.quaritor.snap.module.enrollment.ManageConfigManager;
import net.quaritor.snap.module.enrollment.UserLoginData;
import net.quaritor.snap.module.enrollment.utils.AutoEnrollmentIntentUtils;
import net.quaritor.snap.module.enrollment.utils.ForceUpgradeHelper;
import net.quaritor.snap.module.enrollment.utils.MobiControlHelper;
import net.quaritor.snap.module.enrollment.utils.PasswordRecoveryHelper;
import net.quaritor.snap.module.enrollment.utils.TenantDeletionHelper;
import net.quaritor.snap.module.lockdown.utils.MCCallbacksHandler;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.ui.activities.base.BaseFragment;
import net.quaritor.snap.ui.activities.fragments.DeviceCatalogData;
import net.quaritor.snap.ui.activities.fragments.UserLoginFragment;
import net.quaritor.snap.ui.activities.fragments.UserLoginFragment2;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.DialogHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.MultiTenantUtils;
import net.quaritor.snap.utils.PermissionUtils;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.WorkScheduler;
import registration.DeviceRegistrationManager;
import login.DeviceLogin;

public class LoginActivity extends BaseActivity implements UserLoginFragment.ScannerEnrollmentListener, UserLoginFragment2.UserLoginListener {
	/**
	 * Fragment tags used both when committing a fragment and when looking it up; TAG_USER_LOGIN
	 * marks UserLoginFragment2 and TAG_USER marks UserLoginFragment.
	 */
	public static final String TAG_USER_LOGIN = "tag_user_login";
	public static final String TAG_USER = "tag_user";
	/**
	 * Request code for the barcode CaptureActivity; onActivityResult matches it to read the
	 * SCAN_RESULT extra.
	 */
	public static final int BARCODE_SCAN_REQUEST_CODE = 100;
	/**
	 * Static, so the value outlives this activity instance: initializeViews sets it from the
	 * intent, reTryEnrollmentInCaseOfFailure compares it with "P1", and moveToCatalogue passes it
	 * on to CatalogueActivity.
	 */
	public static String autoEnrollmentType;
	private static final String permission = "android.permission.CAMERA";
	/**
	 * Request code passed to PermissionUtils.hasPermission; onRequestPermissionsResult only starts
	 * a scan when the result carries this code.
	 */
	public static final int CAMERA_PERMISSION_CODE = 1;
	public static final String Is_Mc_Managed = "IsMcManaged";
	public static final String ENROLLMENT_PASS_REQUIRED = "EnrollmentPasswordRequired";
	public static final String ACTION_SHOW_MESSAGE_CENTER = "showMessageCenter";
	public static final String ACTION_LAUNCH_SHORTCUT = "launchAppShortcut";
	public static final String AUTH_TYPE_ID = "AuthTypeId";
	
	@Inject
	private DeviceCatalogData deviceCatalogData;
	
	@Inject
	private LoggingStorageUtils loggingStorageUtils;
	
	@Inject
	private MessengerUtils messengerUtils;
	
	@Inject
	private EnrollmentManager enrollmentManager;
	
	@Inject
	private DeviceRegistrationManager deviceRegistrationManager;
	
	@Inject
	private TenantUpgradeResolver tenantUpgradeResolver;
	
	@Inject
	private ApplicationUpgradeUtils applicationUpgradeUtils;
	
	@Inject
	private ManageConfigManager manageConfigManager;
	
	@Inject
	private EventLogsDaoHelper eventLogsDaoHelper;
	
	@Inject
	private PasswordRecoveryHelper passwordRecoveryHelper;
	
	@Inject
	private WorkScheduler workManagerHelper;
	
	@Inject
	private CatalogueController catalogueController;
	
	@Inject
    private AutoEnrollmentIntentUtils autoEnrollmentIntentUtils;
	
	@Inject
	private DialogHelper dialogHelper;
	
	@Inject
	private MCCallbacksHandler mcCallbacksHandler;
	
	@Inject
	private MultiTenantUtils multiTenantUtils;
	
	@Inject
	private MultiAppsManager multiAppsManager;
	
	@Inject
	private TenantDeletionHelper deleteDeviceHelper;
	
	@Inject
	private ReplicationManager replicationManager;
	
	@Inject
	private MobiControlHelper mobicontrolHelper;
	
	@Inject
	private ForceUpgradeHelper forceUpgradeHelper;
	
	@Inject
    private DeviceIdStore appConfig;
	
	/**
	 * Only set to false here, in handleError; while true, ONLINE_AUTHENTICATION_STARTED leaves the
	 * progress dialog showing.
	 */
	public boolean autoEnrollingInProgress;
	private AndroidProgressDialog activityIndicator;
	/**
	 * Set true when an online authentication, a scan or user-type verification starts, and cleared
	 * by most failure and result messages; onResume reads it to decide whether to hide the user
	 * fragment's spinner.
	 */
	private boolean isAuthenticationInProgress;
	private boolean shouldTryAutoLogin;
	/**
	 * Replaced by a new instance on each showProgressDialog call; dismissProgressDialog acts only
	 * while it is showing.
	 */
	private ProgressDialog mLoginProgressDialog;
	private TextView forgotPassword;
	private TextView pinSetupText;
	private Button debugButton;
	/**
	 * Device id from the launching intent's "deviceId" extra, set to "" when absent so the isEmpty
	 * checks in initializeViews never see null.
	 */
	private String requestingDeviceId;
	/**
	 * One-shot flag: onBackPress sets it and initializeViews clears it after forcing the user
	 * fragment back into the container.
	 */
	private boolean backToUserFragment;
	/**
	 * Set when a scanned value fills the user fragment; VERIFY_USER_TYPE_FAILED then leaves that
	 * fragment's inputs disabled.
	 */
	private boolean enrollUsingScanner;
	
	/**
	 * Fallback enrollment id for initializeViews when auto-enrollment supplies none; starts as ""
	 * so the later isEmpty checks have a value.
	 */
	public String currentUserName = "";
	
	/**
	 * Messenger callbacks may arrive on any thread, so each message is re-posted with
	 * runOnUiThread before fragments, dialogs or window flags are touched.
	 */
	private final MessageSubscriber subscriber = new MessageSubscriber() {
		@Override
		public void onReceiveMessage(final Message2 message) {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Both fragment lookups are done once per message and either may be null, so
					// each case null-checks both before calling into them.
					UserLoginFragment userFragment = getUserFragment();
					UserLoginFragment2 loginFragment = getUserLoginFragment();
					String action = message.getAction();
					// Dispatch on the action string; an action not listed reaches default and is
					// ignored.
					switch (action) {
						case "SHOW_LOGIN_PROGRESS_DIALOG": {
							showProgressDialog();
							break;
						}
						case "HIDE_LOGIN_PROGRESS_DIALOG": {
							dismissProgressDialog();
							break;
						}
						case "AZURE_LOGIN_FAILED":
							setAuthenticationInProgress(false);
							dismissProgressDialog();
							if (userFragment != null) {
								userFragment.hideProgress();
								userFragment.enableInputs();
							}
							// Only retries when the static autoEnrollmentType is "P1"; otherwise
							// this call does nothing.
							reTryEnrollmentInCaseOfFailure();
							break;
						case "SHOW_ACCOUNT_BLOCKED_MSG":
							setAuthenticationInProgress(false);
							// showUserMsg rebuilds the layout and marks the stored device
							// deactivated before the dialog appears; the fragment references below
							// were taken before that rebuild.
							showUserMsg(getString(R.string.account_disabled_content), R.string.account_disabled);
							// in case login fragment is in front
							if (loginFragment != null) {
								loginFragment.clearPassword();
								loginFragment.enableInputs();
								loginFragment.hideProgress();
							}
							// in case user fragment is in front
							if (userFragment != null) {
								userFragment.hideProgress();
								userFragment.enableInputs();
							}

							// Builder fields are nulled explicitly; createWithDevice then attaches
							// the stored device id and the encrypted device name from
							// getDeviceNameForLogs.
							EventLog.EventLogBuilder logBuilder = new EventLog.EventLogBuilder();
							logBuilder.setDeviceId(null);
							logBuilder.setTenantId(null);
							logBuilder.setUserId(null);
							logBuilder.setClassName("LoginActivity");
							logBuilder.setMethodName("onReceiveMessage");
							logBuilder.setDeviceName(null);
							logBuilder.setExtra(null);
							logBuilder.setThreadId(Thread.currentThread().getId());
							logBuilder.setCategory(LogCategory.TENANT);
							eventLogsDaoHelper.saveLog(
                                    EventLog.createWithDevice("el_device_deactivated", appConfig.getStoredDeviceId(), logBuilder, getDeviceNameForLogs()));
							multiAppsManager.setActiveDeviceId(appConfig.getStoredDeviceId());
							break;

						case "AUTHENTICATION_SUCCESSFUL": {
							// The login data travels in the message extra "userLoginData" and
							// drives every store below.
							UserLoginData loginData = (UserLoginData) message.getExtra("userLoginData");
							// Tenant ids are compared with ==, and each tenant whose id matches
							// sets the active device, so with duplicates the last match in the
							// list wins.
							for (DeviceLogin login : multiTenantUtils.getTenantList()) {
								if (login.getTenantId() == loginData.getTenantId()) {
									multiAppsManager.setActiveDeviceId(login.getDeviceId());
								}
							}
							// Writes the per-device preferences first, then the stored device id
							// and tenant id are switched to this login.
							saveUserLoginData(loginData);
							appConfig.resetDeviceId(loginData.getDeviceId());
							appConfig.setTenantId(loginData.getTenantId());
							deviceCatalogData.reset();
							appConfig.enableDeviceIdFlag(loginData.getDeviceId());
							String tenantName = loginData.getTenantName();
							// Falls back to the generic account string when the tenant name is
							// null or empty, e.g. a tenant name "" gives the toast text built with
							// R.string.account.
							String accountName = tenantName == null || tenantName.isEmpty() ? getString(R.string.account) : tenantName;
							String successMessage = String.format(getString(R.string.user_enroll_success_msg),
									appSharedPreferences.getUserName(loginData.getDeviceId()), accountName);
							uiHelper.showToast(successMessage, Toast.LENGTH_SHORT);
							setAuthenticationInProgress(false);
							dismissProgressDialog();
							break;
						}

						case "SHOW_TENANT_ARCHIVED_MSG":
							setAuthenticationInProgress(false);
						// Same cleanup as the blocked-account case, but showTenantArchivedMsg
						// marks the archive under a fixed key instead of deactivating the stored
						// device.
						showTenantArchivedMsg(getString(R.string.tenant_archived_message), R.string.tenant_archived);
							// in case login fragment is in front
							if (loginFragment != null) {
								loginFragment.clearPassword();
								loginFragment.enableInputs();
								loginFragment.hideProgress();
							}
							// in case user fragment is in front
							if (userFragment != null) {
								userFragment.hideProgress();
								userFragment.enableInputs();
							}
							multiAppsManager.setActiveDeviceId(appConfig.getStoredDeviceId());
							break;
						case "SHOW_INVALID_CREDENTIALS_MSG":
							setAuthenticationInProgress(false);
							// in case login fragment is in front
							if (loginFragment != null) {
								loginFragment.clearPassword();
								loginFragment.enableInputs();
								loginFragment.hideProgress();
							}
							// in case user fragment is in front
							if (userFragment != null) {
								userFragment.hideProgress();
								userFragment.enableInputs();
							}
							// showError posts its own UI work, marks the password fragment as
							// failed and shows the generic enroll error toast.
							showError();
							break;
						case "AUTHENTICATION_FAILED_NO_INTERNET":
							setAuthenticationInProgress(false);
							// in case login fragment is in front
							if (loginFragment != null) {
								loginFragment.hideProgress();
								loginFragment.clearPassword();
								loginFragment.enableInputs();
                                // Hides the keyboard through the password fragment's root view so
                                // the no-network toast is not covered.
                                SnapUtils.hideKeyboard(LoginActivity.this, loginFragment.getView().getRootView());
							}
							// in case user fragment is in front
							if (userFragment != null) {
								userFragment.hideProgress();
								userFragment.enableInputs();
							}
							uiHelper.showToastResource(R.string.no_network_message, Toast.LENGTH_SHORT);
							break;
						// Clears the FLAG_NOT_TOUCHABLE that ONLINE_AUTHENTICATION_STARTED set, so
						// the window takes touches again; the in-progress flag is left as it is.
						case "ONLINE_AUTHENTICATION_COMPLETED":
							// in case login fragment is in front
							if (loginFragment != null) {
								loginFragment.hideProgress();
								loginFragment.enableInputs();
							}
							// in case user fragment is in front
							if (userFragment != null) {
								userFragment.hideProgress();
								userFragment.enableInputs();
							}
							
							dismissProgressDialog();
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
							break;
						case "ONLINE_AUTHENTICATION_FAILED":
							setAuthenticationInProgress(false);
							// Both extras are needed to route the failure to handleError; either
							// one missing falls to the generic branch below.
							final ErrorResponse enrollError = (ErrorResponse) message.getExtra("enrollError");
							UserLoginData data =(UserLoginData)message.getExtra("userLoginData");
							// in case login fragment is in front
							if (loginFragment != null) {
								loginFragment.hideProgress();
								loginFragment.enableInputs();
							}
							// in case user fragment is in front
							if (userFragment != null) {
								userFragment.hideProgress();
								userFragment.enableInputs();
							}
							dismissProgressDialog();
							// Without an error payload or login data the screen is rebuilt and
							// only a generic toast is shown. Otherwise the error code decides the
							// outcome in handleError.
							if (enrollError == null || data == null) {
								initializeLayout();
								uiHelper.showToastResource(R.string.error_enroll, Toast.LENGTH_SHORT);
							} else {
								handleError(data.getDeviceId(), enrollError, data.getTenantName(),data);
							}
							break;
						case "ONLINE_AUTHENTICATION_STARTED":
							// Marks authentication as running and, further down, makes the whole
							// window ignore touches until ONLINE_AUTHENTICATION_COMPLETED clears
							// the flag.
							setAuthenticationInProgress(true);
							// in case login fragment is in front
							if (loginFragment != null) {
								loginFragment.showProgress();
							}
							// in case user fragment is in front
							if (userFragment != null) {
								userFragment.showProgress();
							}
							// During auto-enrollment the progress dialog stays up across this
							// phase; otherwise it is dismissed because the fragments show their
							// own progress.
							if(!autoEnrollingInProgress) {
								dismissProgressDialog();
							}
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
							break;
						case "VERIFY_USER_TYPE_STARTED":
							Logger.logDebug("[LoginActivity][onReceiveMessage] user type verification started");
							if (userFragment != null) {
								userFragment.showProgress();
								userFragment.disableInputs();
							}
							break;
						case "VERIFY_USER_TYPE_FAILED":
							Logger.logDebug("[LoginActivity][onReceiveMessage] user type verification failed");
							setAuthenticationInProgress(false);
							if (userFragment != null) {
								// A scanned enrollment id keeps the inputs locked, so only the
								// spinner is hidden.
								if (!isEnrolledViaScanner()) {
									userFragment.enableInputs();
								}
								userFragment.hideProgress();
							}
							break;
						case "MOVE_TO_PASSWORD_SCREEN":
							setAuthenticationInProgress(false);
							final UserLoginData userData=(UserLoginData)message.getExtra("userLoginData");
							 // Replaces the container with UserLoginFragment2 for the given login
							 // data, adding it to the back stack.
							 moveToAuthentication(userData);
							break;
						case "FORGOT_PIN_DIFFERENT_ENROLLMENT_ID":
							setAuthenticationInProgress(false);
							showError();
							break;
						case "VERIFY_USER_TYPE_SUCCESS":
							Logger.logDebug("[LoginActivity][onReceiveMessage] user type verification successful");
							// Marks authentication as running without changing the UI; the
							// fragments keep the state set when verification started.
							setAuthenticationInProgress(true);
							break;
						case "USER_TYPE_NOT_FOUND":
							Logger.logDebug("[LoginActivity][onReceiveMessage] user type not found");
							setAuthenticationInProgress(false);
							if (userFragment != null) {
								userFragment.hideProgress();
								userFragment.enableInputs();
							}
							dismissProgressDialog();
							uiHelper.showToast(getString(R.string.user_not_enrolled_message), Toast.LENGTH_SHORT);
							// After the toast, a "P1" auto-enrollment is retried as "P2", and the
							// not-found result is reported through mcCallbacksHandler.
							reTryEnrollmentInCaseOfFailure();
							sendSnapAgentEnrollmentInvalidIdFailureCallback();
							break;
						case "PIN_SETUP_CANCELLED":
							// Cancelling PIN setup still ends this screen: pinSetupDone opens the
							// catalogue with a sync requested.
							pinSetupDone();
							break;
						case "AZURE_LOGIN_FAILED_MISMATCH_USERNAME":
							setAuthenticationInProgress(false);
							dismissProgressDialog();
							if (userFragment != null) {
								userFragment.hideProgress();
								userFragment.enableInputs();
							}
							dialogHelper.showType2Dialog(LoginActivity.this, R.drawable.ic_login,
									getString(R.string.title_login_email_missmatch), getString(R.string.message_login_email_missmatch),
									getString(R.string.button_ok), 0, null, 0, DialogStyle.DEFAULT);
							break;
						case "ALLREADY_MCMANAGE_ENROLL":
							Logger.logDebug("[LoginActivity][onReceiveMessage] user type found mcmanage, already enroll");
							setAuthenticationInProgress(false);
							if (userFragment != null) {
								userFragment.hideProgress();
								userFragment.enableInputs();
							}
							dismissProgressDialog();
							uiHelper.showToast(getString(R.string.mcmanage_already_enroll), Toast.LENGTH_SHORT);
							// Same recovery as the not-found case but without the failure
							// callback, and the toast text differs.
							reTryEnrollmentInCaseOfFailure();
							break;
						default:
							break;
					}
				}
			});
		}
	};

	/**
	 * Returns the stored device's name encrypted with the app key, or "" when the name is null or
	 * empty or the key has zero length, so the event log never holds the plain name.
	 */
	private String getDeviceNameForLogs(){
		String deviceName = deviceRegistrationManager.getDeviceName(appConfig.getStoredDeviceId());
		byte key[] = CryptoUtils.getEncryptionKey(getApplicationContext());
		if(deviceName != null && !deviceName.isEmpty() && key.length > 0){
			deviceName = CryptoUtils.encrypt(key,deviceName);
		}else{
			deviceName = "";
		}
		return deviceName;
	}
	
	/**
	 * Asks for confirmation through TenantDeletionHelper; its callback then re-points the app at a
	 * remaining tenant or restarts login when none is left.
	 */
	void handleDeleteDeviceUser(final String deviceId){
		deleteDeviceHelper.confirmDeleteTenant(deviceId,LoginActivity.this, new DeleteDeviceCallback() {
			@Override
			public void onComplete() {
				if(appConfig.getStoredDeviceIds().size() > 0){
					List<DeviceLogin> tempLoginsList = multiTenantUtils.getTenantList();
					// Renumbers the remaining tenants by their list position, e.g. three tenants
					// left get indices 0, 1 and 2.
					for (int index=0; index<tempLoginsList.size();index++) {
						DeviceLogin login=tempLoginsList.get(index);
						appSharedPreferences.setTenantIndex(login.getDeviceId(),index);
					}

					List<DeviceLogin> tenants = multiTenantUtils.getTenantList();
					// The first tenant in the list becomes the stored device and tenant; this
					// relies on the list being non-empty whenever stored device ids remain.
					String firstDeviceId = tenants.get(0).getDeviceId();
					appConfig.resetDeviceId(firstDeviceId);
					appConfig.setTenantId(tenants.get(0).getTenantId());
					
					if(LoginActivity.this!=null &&!LoginActivity.this.isFinishing()) {
						Map<String, Object> payLoad = new ConcurrentHashMap<>();
						payLoad.put("deletedDeviceId",deviceId);
						// Tells other subscribers which device id was removed before every
						// activity in the task is finished and the catalogue is reopened with the
						// delete action.
						messengerUtils.sendMessage("DELETE_DEVICE_CONTAINER", payLoad);
						finishAffinity();
						Intent intent1 = new Intent(LoginActivity.this, CatalogueActivity.class);
						intent1.putExtra("action", "ACTION_LOGIN_ACTIVITY_DELETE_DEVICE");
						startActivity(intent1);
					}
				}else{
					// restart the login screen if the last remaining device was deleted
					if(LoginActivity.this!=null &&!LoginActivity.this.isFinishing()){
						// No tenant remains, so the task is cleared and a fresh LoginActivity is
						// started.
						finishAffinity();
						Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}
	/**
	 * Starts tenant deletion directly through startTenantDeletion; on completion it renumbers the
	 * remaining tenants and makes the first one current, without leaving this screen.
	 */
	void handleDeleteDeviceUser1(final String deviceId){
		deleteDeviceHelper.startTenantDeletion(deviceId,LoginActivity.this, new DeleteDeviceCallback() {
			@Override
			public void onComplete() {
				if(appConfig.getStoredDeviceIds().size() > 0){
					List<DeviceLogin> tempLoginsList = multiTenantUtils.getTenantList();
					for (int index=0; index<tempLoginsList.size();index++) {
						DeviceLogin login=tempLoginsList.get(index);
						appSharedPreferences.setTenantIndex(login.getDeviceId(),index);
					}

					List<DeviceLogin> tenants = multiTenantUtils.getTenantList();
					String deviceId = tenants.get(0).getDeviceId();
					appConfig.resetDeviceId(deviceId);
					appConfig.setTenantId(tenants.get(0).getTenantId());
					
					if(LoginActivity.this!=null &&!LoginActivity.this.isFinishing()) {
					}
				}else{
					if(LoginActivity.this!=null &&!LoginActivity.this.isFinishing()){
					}
				}
			}
		});
	}

	/**
	 * Entry point for a login request from the fragments: it requires a non-empty username and
	 * either opens the force-update dialog or hands the data to EnrollmentManager.startEnrollment.
	 */
	private void doLogin(final UserLoginData userLoginData) {
		Logger.logWithName("[LoginActivity][doLogin] enrollment started.. :: ", userLoginData.getUsername());
		// Stops listening for managed-configuration changes so a config-driven auto-enrollment
		// cannot start while this login is running.
		manageConfigManager.unregisterBroadcast();
		final String username = userLoginData.getUsername();
		final String password = userLoginData.getPassword();

		// A null or empty username returns without any visible change, leaving the inputs enabled.
		if (username != null && username.length() != 0) {
			if(getSupportFragmentManager().findFragmentByTag(TAG_USER_LOGIN) != null){
				((UserLoginFragment2)getSupportFragmentManager().findFragmentByTag(TAG_USER_LOGIN)).disableInputs();
			}

			Logger.logWithName(String.format("Trying to enroll; Username=%s; DeviceFamily=%s; OSVersion=%s", username, "ANDROID", SnapUtils.getOsVersion()), "Enrollment");
			
			// The force-update check for the stored device comes before enrollment; when it is
			// required, the dialog is shown instead and nothing is sent.
			if (isForceUpdateRequired()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showForceUpdateDialog(userLoginData.getDeviceId());
					}
				});
			} else {
				userLoginData.setUsername(username);
				userLoginData.setPassword(password);
				enrollmentManager.startEnrollment(userLoginData);
			}
		}
	}

	/**
	 * Rebuilds the layout first so the upgrade dialog sits over a fresh login screen, then lets
	 * ForceUpgradeHelper decide whether to show it for that device.
	 */
	private void showForceUpdateDialog(String deviceId) {
		initializeLayout();
		forceUpgradeHelper.showUpgradeDialogIfNeeded(LoginActivity.this,deviceId);
	}

	private boolean isForceUpdateRequired() {
		return globalSettingsManager.isForceUpdateRequired(appConfig.getStoredDeviceId());
	}

	/**
	 * Binds the hidden debug controls: the report button queues a debug report only when a network
	 * is available, and the event-log button opens EventLogsActivity.
	 */
	private void initializeDebugView() {
		this.debugButton = (Button) this.findViewById(R.id.debugButton);
		this.debugButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (globalSettingsManager.isNetworkAvailable()) {
					workManagerHelper.enqueueDebugReport(LoginActivity.this.getApplicationContext());
					uiHelper.showToast(getString(R.string.text_report_sending), Toast.LENGTH_SHORT);
				} else {
					uiHelper.showToast(getString(R.string.no_network_message), Toast.LENGTH_SHORT);
				}
			}
		});
		View viewEventLogsBtn = findViewById(R.id.viewEventLogsButton);
		viewEventLogsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unregisters the configuration receiver before leaving, as the other navigation
				// paths do.
				manageConfigManager.unregisterBroadcast();
				Intent eventLogsActivity = new Intent(LoginActivity.this, EventLogsActivity.class);
				startActivity(eventLogsActivity);
			}
		});
	}

	/**
	 * Removes the container's child views directly; initializeViews and moveToAuthentication then
	 * commit a replacing fragment.
	 */
	private void clearFragments() {
		FrameLayout layoutParent = (FrameLayout) this.findViewById(R.id.displayFragment);
		layoutParent.removeAllViews();
	}

	/**
	 * Safe to call when no dialog exists or it is already hidden, which is why many message cases
	 * call it unconditionally.
	 */
	public void dismissProgressDialog() {
		if (mLoginProgressDialog != null && mLoginProgressDialog.isShowing()) {
			mLoginProgressDialog.dismiss();
		}
	}

	public void hideForgotPassword() {
		if (forgotPassword != null) {
			forgotPassword.setVisibility(View.GONE);
		}
	}

	/**
	 * setContentView replaces the whole view tree, so every view reference is looked up again
	 * here; pinSetupText and forgotPassword must be bound before initializeViews uses them.
	 */
	public void initializeLayout() {
		this.setContentView(R.layout.login_activity_root_toggled);
		handleActionBar();
		initializeDebugView();
		this.pinSetupText = (TextView) findViewById(R.id.pin_setup_text);
		initializeForgotPasswordUI();
		initializeViews();
		initializeEventLogsHotKeys();
	}

    @SuppressLint("ClickableViewAccessibility")
    private void initializeEventLogsHotKeys() {
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.login_layout_root);
		// Set up touch listener for handling multi touch events
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getActionMasked();

				long touchDuration = event.getEventTime() - event.getDownTime();

				if (event.getPointerCount() == 2 && touchDuration >= 3000L) {
					SnapUtils.hideKeyboard(LoginActivity.this, LoginActivity.this.getCurrentFocus());
					debugButton.setVisibility(View.VISIBLE);
				}

				// Returning true consumes every touch on the root layout, not only the two-finger
				// gesture.
				return true;
			}
		});
	}

	/**
	 * The forgot-password link unregisters the configuration receiver before starting recovery,
	 * like the other navigation paths.
	 */
	private void initializeForgotPasswordUI() {
		forgotPassword = (TextView) this.findViewById(R.id.forgot_password);
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manageConfigManager.unregisterBroadcast();
				initiateForgotPasswordFlow();
			}
		});
	}

	/**
	 * Reads the username and deployment id from the UserLoginFragment2 when it is present and
	 * sends empty strings when it is not; the callback only hides the keyboard.
	 */
	private void initiateForgotPasswordFlow() {
		// Get current user name and start forgot password flow
		String userName = "";
		if (getSupportFragmentManager().findFragmentByTag(TAG_USER_LOGIN) != null) {
			userName = ((UserLoginFragment2) getSupportFragmentManager().findFragmentByTag(TAG_USER_LOGIN)).getUserName();
		}
		String deploymentId = "";
		if(getUserLoginFragment() != null){
			deploymentId =getUserLoginFragment().getLoginData().getDeploymentId();
		}
		passwordRecoveryHelper.startRecovery(this, userName, new PasswordRecoveryCallback() {
			@Override
			public void onComplete() {
				SnapUtils.hideKeyboard(LoginActivity.this, LoginActivity.this.getCurrentFocus());
			}
		}, deploymentId);
	}

	/**
	 * Marks the current device as deactivated and shows a warning dialog.
	 *
	 * @param errorMessage message shown in the dialog
	 * @param title string resource of the dialog title
	 */
	public void showUserMsg(String errorMessage, int title) {
		initializeLayout();
		deviceRegistrationManager.markDeviceDeactivated(true, appConfig.getStoredDeviceId());
		// The listener reads the stored device id when OK is pressed, not when the dialog opens,
		// and clears its device flag.
		View.OnClickListener okClickListener = view -> globalSettingsManager.setDeviceFlag(appConfig.getStoredDeviceId(), false);
		dialogHelper.showType2Dialog(this, R.drawable.ic_warning, getString(title), errorMessage, getString(R.string.button_ok),
				0, okClickListener, 0, DialogStyle.DEFAULT);
	}
	
	/**
	 * Marks the current device as deactivated and shows a dialog with formatted text.
	 *
	 * @param errorMessage formatted message shown in the dialog
	 * @param title string resource of the dialog title
	 */
	public void showUserMsgSpannable(Spanned errorMessage, int title) {
		initializeLayout();
		deviceRegistrationManager.markDeviceDeactivated(true, appConfig.getStoredDeviceId());
		View.OnClickListener okClickListener = view -> globalSettingsManager.setDeviceFlag(appConfig.getStoredDeviceId(), false);
		dialogHelper.showType2SpannedDialog(this, R.drawable.ic_unenrolled, getString(title), errorMessage, getString(R.string.button_ok),
				0, okClickListener, 0);
	}

	public void showTenantArchivedMsg(String errorMessage, int title) {
		initializeLayout();
		// Archiving is recorded under the fixed key "EMPTY_DEVICE_ID" rather than the stored
		// device id; OK clears the archive mark and the device flag under that same key.
		deviceRegistrationManager.markDeviceArchived(true, "EMPTY_DEVICE_ID");
		View.OnClickListener okClickListener = view -> {
            deviceRegistrationManager.markDeviceArchived(false, "EMPTY_DEVICE_ID");
            globalSettingsManager.setDeviceFlag("EMPTY_DEVICE_ID", false);
        };
		dialogHelper.showType2DialogStyled(this, R.drawable.ic_warning, getString(title), errorMessage, getString(R.string.button_ok),
				0, okClickListener, 0, DialogStyle.DEFAULT);
	}

	/**
	 * Builds one UserLoginData for both fragments, chooses which fragment and tag to commit, and
	 * may skip the screen entirely by calling moveToNext.
	 */
	private void initializeViews() {
		UserLoginData loginData = new UserLoginData();
		loginData.setDeviceId(requestingDeviceId);
		// A deployment id is looked up only for a non-empty requesting device id; the
		// auto-enrollment branch below overwrites it with the intent's value.
		if(requestingDeviceId !=null && !requestingDeviceId.isEmpty()) {
			loginData.setDeploymentId(appSharedPreferences.getDeploymentIdFor(requestingDeviceId));
		}
		loginData.setLoginRequestType(EnrollmentType.ENROLLMENT);
		BaseFragment loginFragment = UserLoginFragment2.newInstance(loginData, this);
		BaseFragment userFragment = UserLoginFragment.newInstance(loginData);
		forgotPassword.setVisibility(View.VISIBLE);

		int userAuthType = UserAuthType.USER_NOT_ENROLLED.toInt();
		String enrollmentId;
		// With auto-enrollment enabled, the prefilled enrollment id, auto-enrollment type and
		// deployment id come from intent extras, which startAutoEnrollmentOnConfigChange and
		// reTryEnrollmentInCaseOfFailure write before calling here.
		if(globalSettingsManager.isAutoEnrollmentEnabled()) {
			enrollmentId = getIntent().getStringExtra("INTENT_EXTRA_PREFILLED_ENROLLMENT_ID");
			autoEnrollmentType = getIntent().getStringExtra("INTENT_EXTRA_AUTO_ENROLLMENT_TYPE");
			userAuthType = UserAuthType.USER_NOT_ENROLLED.toInt();
			loginData.setDeploymentId(getIntent().getStringExtra("INTENT_EXTRA_PREFILLED_DEPLOYMENT_ID"));
		} else {
			enrollmentId = null;
		}
		//hide the pin setup text
		pinSetupText.setVisibility(View.INVISIBLE);
		// A missing prefilled id falls back to currentUserName, so enrollmentId holds a value for
		// the isEmpty checks below.
		if (enrollmentId == null) {
			enrollmentId = currentUserName;
		}

		loginData.setUsername(enrollmentId);
		String tag = TAG_USER_LOGIN;
		// The auth type picks the fragment: a normal-enrolled user with an id keeps
		// UserLoginFragment2, while other types switch to UserLoginFragment unless the
		// registration checks below keep the password screen.
		if (!enrollmentId.isEmpty() && userAuthType == UserAuthType.USER_NORMAL_ENROLLED.toInt()) {
			forgotPassword.setVisibility(View.VISIBLE);
		} else if (userAuthType == UserAuthType.USER_AZURE_AD_ENROLLED.toInt()) {
			loginFragment = userFragment;
			tag = TAG_USER;
			forgotPassword.setVisibility(View.GONE);
		} else if (!enrollmentId.isEmpty() && userAuthType == UserAuthType.USER_ENROLLMENT_ID_ENROLLED.toInt()) {

			// Without a registration object, a device still reported as registered stays on the
			// password fragment; an unregistered one goes to the user fragment.
			if(deviceRegistrationManager.getRegistration(appConfig.getStoredDeviceId()) == null) {
				if (deviceRegistrationManager.isRegistered(appConfig.getStoredDeviceId())) {
					forgotPassword.setVisibility(View.GONE);
				} else {
					loginFragment = userFragment;
					tag = TAG_USER;
					forgotPassword.setVisibility(View.GONE);
				}
			}else{
				// With PIN disabled, the catalogue opens at once without a sync, but only for an
				// unmanaged device, a launch intent with no extras and no pending force update.
				if(globalSettingsManager.getPinSettings(appConfig.getStoredDeviceId())!= null){
					if((globalSettingsManager.getPinSettings(appConfig.getStoredDeviceId())).isPinEnabled()){
						//Dont Launch the catalogue activity,let the user Authenticate
					}else{
						if(!(globalSettingsManager.isDeviceManaged(appConfig.getStoredDeviceId())) && this.getIntent().getExtras() == null && !(globalSettingsManager.isForceUpdateRequired(appConfig.getStoredDeviceId()))) {
							moveToNext(false);
						}
					}
				}
				loginFragment = userFragment;
				tag = TAG_USER;
			}
		} else {
			loginFragment = userFragment;
			tag = TAG_USER;
		}
		BaseFragment fragment = loginFragment;
		
		// After a back press the user fragment is forced regardless of the choice above, and the
		// flag is reset so the next rebuild chooses normally.
		if (backToUserFragment) {
			tag = TAG_USER;
			fragment = userFragment;
			backToUserFragment = false;
		}
		clearFragments();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace with the chosen tag is what lets getUserFragment and getUserLoginFragment find
		// the fragment later.
		fragmentTransaction.replace(R.id.displayFragment, fragment, tag);
		fragmentTransaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity result stops the configuration receiver first.
		manageConfigManager.unregisterBroadcast();
		switch (requestCode) {
		case BARCODE_SCAN_REQUEST_CODE: // code for zxing result
			if (resultCode == Activity.RESULT_OK) {
				// The scanned text is applied only when the user fragment is present and visible;
				// it also sets enrollUsingScanner, which locks inputs on a later verification
				// failure.
				String scanResult = data.getStringExtra("SCAN_RESULT");
				UserLoginFragment loginFragment = (UserLoginFragment) getSupportFragmentManager().findFragmentByTag(TAG_USER);
				if (loginFragment != null && loginFragment.isVisible()) {
					enrollUsingScanner = true;
					loginFragment.setUserName(scanResult);
				}
			}
			break;
		case 0:
			// Result code 1 finishes PIN setup by opening the catalogue with a sync; RESULT_OK
			// only closes this screen.
			if (resultCode == 1) {
				pinSetupDone();
			} else if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		// 133 and 134 are the request codes used by startUpgrade and startTenantUpgrade; both end
		// in onUpgradeComplete.
		case 133: {
			onUpgradeComplete(data);
			break;
		}
		case 134: {
			onUpgradeComplete(data);
			break;
		}
		default:
			Logger.logDebug("[LoginActivity][onActivityResult] unknown requestCode:" + requestCode + " resultCode:" + resultCode);
			break;
		}
	}

	/**
	 * With at least one stored device, marks the catalogue shown, opens it and finishes;
	 * forwardOtherActions still runs afterwards in both cases.
	 */
	private void onUpgradeComplete(Intent data) {
		if(appConfig.getStoredDeviceIds().size() > 0) {
			appSharedPreferences.setCatalogueShown(appConfig.getStoredDeviceId(), true);
			Intent intent1 = new Intent(LoginActivity.this, CatalogueActivity.class);
			intent1.putExtra("action", "ACTION_LOGIN_ACTIVITY");
			startActivity(intent1);
			finish();
		}
			forwardOtherActions(data);
	}

	/**
	 * A stored "deleteDeviceUser" preference takes precedence and starts the confirm-delete flow
	 * for the intent's "deviceId" extra; otherwise a pending force update shows its dialog.
	 */
	private void forwardOtherActions(Intent data) {
		SharedPreferences preferences = PreferenceUtils.getDefaultPreferences(this);
		Boolean deleteDeviceUserVal=PreferenceUtils.getBoolean(preferences, "deleteDeviceUser",false);
		if(deleteDeviceUserVal){
			Logger.logWithName("[LoginActivity][forwardOtherActions]","deleteDeviceUser");
			String deviceId = data.getStringExtra("deviceId");
			handleDeleteDeviceUser(deviceId);
		//check if force upgrade is required for pending upgrades.
		}else if (isForceUpdateRequired()) {
			showForceUpdateDialog(appConfig.getStoredDeviceId());
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Members must be injected right after super.onCreate, since every later step uses an
		// injected field.
		Injector injector = ServiceLocator.getInstance().getInjector();
		injector.injectMembers(this);

		Logger.logDebugLong("[LoginActivity][onCreate] LoginActivity is launched, uri received:<< " + this.getIntent().getData() + " >>");

		Logger.logDebugLong("[LoginActivity][onCreate] Mobicontrol username received:<< " + mobicontrolHelper.getUsername() + " >>");
		
		requestingDeviceId = getIntent().getStringExtra("deviceId");
		if (requestingDeviceId == null) {
			requestingDeviceId = "";
		}
		// The layout is built before the subscriber is registered, so messages always find the
		// views in place.
		setShouldTryAutoLogin(true);
		initializeLayout();
		
		messengerUtils.registerSubscriber(subscriber);
		enrollmentManager.registerView(this);
		// Drops any previous shared progress-dialog instance, then binds a new one to this
		// activity.
		AndroidProgressDialog.resetInstance();
		activityIndicator = AndroidProgressDialog.getInstance(this);
		
		// Agent upgrade and tenant upgrade are checked separately, so both activities can be
		// started from one launch, each with the launch intent's extras.
		if (applicationUpgradeUtils.shouldUpgrade()) {
			startUpgrade(getIntent());
		} 
		
		TenantUpgradeDetail tenantUpgradeDetail = tenantUpgradeResolver.resolveTenantUpgrade(getIntent());
		if (tenantUpgradeDetail != null && tenantUpgradeDetail.requiresUpgrade()) {
			startTenantUpgrade(getIntent());
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A grant for CAMERA_PERMISSION_CODE starts the scan; otherwise, when no rationale should
		// be shown or the permissions array is empty, a dialog points the user to settings.
		if ((grantResults.length > 0) && ((grantResults[0]) == PackageManager.PERMISSION_GRANTED)
				&& requestCode == CAMERA_PERMISSION_CODE) {
			scan();
		} else if (!(permissions.length > 0 ? shouldShowRequestPermissionRationale(permissions[0])
				: false)) {
			dialogHelper.showType2Dialog(this, R.drawable.ic_error, getString(R.string.permission_deny_title),
					getString(R.string.barcode_goto_setting_and_enable_permission), getString(R.string.button_ok), 0,
					null, 0, DialogStyle.DEFAULT);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the extras of the new intent are handled here; getIntent keeps returning the launch
		// intent, which initializeViews reads.
		forwardOtherActions(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the subscriber and the configuration receiver before the base teardown, so
		// no message or config change reaches a destroyed activity.
		messengerUtils.unregisterSubscriber(subscriber);
		manageConfigManager.unregisterBroadcast();
	    super.onDestroy();
	}

	@Override
	public void onBackPress() {
		// While UserLoginFragment2 is visible, back rebuilds the layout with the user fragment via
		// backToUserFragment; otherwise the base back handling runs.
		if(appConfig.getStoredTenantId() < 0 && (getSupportFragmentManager().findFragmentByTag(TAG_USER_LOGIN) != null)
				&& (getSupportFragmentManager().findFragmentByTag(TAG_USER_LOGIN).isVisible())){
			backToUserFragment = true;
			clearFragments();
			initializeLayout();
		}else if((getSupportFragmentManager().findFragmentByTag(TAG_USER_LOGIN) != null)
				&& (getSupportFragmentManager().findFragmentByTag(TAG_USER_LOGIN).isVisible())){
			backToUserFragment = true;
			clearFragments();
			initializeLayout();
		}else{
			super.onBackPress();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceivers in onResume; unregistering the receiver removes it for both
		// intent filters.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceivedTenantArchived);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A spinner left from an interrupted attempt is hidden only when no authentication is
		// running.
		if(!isAuthenticationInProgress()) {
			UserLoginFragment userFragment = getUserFragment();
			if (userFragment != null) {
				userFragment.hideProgress();
			}
		}
		dismissProgressDialog();
		//Register Receivers
		registerReceivers();

		String enrollmentId=manageConfigManager.getEnrollmentId();

		// The configuration listener is registered only when no managed enrollment id exists yet
		// and no auto-login tenant is pending.
		if((enrollmentId == null || enrollmentId.trim().isEmpty()) && !autoEnrollmentIntentUtils.hasAutoLoginTenant()){
			Logger.logDebugLong("[LoginActivity][onCreate] enrollmentId is empty registering observer..");
			registerBroadcastForConfig();
		}
	}

	/**
	 * Handles both archive broadcasts the same way: clears the in-progress flag, shows the
	 * archived dialog and re-enables whichever fragment is present.
	 */
	private BroadcastReceiver mMessageReceivedTenantArchived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			// Any non-null action is accepted, since the receiver is registered only for the two
			// archive filters.
			if (intent.getAction() != null) {
				setAuthenticationInProgress(false);
				showTenantArchivedMsg(getString(R.string.tenant_archived_message), R.string.tenant_archived);
				// in case login fragment is in front
				UserLoginFragment userFragment = getUserFragment();
				UserLoginFragment2 loginFragment = getUserLoginFragment();
				if (loginFragment != null) {
					loginFragment.clearPassword();
					loginFragment.hideProgress();
					loginFragment.enableInputs();
				}
				// in case user fragment is in front
				if (userFragment != null) {
					userFragment.hideProgress();
					userFragment.enableInputs();
				}
			}
		}
	};

	public boolean isAuthenticationInProgress() {
		return isAuthenticationInProgress;
	}

	public boolean isShouldTryAutoLogin() {
		return shouldTryAutoLogin;
	}

	@Override
	public boolean isEnrolledViaScanner() {
		return enrollUsingScanner;
	}

	/**
	 * Shows UserLoginFragment2 for the verified user on the back stack and hides forgot-password
	 * for enrollment-id users, since the username and deployment id it reads come from that
	 * fragment.
	 */
	private void moveToAuthentication(UserLoginData userData) {
		clearFragments();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		UserLoginFragment2 resultFragment = UserLoginFragment2.newInstance(userData, this);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(R.id.displayFragment, resultFragment, TAG_USER_LOGIN);

		fragmentTransaction.commit();
		if(UserAuthType.USER_ENROLLMENT_ID_ENROLLED == userData.getUserAuthType()){
			forgotPassword.setVisibility(View.GONE);
		}else{
			forgotPassword.setVisibility(View.VISIBLE);
		}
		dismissProgressDialog();
	}

	/**
	 * moveToNext requests a catalogue sync, then this screen is closed.
	 */
	private void pinSetupDone() {
		moveToNext(true);
		finish();
	}

	/**
	 * Prepares the stored device for its catalogue and starts CatalogueActivity in a cleared new
	 * task, without a transition animation.
	 */
	private void moveToCatalogue(boolean isCatalogueSyncRequired) {
		Logger.logWithName("App catalogue refresh due to app launch", "AppCatalogueLaunchRefresh");
		PreferenceUtils.putBoolean(PreferenceUtils.getAppPreferences(this), "KEY_SHOULD_SHOW_ACTIVE_TENANT", true);

		// If tenant index does not exists, set tenant index as last
		if(appSharedPreferences.getTenantIndex(appConfig.getStoredDeviceId()) == -1){
			appSharedPreferences.setTenantIndex(appConfig.getStoredDeviceId(), appConfig.getStoredDeviceIds().size()-1);
			deviceCatalogData.setShowDialogFlag(appConfig.getStoredDeviceId(), true);
			deviceCatalogData.setDialogDismissedFlag(appConfig.getStoredDeviceId(), false);
		}
		// Auto-login is switched off once the catalogue is reached, so a later launch does not
		// enroll again.
		globalSettingsManager.setShouldAutoLogin(false);
		appSharedPreferences.setCatalogueShown(appConfig.getStoredDeviceId(), true);
		// The tenant's page starts with its startup app (DeviceAppStartupFragment), which asks the server for it.
		appSharedPreferences.updateStartupStatus(appConfig.getStoredDeviceId(), true);
		Intent intent = new Intent(this, CatalogueActivity.class);
		intent.putExtra("action", "ACTION_LOGIN_ACTIVITY");
		intent.putExtra("KEY_IS_CATALOGUE_SYNC_REQUIRED", isCatalogueSyncRequired);
		intent.putExtra("INTENT_EXTRA_AUTO_ENROLLMENT_TYPE", autoEnrollmentType);
		// NEW_TASK with CLEAR_TASK removes every activity in the current task, including this one,
		// before the catalogue starts.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(0,0);
		finish();
	}
	
	private void moveToNext(boolean isCatalogueSyncRequired) {
		// Clears the pending-sync flag for the stored device before the intent carries the
		// caller's sync request.
		globalSettingsManager.setCatalogueSyncPending(false, appConfig.getStoredDeviceId());
		moveToCatalogue(isCatalogueSyncRequired);
	}

	/**
	 * Stores the force update flag together with the current version code.
	 *
	 * @param value 1 if a force update is required, 0 otherwise
	 */
	private void setForceUpdateFlag(int value) {
		SharedPreferences appSharedPrefs = null;
		try {
			appSharedPrefs = PreferenceUtils.getAppPreferences(this);
			PreferenceUtils.putInt(appSharedPrefs, "forceUpdate", value);
			PreferenceUtils.putInt(appSharedPrefs, "currentVersionCode", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (Exception e) {
            Logger.logError("[LoginActivity][setForceUpdateFlag] Exception occurred:" + e);
		}
	}
	
	/**
	 * The listener is set before registerBroadcast so the first configuration change is already
	 * delivered to startAutoEnrollmentOnConfigChange.
	 */
	private void registerBroadcastForConfig() {
		manageConfigManager.setEnrollmentIdListener(new EnrollmentIdListener() {
			@Override
			public void onEnrollmentIdChanged(String enrollmentIdValue) {
				Logger.logDebugLong("[LoginActivity][setEnrollmentIdListener] Observer enrollmentId: " + enrollmentIdValue);
				startAutoEnrollmentOnConfigChange(enrollmentIdValue);
			}
		});
		manageConfigManager.registerBroadcast();
	}
	
	/**
	 * Starts a "P1" auto-enrollment for an id from a configuration change, unless a tenant with
	 * that username already exists.
	 */
	private void startAutoEnrollmentOnConfigChange(String autoEnrollmentId) {
		boolean userExists = multiTenantUtils.isUserNameExisting(autoEnrollmentId);
		if(userExists) {
			return;
		}
		globalSettingsManager.setShouldAutoLogin(true);
		setShouldTryAutoLogin(true);
		globalSettingsManager.setAutoEnrollmentPrefilled(true); // initializeViews reads the prefilled id only then
		// The id and type are written into this activity's own intent because initializeViews
		// reads them from there.
		getIntent().putExtra("INTENT_EXTRA_PREFILLED_ENROLLMENT_ID", autoEnrollmentId);
		getIntent().putExtra("INTENT_EXTRA_AUTO_ENROLLMENT_TYPE", "P1");
		initializeViews();
		// Runs the pending replace at once so getUserFragment finds the new fragment; its onResume
		// is then called by hand to start the prefilled flow.
		getSupportFragmentManager().executePendingTransactions();
		getUserFragment().onResume();
	}

	/**
	 * Any dialog already open is dismissed first, so only one progress dialog exists at a time.
	 */
	public void showProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				LoginActivity.this.mLoginProgressDialog = new ProgressDialog(LoginActivity.this);
				LoginActivity.this.mLoginProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LoginActivity.this.mLoginProgressDialog.setMessage(getString(R.string.text_login_in_progress));
				LoginActivity.this.mLoginProgressDialog.show();
			}
		});
	}

	/**
	 * Marks the password fragment as failed, hides the spinners and keyboard, and shows the
	 * generic enroll error toast on the UI thread.
	 */
	private void showError() {
		Logger.logWithName("Login failure", "LoginFailure");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getSupportFragmentManager().findFragmentByTag(TAG_USER_LOGIN) != null) {
					UserLoginFragment2 loginFragment = (UserLoginFragment2) getSupportFragmentManager().findFragmentByTag(TAG_USER_LOGIN);
					loginFragment.markLoginFailed();
					loginFragment.hideProgress();
					if (loginFragment.getView() != null) {
						SnapUtils.hideKeyboard(LoginActivity.this, loginFragment.getView().getRootView());
					}
				}
				UserLoginFragment userFragment = getUserFragment();
				if (userFragment != null) {
					userFragment.hideProgress();
				}

				uiHelper.showToast(LoginActivity.this.getResources().getString(R.string.error_enroll), Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Maps a server error code to the screen outcome; codes not listed only dismiss the dialog,
	 * stop auto-enrolling and reset the force-update flag.
	 */
	private void handleError(final String deviceId, final ErrorResponse enrollError, final String tenantName, final UserLoginData userLoginData) {
		dismissProgressDialog();
		autoEnrollingInProgress=false;
		final int errorCode = enrollError.getCode();
		// The force-update flag is reset first; the 103, 484 and 485 branch sets it back to 1.
		setForceUpdateFlag(0);

		// One builder is shared by every branch; each branch sets its own level, and some set a
		// category, before saving.
		final EventLog.EventLogBuilder logBuilder = new EventLog.EventLogBuilder();
		logBuilder.setDeviceId(null);
		logBuilder.setTenantId(null);
		logBuilder.setUserId(null);
		logBuilder.setClassName("LoginActivity");
		logBuilder.setMethodName("handleError");
		logBuilder.setDeviceName(null);
		logBuilder.setExtra(null);
		logBuilder.setThreadId(Thread.currentThread().getId());
		logBuilder.setCategory(LogCategory.AGENT);

		logBuilder.setMessage("enrollmentId :"+userLoginData.getUsername() + " ;deploymentId :" + userLoginData.getDeploymentId()+ " ;userAuthType :"+userLoginData.getUserAuthType()
			                   +" ;passwordRequired :"+userLoginData.isEnrollmentPasswordRequired()
		);

		// Code 1481 deletes the tenant without the confirmation used for 481 and returns before
		// the switch.
		if (errorCode == 1481) {
			handleDeleteDeviceUser1(deviceId);
			return;
		}
		switch (errorCode) {
			case 101:
			case 102: {
				showError();
				break;
			}
			case 104:
			case 106: {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Rebuilds the layout before the limit dialog; showUserMsg then rebuilds
						// it again and marks the stored device deactivated.
						initializeLayout();
						showUserMsg(LoginActivity.this.getString(R.string.enroll_reached_limit_message), R.string.enroll_reached_limit_title);
						logBuilder.setLevel(LogLevel.ERROR);
						eventLogsDaoHelper.saveLog(EventLog.create("el_device_enrollment_reached", "UNKNOWN", logBuilder));
					}
				});
				break;
			}
			case 482: {
				runOnUiThread(new Runnable() {
					@SuppressLint("StringFormatInvalid")
					@Override
					public void run() {
						// Device and tenant names are HTML-escaped before being inserted, the
						// tenant name in bold; String.valueOf turns a null name into "null".
						Spanned htmlSpannable = HtmlCompat.fromHtml(getString(R.string.wrong_user_content,
								TextUtils.htmlEncode(String.valueOf(userLoginData.getDeviceName())),
								"<b>"+ TextUtils.htmlEncode(String.valueOf(tenantName))+"</b>"), HtmlCompat.FROM_HTML_MODE_LEGACY);
						showUserMsgSpannable(htmlSpannable, R.string.title_wrong_user);
						logBuilder.setLevel(LogLevel.ERROR);
						eventLogsDaoHelper.saveLog(EventLog.create("el_device_already_exist", "UNKNOWN", logBuilder,enrollError.getErrorData()));
					}
				});
				break;
			}
			case 480: {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showUserMsg(LoginActivity.this.getString(R.string.account_disabled_content), R.string.account_disabled);
						logBuilder.setLevel(LogLevel.INFO);
						EventLog eventLog = null;
						// A known device id logs under the TENANT category with that id; a null or
						// empty one logs under AGENT with "UNKNOWN".
						if (deviceId != null && !deviceId.isEmpty()) {
							logBuilder.setCategory(LogCategory.TENANT);
							eventLog = EventLog.createWithDevice("el_device_deactivated", deviceId, logBuilder, getDeviceNameForLogs());
						} else {
							logBuilder.setCategory(LogCategory.AGENT);
							eventLog = EventLog.createWithDevice("el_device_deactivated", "UNKNOWN", logBuilder, getDeviceNameForLogs());
						}
						eventLogsDaoHelper.saveLog(eventLog);
						multiAppsManager.setActiveDeviceId(deviceId);
					}
				});
				break;
			}
			case 105: {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showUserMsg(LoginActivity.this.getString(R.string.enroll_internal_error_message), R.string.enroll_internal_error_title);
						logBuilder.setLevel(LogLevel.ERROR);
						eventLogsDaoHelper.saveLog(EventLog.create("el_server_down", "UNKNOWN", logBuilder));
					}
				});
				break;
			}
			case 103:
			case 484:
			case 485: {
				// Both the preference flag with the version code and the global setting with this
				// error code are stored before the dialog opens.
				setForceUpdateFlag(1);
				globalSettingsManager.setForceUpdate(true);
				globalSettingsManager.setForceUpdateErrorCode(errorCode);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showForceUpdateDialog(deviceId);
					}
				});
				break;
			}
			case 491: {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showTenantArchivedMsg(LoginActivity.this.getString(R.string.tenant_archived_message), R.string.tenant_archived);
						multiAppsManager.setActiveDeviceId(deviceId);
					}
				});
				break;
			}
			case 489:{
				// Rebuilds the layout, then shows the deactivated enrollment-id text as HTML with
				// the wrong-user title and no OK action.
				runOnUiThread(() -> {
					initializeLayout();
					Spanned htmlSpannable = HtmlCompat.fromHtml(getString(R.string.mc_tenant_enrollment_id_deactivated), HtmlCompat.FROM_HTML_MODE_LEGACY);
					dialogHelper.showType2SpannedDialog(this, R.drawable.ic_unenrolled, getString(R.string.title_wrong_user), htmlSpannable,
							getString(R.string.button_ok), 0, null, 0);
				});
				break;
			}
			case 481: {
				Logger.logWithName("LoginActivity handleError", "deleteDeviceUser");
				// Unlike 1481, this path asks for confirmation before deleting the tenant.
				handleDeleteDeviceUser(deviceId);
				break;
			}
		}
	}
	/**
	 * For a "P1" auto-enrollment whose id is not yet a tenant, the same id is retried as "P2"
	 * through the intent extras and a rebuilt fragment; any other type does nothing.
	 */
	private void reTryEnrollmentInCaseOfFailure(){
		String enrollmentId = enrollmentManager.getEnrollmentId();
		if(autoEnrollmentType != null && autoEnrollmentType.contentEquals("P1")) {
			if (!multiTenantUtils.isUserNameExisting(enrollmentId)) {
				globalSettingsManager.setShouldAutoLogin(true);
				setShouldTryAutoLogin(true);
				getIntent().putExtra("INTENT_EXTRA_PREFILLED_ENROLLMENT_ID", enrollmentId);
				getIntent().putExtra("INTENT_EXTRA_AUTO_ENROLLMENT_TYPE", "P2");
				initializeViews();
				getUserFragment().onResume();
			}
		}
	}

	@Override
	public void requestLogin(UserLoginData loginData) {
		doLogin(loginData);
	}

	/**
	 * Marks authentication as running before the permission check; when hasPermission returns
	 * false no scan starts here, and onRequestPermissionsResult calls scan again after a grant.
	 */
	public void scan() {
		setAuthenticationInProgress(true);

		if (PermissionUtils.hasPermission(this, getApplicationContext(), permission, CAMERA_PERMISSION_CODE)) {
			Intent scanIntent = new Intent(this, CaptureActivity.class);
			scanIntent.setAction("com.google.zxing.client.android.SCAN");
			scanIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Pinning the package makes the SCAN action resolve to the bundled CaptureActivity in
			// this app.
			scanIntent.setPackage(getApplicationContext().getPackageName());
			startActivityForResult(scanIntent, BARCODE_SCAN_REQUEST_CODE);
		}
	}

	public void setAuthenticationInProgress(boolean isEnrollmentInProgress) {
		this.isAuthenticationInProgress = isEnrollmentInProgress;
	}

	@Override
	public void setEnrolledViaScanner(boolean enrollUsingScanner) {
		this.enrollUsingScanner = enrollUsingScanner;
	}

	/**
	 * Returns null when no fragment carries TAG_USER; the cast assumes only UserLoginFragment is
	 * committed under that tag.
	 */
	private UserLoginFragment getUserFragment() {
		Fragment userFragment = getSupportFragmentManager().findFragmentByTag(TAG_USER);
		if (userFragment == null) {
			return null;
		}
		return (UserLoginFragment) userFragment;
	}

	private UserLoginFragment2 getUserLoginFragment() {
		Fragment userLoginFragment = getSupportFragmentManager().findFragmentByTag(TAG_USER_LOGIN);
		if (userLoginFragment == null) {
			return null;
		}
		return (UserLoginFragment2) userLoginFragment;
	}

	public void setShouldTryAutoLogin(boolean shouldTryAutoLogin) {
		this.shouldTryAutoLogin = shouldTryAutoLogin;
	}

	private void handleActionBar() {
		View root = findViewById(R.id.root_layout_login_activity);
		handleInsetsLeftRightAndBottom(root);
	}
	private void sendSnapAgentEnrollmentInvalidIdFailureCallback() {
		Logger.logDebug("[LoginActivity][sendSnapAgentEnrollmentInvalidIdFailureCallback] ");
		mcCallbacksHandler.sendSnapAgentEnrollmentInvalidIdFailureCallback();
	}

    public UserLoginFragment2.UserLoginListener getUserLoginInterface(){
	    return this;
    }

	/**
	 * Copies all launch extras and adds OPEN_CATALOGUE false; the result comes back as request
	 * code 134.
	 */
	private void startTenantUpgrade(Intent upgradeIntent) {
		Logger.logDebug("[LoginActivity] [startTenantUpgrade] begins");
		Intent intent = new Intent(this, TenantUpgradeActivity.class);
		intent.putExtras(upgradeIntent);
		intent.putExtra("OPEN_CATALOGUE", false);
		startActivityForResult(intent, 134);
	}

	/**
	 * Copies all launch extras to UpgradeActivity; the result comes back as request code 133.
	 */
	private void startUpgrade(Intent upgradeIntent) {
		Logger.logDebug("[LoginActivity] [startUpgrade] begins");
		Intent intent = new Intent(this, UpgradeActivity.class);
		intent.putExtras(upgradeIntent);
		startActivityForResult(intent, 133);
	}
	
	/**
	 * One receiver is registered for two actions, so both archive broadcasts reach the same
	 * handler.
	 */
	private void registerReceivers() {
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceivedTenantArchived,
				new IntentFilter("INTENT_TENANT_ARCHIVED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceivedTenantArchived,
				new IntentFilter("INTENT_INACTIVE_TENANT_ARCHIVED"));
	}
	
	/**
	 * Writes the login data into the preferences kept for the login's device id and stores that
	 * device id.
	 */
	private void saveUserLoginData(UserLoginData userLoginData) {

		String deviceId = userLoginData.getDeviceId();
		SharedPreferences userPreferences = PreferenceUtils.getUserPreferences(this, deviceId);
		appConfig.enableDeviceIdFlag(deviceId);
		appConfig.storeDeviceId(userLoginData.getDeviceId());
		PreferenceUtils.putInt(userPreferences, "userAuthType", userLoginData.getUserAuthType().toInt());
		// the id a tenant was enrolled by, where the enrolment QR screen and getDeviceMetadata read it; none for a user's sign-in
		PreferenceUtils.putString(userPreferences, "enrollmentId", userLoginData.getUserAuthType() == UserAuthType.USER_ENROLLMENT_ID_ENROLLED ? userLoginData.getUsername() : null);
		PreferenceUtils.putBoolean(userPreferences, "autoEnroll", userLoginData.isAutoEnroll());
		PreferenceUtils.putInt(userPreferences, "tenantId", userLoginData.getTenantId());
		PreferenceUtils.putBoolean(userPreferences, "enrollmentPasswordRequired", userLoginData.isEnrollmentPasswordRequired());
		PreferenceUtils.putString(userPreferences, "KEY_DEPLOYMENT_ID", userLoginData.getDeploymentId());
	}
}
