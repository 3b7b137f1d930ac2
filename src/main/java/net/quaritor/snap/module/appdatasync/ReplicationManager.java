/*
 * Routes replication requests for device apps to a single DataSyncEngine, reached through
 * replicationHandler(), and logs the identifiers of each call before it delegates pause, stop,
 * delete, start, status and listener calls. Work meant for ReplicationService goes out through
 * messengerUtils as named commands. When the service is not running, it is started first and the
 * command is posted to the main looper 2000 ms later. As an AppStateListener, the class turns
 * app-state results into local UpdateAppState broadcasts. Submit-triggered replication depends on
 * connectivity: online it queues an AppStateSyncTask, offline it builds a ReplicationRequest and
 * passes it to startReplication.
 */
package net.quaritor.snap.module.appdatasync;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;

import syncrequest.ReplicationRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messaging.MessengerUtils;
import dialogs.FormFieldKeys;
import syncstatus.ReplicationStatus;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.appdatamigration.formdetails.FormDetailHelper;
import net.quaritor.snap.module.services.ReplicationService;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.AppStateSyncTask;
import net.quaritor.snap.ui.activities.AppStateListener;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

public class ReplicationManager implements AppStateListener {
  private static final String FORM_ID_LABEL = "formId: ";
  private static final String DEVICE_ID_LABEL = "deviceId: ";
  private static final String ENVIRONMENT_ID_LABEL = "environmentId: ";
  private static final String APP_VERSION_LABEL = "appVersion: ";
  static final String APP_NAME_LABEL = "’App name’";

  private final Context context;
  private final GlobalSettingsManager globalSettingsManager;
  private final FormDetailHelper formDetailHelper;
  private final SnapUtils utils;
  private final TaskPoolManager taskPoolManager;
  private final AppConfigDao appConfigDao;
  /**
   * Every handler call in this class goes through replicationHandler(), which returns this
   * instance typed as DataSyncEngine.
   */
  private final ReplicationHandlerV1 replicationHandlerV1;
  private final MessengerUtils messengerUtils;

  @Inject
  public ReplicationManager(Context context, ReplicationHandlerV1 replicationHandlerV1,
                            GlobalSettingsManager globalSettingsManager, AppConfigDao appConfigDao,
                            FormDetailHelper formDetailHelper, SnapUtils utils, MessengerUtils messengerUtils,
                            TaskPoolManager taskPoolManager) {
    this.context = context;
    this.replicationHandlerV1 = replicationHandlerV1;
    this.globalSettingsManager = globalSettingsManager;
    this.appConfigDao = appConfigDao;
    this.formDetailHelper = formDetailHelper;
    this.utils = utils;
    this.messengerUtils = messengerUtils;
    this.taskPoolManager = taskPoolManager;
  }

  /**
   * Pause all the active replications
   */
  public void stopAllReplications(String deviceId) {
    Logger.logCdr("[ReplicationManager][stopAllReplications] stop all replications of : deviceId: " + deviceId);
    // This delegates to pauseReplication, so the device's replications are paused, not stopped;
    // cancelReplications is the path that reaches stopReplication.
    replicationHandler().pauseReplication(deviceId);
  }

  /**
   * Stop the replications of the device
   */
  public void cancelReplications(String deviceId) {
    // Unlike the neighbouring methods this logs nothing before it delegates, and it acts on every
    // replication of the device.
    replicationHandler().stopReplication(deviceId);
  }

  /**
   * Delete the replication
   */
  public void cancelReplication(String deviceId, String appVersion, String formId) {
    Logger.logCdr("[ReplicationManager][cancelReplication] cancel replications of appVersion: " + appVersion + ", " +
        FORM_ID_LABEL + formId + ", " +
        DEVICE_ID_LABEL + deviceId);
    // The deletion is narrowed by device, app version and form id together, while
    // cancelReplications takes only the device.
    replicationHandler().deleteReplications(deviceId, appVersion, formId);
  }

