/*
 * Turns a server error code received for one device into local state: it sets flags in
 * GlobalSettingsManager, DeviceIdStore and the device's own preferences, and it sends messages or
 * local broadcasts so the UI can react. In the block and archive cases it also stops that device's
 * replications. handleDeviceError is the single entry point and switches on the code; a code it
 * does not list leaves the switch with no effect. Most cases check a stored flag before acting and
 * set it before broadcasting, so a repeated error for the same device is acted on once. Broadcasts
 * go through LocalBroadcastManager, so they reach only receivers in this process.
 */
package net.quaritor.snap.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;

import messaging.MessengerUtils;
import app.network.NetworkRequest;
import app.network.RequestType;
import preferences.AppSharedPreferences;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appupgrade.agentupgrade.ApplicationUpgradeUtils;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.settings.GlobalSettingsManager;

public class DeviceErrorHandler
{
    private final Context                   context;
    private final GlobalSettingsManager     globalSettingsManager;
    private final DeviceIdStore       appConfig;
    private final EventLogsDaoHelper        eventLogsDaoHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final ApplicationUpgradeUtils   applicationUpgradeUtils;
    private final ReplicationManager        replicationManager;
    private final MessengerUtils messengerUtils;

    @Inject
    public DeviceErrorHandler(MessengerUtils messengerUtils,Context context, GlobalSettingsManager globalSettingsManager,
                              DeviceIdStore appConfig, EventLogsDaoHelper eventLogsDaoHelper,
                              AppSharedPreferences appSharedPreferences, ApplicationUpgradeUtils applicationUpgradeUtils,
                              ReplicationManager replicationManager)
    {
        this.messengerUtils = messengerUtils;
        this.context = context;
        this.globalSettingsManager = globalSettingsManager;
        this.appConfig = appConfig;
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.applicationUpgradeUtils = applicationUpgradeUtils;
        this.replicationManager = replicationManager;
    }

    /**
     * Returns the device name stored encrypted in the device's preferences, decrypted with the
     * app's private key. It returns "" when no name is stored or the key is empty, and it is used
     * only for the 480 event log entry.
     */
    private String readDeviceName(String deviceId)
    {
        String deviceName = PreferenceUtils.getString(PreferenceUtils.getDevicePreferences(context, deviceId), "deviceName", null);
        byte[] private_key = CryptoUtils.getPrivateKey(context);
        if (deviceName != null && !deviceName.isEmpty() && private_key.length > 0)
        {
            return CryptoUtils.decrypt(private_key, deviceName);
        }
        return "";
    }

    /**
     * networkRequest may be null; only the 480 and 481 cases read it, to tell whether the error
     * came back on an unenrol request. deviceId selects which preferences and flags are changed.
     */
    public void handleDeviceError(NetworkRequest networkRequest, final String deviceId, final int errorCode)
    {
        switch (errorCode)
        {
            // There is no per-device guard here: every one of these codes sets the persisted
            // force-update flag again and sends the message again.
            case 103:
            case 484:
            case 485:
            {
                appSharedPreferences.setForceUpdateRequired(true);
                messengerUtils.sendMessage("FORCE_UPDATE_APP",deviceId);
                break;
            }
            case 491:
            {
                // An empty device id skips both the upgrade check and the archived check and
                // broadcasts under the placeholder id, so this path repeats for every 491
                // received.
                if(!deviceId.isEmpty())
                {
                    // A pending app upgrade suppresses archive handling. Otherwise the archived
                    // flag prevents repeats, and it is written both to GlobalSettingsManager and
                    // to the device preferences before any broadcast.
                    if (!applicationUpgradeUtils.shouldUpgrade())
                    {
                        if(globalSettingsManager.isTenantArchived(deviceId))
                        {
                            break;
                        }
                        else
                        {
                            globalSettingsManager.setTenantArchived(deviceId);
                            PreferenceUtils.putBoolean(PreferenceUtils.getDevicePreferences(context, deviceId), "isTenantArchived", true);
                        }
                    }
                    else
                    {
                        break;
                    }
                    // The id match is case-insensitive. Only the device that is both stored as
                    // active and enrolled gets INTENT_TENANT_ARCHIVED; every other device gets the
                    // inactive variant. Both branches set the same alert flag.
                    boolean isActiveDevice = appConfig.getStoredDeviceId().equalsIgnoreCase(deviceId);
                    boolean enrolledState = appConfig.isDeviceEnrolled(deviceId);
                    if (isActiveDevice && enrolledState)
                    {
                        Intent tenantArchivedIntent = new Intent("INTENT_TENANT_ARCHIVED");
                        tenantArchivedIntent.putExtra("deviceId", deviceId);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(tenantArchivedIntent);
                        globalSettingsManager.setTenantArchivedAlert(deviceId, true);
                    }
                    else
                    {
                        Intent inactiveTenantArchivedIntent = new Intent("INTENT_INACTIVE_TENANT_ARCHIVED");
                        inactiveTenantArchivedIntent.putExtra("deviceId", deviceId);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(inactiveTenantArchivedIntent);
                        globalSettingsManager.setTenantArchivedAlert(deviceId, true);
                    }
                    // Replications stop only after the broadcast, and they stop in both the active
                    // and the inactive branch.
                    replicationManager.stopAllReplications(deviceId);

                }
                else
                {
                // On this path no replication is stopped and no archived flag is stored, only the
                // alert under the placeholder id.
                Intent tenantArchivedIntent = new Intent("INTENT_TENANT_ARCHIVED");
                tenantArchivedIntent.putExtra("deviceId", "EMPTY_DEVICE_ID");
                LocalBroadcastManager.getInstance(context).sendBroadcast(tenantArchivedIntent);
                globalSettingsManager.setTenantArchivedAlert("EMPTY_DEVICE_ID", true);
                }
                break;
            }
            case 601:
            {
                // A 601 only forwards a SETUP_PIN message; nothing is stored.
                messengerUtils.sendMessage("SETUP_PIN", deviceId);
                break;
            }
            case 480:
            {
                // Returning early while an upgrade is pending or once the device is already
                // blocked means the event log and Intents are produced only once per block, but
                // the unenrol request's own answer passes it: UnEnrollTenantTask's app sync has
                // already met the 480 and marked the device.
                if (applicationUpgradeUtils.shouldUpgrade() || globalSettingsManager.isDeviceBlocked(deviceId)
                        && (networkRequest == null || networkRequest.getRequestType() != RequestType.UNENROLL_TENANT))
                    break;

                // In the guard above, && binds tighter than ||. A pending upgrade therefore always
                // skips this case, while an already-blocked device is skipped only when the
                // request is not an unenrol. Example: blocked device, UNENROLL_TENANT request, no
                // upgrade gives a false guard, so handling continues.
                globalSettingsManager.setDeviceBlocked(deviceId);
                PreferenceUtils.putBoolean(PreferenceUtils.getDevicePreferences(context, deviceId), "isBlocked", true);

                //Log event for Device Deactivated
                EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
                eventLogBuilder.setAppId(null);
                eventLogBuilder.setAppName(null);
                eventLogBuilder.setEnvironmentId(null);
                // The class and method names recorded in the log are fixed strings, not read at
                // run time.
                eventLogBuilder.setClassName("MultiTenantDeviceErrorUtils");
                eventLogBuilder.setMethodName("handleDeviceErrors");
                eventLogBuilder.setUserId(null);
                eventLogBuilder.setUserName(null);
                eventLogBuilder.setThreadId(Thread.currentThread().getId());
                eventLogBuilder.setLogLevel(LogLevel.INFO);
                eventLogBuilder.setCategory(LogCategory.TENANT);
                // The entry is stored under the key "el_device_deactivated" with the device id and
                // the decrypted device name, which is "" when none is stored.
                EventLog eventLog = EventLog.create("el_device_deactivated", deviceId, eventLogBuilder, readDeviceName(deviceId));
                eventLogsDaoHelper.saveLog(eventLog);

                boolean isActiveDevice = appConfig.getStoredDeviceId().equalsIgnoreCase(deviceId);
                boolean enrolledState = appConfig.isDeviceEnrolled(deviceId);

                // An unenrol request gets its own broadcast and leaves early. Unlike the two
                // branches below, it sets no blocked-alert flag and does not stop replications.
                if (networkRequest != null && networkRequest.getRequestType() == RequestType.UNENROLL_TENANT)
                {
                    Intent unenrollTenantDeviceBlocked = new Intent("INTENT_UNENROLL_TENANT_DEVICE_BLOCKED");
                    unenrollTenantDeviceBlocked.putExtra("deviceId", deviceId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(unenrollTenantDeviceBlocked);
                    break;
                }
                // As in the 491 case, the active enrolled device gets the plain intent and any
                // other device the inactive one; both set the blocked-alert flag.
                if (isActiveDevice && enrolledState)
                {
                    Intent deviceBlockedIntent = new Intent("INTENT_DEVICE_BLOCKED");
                    deviceBlockedIntent.putExtra("deviceId", deviceId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(deviceBlockedIntent);
                    globalSettingsManager.setDeviceBlockedAlert(deviceId, true);
                }
                else
                {
                    Intent inactiveDeviceBlockedIntent = new Intent("INTENT_INACTIVE_DEVICE_BLOCKED");
                    inactiveDeviceBlockedIntent.putExtra("deviceId", deviceId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(inactiveDeviceBlockedIntent);
                    globalSettingsManager.setDeviceBlockedAlert(deviceId, true);
                }
                // Replication stops for either branch, after the broadcast.
                replicationManager.stopAllReplications(deviceId);
                break;
            }
            case 481:
            {
                // This has the same once-only guard as 480, kept by DeviceIdStore, but the unenrol
                // request's own answer passes it: UnEnrollTenantTask's app sync has already met
                // the 481 and marked the device. No branch of this case stops replications.
                if (applicationUpgradeUtils.shouldUpgrade() || appConfig.isDeviceDeleted(deviceId)
                        && (networkRequest == null || networkRequest.getRequestType() != RequestType.UNENROLL_TENANT))
                    break;

                // The guard above has the same precedence as 480: a pending upgrade always skips,
                // while an existing deleted mark skips only outside an unenrol request. The mark
                // is set before the intent is chosen.
                appConfig.markDeviceDeleted(deviceId);
                boolean isActiveDevice = appConfig.getStoredDeviceId().equalsIgnoreCase(deviceId);
                boolean enrolledState = appConfig.isDeviceEnrolled(deviceId);

                // Only the unenrol branch sets no deleted-alert flag; the other two set it.
                if (networkRequest != null && networkRequest.getRequestType() == RequestType.UNENROLL_TENANT)
                {
                    Intent unenrollTenantDeviceDeleted = new Intent("INTENT_UNENROLL_TENANT_DEVICE_DELETED");
                    unenrollTenantDeviceDeleted.putExtra("deviceId", deviceId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(unenrollTenantDeviceDeleted);
                }
                else if (isActiveDevice && enrolledState)
                {
                    Intent deviceDeletedIntent = new Intent("INTENT_DEVICE_DELETED");
                    deviceDeletedIntent.putExtra("deviceId", deviceId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(deviceDeletedIntent);
                    globalSettingsManager.setDeviceDeletedAlert(deviceId, true);
                }
                else
                {
                    Intent inactiveDeviceDeletedIntent = new Intent("INTENT_INACTIVE_DEVICE_DELETED");
                    inactiveDeviceDeletedIntent.putExtra("deviceId", deviceId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(inactiveDeviceDeletedIntent);
                    globalSettingsManager.setDeviceDeletedAlert(deviceId, true);
                }
                break;
            }
            case 488:
            {
                // Guarded like the others, by the upgrade check and a tenant-deleted flag, but
                // this case sets no alert flag and stops no replication. The flag is written to
                // both stores before the broadcast.
                if (!applicationUpgradeUtils.shouldUpgrade() && !globalSettingsManager.isTenantDeleted(deviceId))
                {
                    globalSettingsManager.setTenantDeleted(deviceId);
                    PreferenceUtils.putBoolean(PreferenceUtils.getDevicePreferences(context, deviceId), "isTenantDeleted", true);
                    Intent tenantDeletedIntent = new Intent("INTENT_TENANT_DELETED");
                    tenantDeletedIntent.putExtra("deviceId", deviceId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(tenantDeletedIntent);
                }
                break;
            }
        }
    }
}