  /**
   * Request a replication restart
   */
  public void requestReplicationRestart(String deviceId, int appId, String appVersion, String environmentId, String formId) {
    Logger.logCdr("[ReplicationManager][requestReplicationRestart] of appId: " + appId + ", " +
        APP_VERSION_LABEL + appVersion + ", " +
        ENVIRONMENT_ID_LABEL + environmentId + ", " +
        FORM_ID_LABEL + formId + ", " +
        DEVICE_ID_LABEL + deviceId);
    // A restart is a plain startReplication on the handler with all five identifiers; nothing is
    // stopped first in this method.
    replicationHandler().startReplication(deviceId, appId, appVersion, environmentId, formId);
  }

  /**
   * Creates the replication meta details of the given request
   */
  public void createReplicationDetails(ReplicationRequest replicationRequest, int appPkgVersion,
                                       boolean isDeleteAfterSync, boolean isTwoWaySync, String appName, String lastBatch) {

    Logger.logCdr("[ReplicationManager][createAppReplicationMetaDetails] details: " +
        replicationRequest +
        " appPkgVersion: " + appPkgVersion +
        ", isDeleteAfterSync: " + isDeleteAfterSync +
        ", isTwoWaySync: " + isTwoWaySync +
        ", appName: " + appName +
        ", lastBatch: " + lastBatch);

    // All six arguments go unchanged to startSync, so this call starts syncing as well as
    // recording the details.
    replicationHandler().startSync(replicationRequest, appPkgVersion, isDeleteAfterSync, isTwoWaySync, appName, lastBatch);
  }

  /**
   * Initiate the pending replications of the device
   */
  public void initiatePendingReplications(String deviceId) {
    Logger.logCdr("[ReplicationManager][initiatePendingReplications] initiate pending replication of deviceId: " + deviceId);
    // No request is passed (null); the device id is the only value given to saveReplicationStatus
    // here.
    replicationHandler().saveReplicationStatus(null, deviceId);
  }

  /**
   * Initiate the pending replications of all tenants
   */
  public void initiatePendingReplicationsForAllTenants() {
    // If the service is already running, the else branch sends the command at once with no delay.
    if (!utils.isServiceRunning(ReplicationService.class, context)) {
      Intent mIntent = new Intent(context, ReplicationService.class);
      // From Android O on, a service started while the app may be in the background must use
      // startForegroundService, and the service is then expected to call startForeground shortly
      // after.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(mIntent);
      } else {
        context.startService(mIntent);
      }
      // The 2000 ms delay on the main looper gives the service that was just started time to come
      // up before the command reaches it.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          Logger.logDebug("[ReplicationManager][initiatePendingReplicationsForAllTenants] Initiating pending sync after 2 seconds");
          // The command carries no tenant extra, unlike startPendingReplications, so it is not
          // scoped to one tenant.
          messengerUtils.sendCommand("INITIATE_PENDING_REPLICATION_INTERNET_RECONNECT_AAL_TENANTS");
        }
      }, 2000);
    } else {
      Logger.logDebug("[ReplicationManager][initiatePendingReplicationsForAllTenants] Initiating pending sync immediate");
      messengerUtils.sendCommand("INITIATE_PENDING_REPLICATION_INTERNET_RECONNECT_AAL_TENANTS");
    }
  }

  /**
   * Start replication
   */
  public void initiateReplication(ReplicationRequest replicationRequest) {
    Logger.logCdr("[ReplicationManager][initiateReplication] initiate replication: " + replicationRequest);
    // Starting here only registers a change listener for the request on the handler; no service
    // command is sent.
    replicationHandler().setChangeListener(replicationRequest);
  }

  @Override
  public void handleAppState(String appState, AppConfigInfo appConfigInfo) {
    // Called back with a successful app-state result, for example by the AppStateSyncTask queued
    // in initiateSubmitButtonReplication. Integer.parseInt throws NumberFormatException if the
    // stored app id is not a decimal integer.
    Logger.logCdr("[ReplicationManager][handleAppState] of appId: " + appConfigInfo.getAppId() + ", " +
        APP_VERSION_LABEL + appConfigInfo.getAppVersion() + ", " +
        ENVIRONMENT_ID_LABEL + appConfigInfo.getEnvironmentId() + ", " +
        FORM_ID_LABEL + appConfigInfo.getFormId() + ", " +
        DEVICE_ID_LABEL + appConfigInfo.getDeviceId());
    // Broadcast this response
    broadcastAppState(appState, true, Integer.parseInt(appConfigInfo.getAppId()),
        appConfigInfo.getEnvironmentId(), appConfigInfo.getFormId());
  }

  @Override
  public void handleAppStateFailure(AppConfigInfo appConfigInfo) {
    // A failure is broadcast with an empty state and isSuccess false, so receivers can tell it
    // apart from a success by the flag.
    broadcastAppState("", false, Integer.parseInt(appConfigInfo.getAppId()),
        appConfigInfo.getEnvironmentId(), appConfigInfo.getFormId());
  }

  /**
   * Replicate form data of submitted record
   */
  public void initiateSubmitButtonReplication(String deviceId, int appId, String environmentId, String formId, String appVersion)
      throws IllegalAccessException, InstantiationException {
    Logger.logCdr("[ReplicationManager][initiateSubmitButtonReplication] initiate submit button replication of appId: " + appId +
        ", " + ENVIRONMENT_ID_LABEL + environmentId +
        ", " + FORM_ID_LABEL + formId +
        ", " + DEVICE_ID_LABEL + deviceId);
    // Both branches read this config. The online path gives it to the sync task, and the offline
    // path copies its sync gateway URL, sync URL and token into the queued request.
    AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);

    if (globalSettingsManager.isInternetAvailable()) {
      // The form id is set on the loaded config so the task syncs the submitted form and not
      // whatever form the stored row held.
      appConfigInfo.setFormId(formId);
      final AppStateSyncTask appStateSyncTask = new AppStateSyncTask(appConfigInfo, this);
      // Tasks are grouped per device, so device "d1" uses group "d1_APP_STATE_TASK_GROUP". This
      // manager is passed to the task as its AppStateListener.
      taskPoolManager.addTask(deviceId + "_APP_STATE_TASK_GROUP",
          appStateSyncTask, ParallelTaskGroup.class);
    } else {
      Logger.logCdr("[ReplicationManager][initiateSubmitButtonReplication] no internet connection available,saving replication in queue");
      // The request is marked ACTIVE and not in progress, and it lists every form id of the app
      // environment, so the service can pick it up later as pending work.
      ReplicationRequest replicationRequest = new ReplicationRequest();
      replicationRequest.setDeviceId(deviceId);
      replicationRequest.setAppId(String.valueOf(appId));
      replicationRequest.setEnvironmentId(environmentId);
      replicationRequest.setFormId(formId);
      replicationRequest.setStatus(ReplicationStatus.ACTIVE);
      replicationRequest.setAppVersion(appVersion);
      replicationRequest.setInProgress(false);
      replicationRequest.setFormIds(formDetailHelper.getFormIds(appId, environmentId, deviceId));
      replicationRequest.setSyncGatewayUrl(appConfigInfo.getSyncGatewayUrl());
      replicationRequest.setSyncUrl(appConfigInfo.getSyncUrl());
      replicationRequest.setSyncToken(appConfigInfo.getSyncToken());
      startReplication(replicationRequest);
    }
  }

  public boolean isAnyReplicationActive() {
    // Takes no device id, so this answers for syncing across all devices known to the handler.
    return replicationHandler().isSyncInProgress();
  }

  /**
   * Check replication status is active or not.
   */
  public boolean isAnyReplicationInProgress(String deviceId) {
    // Device-wide check: true if the handler holds any replication for this device.
    boolean replicationInProgress = replicationHandler().hasReplications(deviceId);
    Logger.logCdr("[ReplicationManager][isAnyReplicationInProgress] of : " + DEVICE_ID_LABEL + deviceId + " is: " + replicationInProgress);
    return replicationInProgress;
  }

  /**
   * Check replication status is active or not.
   */
  public boolean isReplicationActive(String deviceId, int appId, String appVersion, String environmentId, String formId) {
    // Narrowest check, for one device, app, version, environment and form combination.
    boolean replicationActive = replicationHandler().hasPendingReplication(deviceId, appId, appVersion, environmentId, formId);
    Logger.logCdr("[ReplicationManager][isReplicationActive] IsReplicationActive status of" +
        " appId: " + appId +
        ", " + APP_VERSION_LABEL + appVersion +
        ", " + ENVIRONMENT_ID_LABEL + environmentId +
        ", " + FORM_ID_LABEL + formId +
        ", " + DEVICE_ID_LABEL + deviceId +
        " is: " + replicationActive);
    return replicationActive;
  }

  /**
   * Uses the same start-then-delay pattern as initiatePendingReplicationsForAllTenants, but the
   * command carries tenantId as an extra so only that tenant's pending replications are targeted.
   */
  public void startPendingReplications(String tenantId) {
    if (!utils.isServiceRunning(ReplicationService.class, context)) {
      Intent mIntent = new Intent(context, ReplicationService.class);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(mIntent);
      } else {
        context.startService(mIntent);
      }
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          Logger.logDebug("[ReplicationManager][startPendingReplications] Initiating pending sync after 2 seconds");
          messengerUtils.sendCommandWithExtra("INITIATE_PENDING_REPLICATION_SPECIFIC_TENANT", tenantId);
        }
      }, 2000);
    } else {
      Logger.logDebug("[ReplicationManager][startPendingReplications] Initiating pending sync immediate");
      messengerUtils.sendCommandWithExtra("INITIATE_PENDING_REPLICATION_SPECIFIC_TENANT", tenantId);
    }
  }

  /**
   * The service receives the request inside a payload map under "REPLICATION_REQUEST".
   */
  public void startReplication(final ReplicationRequest replicationRequest) {
    if (!utils.isServiceRunning(ReplicationService.class, context)) {
      Intent mIntent = new Intent(context, ReplicationService.class);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(mIntent);
      } else {
        context.startService(mIntent);
      }
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          Logger.logDebug("[ReplicationManager][startReplication] Initiating sync after 2 seconds");
          // ConcurrentHashMap rejects null values, so a null replicationRequest throws
          // NullPointerException at put, after the 2000 ms delay on this path.
          Map<String, Object> objectMap = new ConcurrentHashMap<>();
          objectMap.put("REPLICATION_REQUEST", replicationRequest);
          messengerUtils.sendCommandWithPayload("INITIATE_STANDARD_APP_SYNC", objectMap);
        }
      }, 2000);
    } else {
      Logger.logDebug("[ReplicationManager][startAppSync] Initiating sync immediate");
      Map<String, Object> objectMap = new ConcurrentHashMap<>();
      objectMap.put("REPLICATION_REQUEST", replicationRequest);
      messengerUtils.sendCommandWithPayload("INITIATE_STANDARD_APP_SYNC", objectMap);
    }
  }

  /**
   * The intent goes through LocalBroadcastManager, so only receivers registered with it in this
   * process get the state. The app id extra is keyed by
   * FormFieldKeys.AppFieldKey.APP_ID.toString().
   */
  public void broadcastAppState(String appState, boolean isSuccess, int appId, String environmentId, String formDataGenyId) {
    Intent intent = new Intent("UpdateAppState");
    intent.putExtra("appStateResponse", appState);
    intent.putExtra("isSuccess", isSuccess);
    intent.putExtra("formdatagenyid", formDataGenyId);
    intent.putExtra(FormFieldKeys.AppFieldKey.APP_ID.toString(), appId);
    intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  private DataSyncEngine replicationHandler() {
    return replicationHandlerV1;
  }
}
