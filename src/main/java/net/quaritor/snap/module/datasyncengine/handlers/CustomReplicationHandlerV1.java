/*
 * Keeps an in-memory cache of push and pull replication objects, keyed by device id and then by
 * replication id. It builds them from stored ReplicationMetaEntity records, and it stops, removes
 * or flags them for restart. createPushReplication and createPullReplication turn the entity into
 * a filter and config, reuse an object already cached under the same device and id, and otherwise
 * create and cache a new one. A push replication is returned only when the DAO reports pending
 * parent docs. Restart requests leave the cache alone and set a restart flag on the stored
 * metadata through the DAO. hasCapacityForReplication compares the total cached count with the
 * number of apps times MAX_REPLICATIONS_PER_APP.
 */
package net.quaritor.snap.module.datasyncengine.handlers;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import replicationtypes.ReplicationDirection;
import app.state.ReplicationState;
import preferences.AppSharedPreferences;
import app.replication.entity.ReplicationMetaEntity;
import app.replication2.ReplicationFilter;
import app.replication2.ReplicationMeta;
import net.quaritor.snap.module.appdatamigration.formdetails.FormDetailHelper;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.module.datasyncengine.replications.CustomPullReplicationWorker;
import net.quaritor.snap.module.datasyncengine.replications.CustomPushReplication;
import net.quaritor.snap.module.datasyncengine.replications.CustomReplicationBase;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

public class CustomReplicationHandlerV1 implements CustomReplicationHandler {

    /**
     * Per-app budget for hasCapacityForReplication: with 3 apps the limit is 6, so 5 cached
     * replications still leave capacity and 6 do not.
     */
    public static final int MAX_REPLICATIONS_PER_APP = 2;

    /**
     * Outer key is the device id and inner key is the replication id. An inner map can stay
     * present but empty after its last replication is removed, because removeReplicationFromCache
     * writes the map back instead of dropping the device.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, CustomReplicationBase>> replicationsByDevice;
    private final CustomReplicationDao customReplicationDao;
    private final FormDetailHelper formDetailHelper;
    private final AppSharedPreferences appSharedPreferences;

    @Inject
    CustomReplicationHandlerV1(CustomReplicationDao customReplicationDao,
                               FormDetailHelper formDetailHelper,
                               AppSharedPreferences appSharedPreferences) {
        this.replicationsByDevice = new ConcurrentHashMap<>();
        this.customReplicationDao = customReplicationDao;
        this.formDetailHelper = formDetailHelper;
        this.appSharedPreferences = appSharedPreferences;
    }

    /**
     * Uses cancel() rather than the stop() used by stopReplication, then evicts the entry. An id
     * that is not cached is a no-op.
     */
    private void stopCachedReplication(String deviceId, String replicationId) {
        CustomReplicationBase customReplication = findCachedReplication(deviceId, replicationId);
        if (customReplication != null) {
            customReplication.cancel();
            removeReplicationFromCache(deviceId, replicationId);
        }
    }

    /**
     * A replication type of 0 maps to the PUSH direction, and every other value maps to PULL. The
     * entity's forcePush flag becomes the filter's forceAccept.
     */
    private ReplicationFilter toReplicationFilter(ReplicationMetaEntity appReplicationMetaEntity) {
        ReplicationFilter customReplicationFilter = new ReplicationFilter();
        customReplicationFilter.setAppId(appReplicationMetaEntity.getAppId());
        customReplicationFilter.setAppVersion(appReplicationMetaEntity.getVersion());
        customReplicationFilter.setDeviceId(appReplicationMetaEntity.getDeviceId());
        customReplicationFilter.setEnvironmentId(appReplicationMetaEntity.getEnvironmentId());
        if (appReplicationMetaEntity.getReplicationType() == 0) {
            customReplicationFilter.setDirection(ReplicationDirection.PUSH.getId());
        } else {
            customReplicationFilter.setDirection(ReplicationDirection.PULL.getId());
        }
        customReplicationFilter.setForceAccept(appReplicationMetaEntity.isForcePush());
        customReplicationFilter.setFormId(appReplicationMetaEntity.getFormId());
        return customReplicationFilter;
    }

    /**
     * The new config carries the entity's last batch, so a freshly built replication starts from
     * the batch recorded in storage.
     */
    private ReplicationMeta toReplicationConfig(ReplicationMetaEntity replicationMeta,
                                                ReplicationFilter customReplicationFilter, String replicationId) {
        ReplicationMeta replicationConfig = new ReplicationMeta();
        replicationConfig.setFilter(customReplicationFilter);
        replicationConfig.setReplicationId(replicationId);
        replicationConfig.setLastBatch(replicationMeta.getLastBatch());
        return replicationConfig;
    }

    /**
     * For an unknown device the lookup runs against a throwaway empty map and yields null. The
     * null check also covers a device key that disappears between containsKey and get.
     */
    private CustomReplicationBase getCachedReplication(String deviceId, String replicationId) {
        ConcurrentHashMap<String, CustomReplicationBase> cdsReplications = new ConcurrentHashMap<>();
        if (replicationsByDevice.containsKey(deviceId)) {
            cdsReplications = replicationsByDevice.get(deviceId);
        }
        if (cdsReplications != null) {
            return cdsReplications.get(replicationId);
        }
        return null;
    }

    /**
     * Returns the live inner map, so callers iterating its keys see entries removed during the
     * loop, which ConcurrentHashMap's iterators allow. An unknown device gets a fresh empty map
     * that is never stored.
     */
    private ConcurrentHashMap<String, CustomReplicationBase> getDeviceReplications(String deviceId) {
        ConcurrentHashMap<String, CustomReplicationBase> cdsReplications = new ConcurrentHashMap<>();
        if (replicationsByDevice.containsKey(deviceId))
            cdsReplications = replicationsByDevice.get(deviceId);
        return cdsReplications;
    }

    /**
     * Same lookup as getCachedReplication. It returns null when either the device or the id is
     * absent.
     */
    private CustomReplicationBase findCachedReplication(String deviceId, String replicationId) {
        ConcurrentHashMap<String, CustomReplicationBase> cdsReplications = new ConcurrentHashMap<>();
        if (replicationsByDevice.containsKey(deviceId))
            cdsReplications = replicationsByDevice.get(deviceId);
        if (cdsReplications != null) {
            return cdsReplications.get(replicationId);
        }
        return null;
    }

    /**
     * Sets the config first but caches and returns the object only if the DAO has pending parent
     * docs for the filter. Otherwise the new object is discarded, nothing is cached, and null is
     * returned.
     */
    private CustomPushReplication createNewPushReplication(ReplicationMetaEntity replicationMeta,
                                                           ReplicationFilter customReplicationFilter,
                                                           String replicationId) {
        CustomPushReplication customPushReplication = new CustomPushReplication();
        Logger.logCdr("[CustomReplicationHandlerV1][createPushReplication] Push replication was not saved in cache");
        customPushReplication.setReplicationMeta(
                toReplicationConfig(replicationMeta, customReplicationFilter, replicationId));

        if (customReplicationDao.hasPendingParentDocs(customReplicationFilter)) {
            saveReplicationToCache(replicationMeta.getDeviceId(), customPushReplication);
            customPushReplication.setAppReplicationMeta(replicationMeta);
            return customPushReplication;
        } else {
            Logger.logCdr("[CustomReplicationHandlerV1][createPushReplication][else] Nothing to push as parent docs is empty");
        }
        return null;
    }

    /**
     * A cached push whose state equals the ACTIVE id is not handed out again, and null is
     * returned. Otherwise it is reused only while parent docs are pending. The cast requires the
     * object cached under this id to be a push replication; anything else throws
     * ClassCastException.
     */
    private CustomPushReplication createPushReplicationFromCache(ReplicationMetaEntity replicationMeta,
                                                                 ReplicationFilter customReplicationFilter,
                                                                 CustomReplicationBase customPushReplicationCache) {
        Logger.logCdr("[CustomReplicationHandlerV1][createPushReplication] Push replication with id "
                + customPushReplicationCache.getReplicationMeta().getReplicationId() + " retrieved from cache");
        if (customPushReplicationCache.getReplicationMeta().getState() == ReplicationState.ACTIVE.getId()) {
            Logger.logCdr("[CustomReplicationHandlerV1][createPushReplication] Nothing to push as push replication state is active");
            return null;
        }
        if (customReplicationDao.hasPendingParentDocs(customReplicationFilter)) {
            customPushReplicationCache.setAppReplicationMeta(replicationMeta);
            return (CustomPushReplication) customPushReplicationCache;
        } else {
            Logger.logCdr("[CustomReplicationHandlerV1][createPushReplication] Nothing to push as parent docs is empty");
            return null;
        }
    }

    /**
     * Removes the id and then puts the device's map back. For a device that was not cached, this
     * stores a new empty map, so the device key exists afterwards with no replications and
     * hasReplications still reports false.
     */
    private void removeReplicationFromCache(String deviceId, String replicationId) {
        Logger.logCdr("[CustomReplicationHandlerV1][removeReplicationFromCache] remove replicationId: " + replicationId + " from cache");
        ConcurrentHashMap<String, CustomReplicationBase> cdsReplications = new ConcurrentHashMap<>();
        if (replicationsByDevice.containsKey(deviceId)) {
            cdsReplications = replicationsByDevice.get(deviceId);
        }
        if (cdsReplications == null) {
            cdsReplications = new ConcurrentHashMap<>();
        } else {
            cdsReplications.remove(replicationId);
        }
        replicationsByDevice.put(deviceId, cdsReplications);
    }

    /**
     * Drops the device and every entry under it without stopping them, so callers stop or cancel
     * the entries first.
     */
    private void removeDeviceFromCache(String deviceId) {
        Logger.logCdr("[CustomReplicationHandlerV1][removeReplicationFromCache] remove deviceId: " + deviceId + " from cache");
        replicationsByDevice.remove(deviceId);
    }

    /**
     * Iterates rather than calling size() so each cached id is logged. The count is the number of
     * keys seen during this weakly consistent iteration.
     */
    private int countCachedReplications(ConcurrentHashMap<String, CustomReplicationBase> cachedReplications) {
        int count = 0;
        for (String replicationId : cachedReplications.keySet()) {
            Logger.logCdr("[CustomReplicationHandlerV1][canStartNewReplication] Already saved replication id in cached: " + replicationId);
            ++count;
        }
        return count;
    }

    /**
     * Sets the restart flag only once. Missing metadata, or metadata already flagged, causes no
     * DAO update.
     */
    private void requestRestartWhenPushReplication(String deviceId, String replicationId) {
        ReplicationMetaEntity replicationMeta = customReplicationDao.findReplicationMeta(deviceId, replicationId);
        if ((replicationMeta != null) && !replicationMeta.isRestartRequested()) {
            replicationMeta.setRestartRequested(true);
            customReplicationDao.updateReplicationMeta(replicationMeta);
            Logger.logCdr("[CustomReplicationHandlerV1][requestReplicationRestartWhenPushReplication] "
                    + "for replication : " + replicationMeta.getReplicationId()
                    + " when form id is empty");
        }
    }

    /**
     * putIfAbsent creates a device's inner map atomically, so two concurrent first saves for one
     * device end up in the same map. Saving an id that is already cached replaces the earlier
     * object without stopping it.
     */
    private void saveReplicationToCache(String deviceId, CustomReplicationBase customReplication) {
        Logger.logCdr("[CustomReplicationHandlerV1][saveReplicationToCache] Saving replicationId:" +
                " " + customReplication.getReplicationMeta().getReplicationId() + " to cache");
        ConcurrentHashMap<String, CustomReplicationBase> cdsReplications = new ConcurrentHashMap<>();
        ConcurrentHashMap<String, CustomReplicationBase> existing = replicationsByDevice.putIfAbsent(deviceId, cdsReplications);
        if (existing != null) {
            cdsReplications = existing;
        }
        cdsReplications.put(customReplication.getReplicationMeta().getReplicationId(), customReplication);
    }


    /**
     * True as soon as one device has a non-empty map. Devices left with empty maps are skipped.
     */
    @Override
    public boolean hasAnyReplications() {
        for (String deviceId : replicationsByDevice.keySet()) {
            if (hasReplications(deviceId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasReplications(String deviceId) {
        ConcurrentHashMap<String, CustomReplicationBase> cdsReplications = getDeviceReplications(deviceId);
        return cdsReplications.size() > 0;
    }

    /**
     * Flags the pull replication for the app version and the push replication for the form in
     * stored metadata; it does not stop anything in the cache. formId must be non-null, because
     * isEmpty is called on it.
     */
    @Override
    public void requestReplicationRestart(String deviceId, int appId, String appVersion, String environmentId,
                                          String formId) {
        Logger.logCdr("[CustomSpecificReplicationHandlerV1][requestReplicationRestart] begins "
                + "appId: " + appId + ", appVersion: " + appVersion + ", environmentId: "
                + environmentId + ", formId: " + formId + ", deviceId: " + deviceId);

        String pullReplicationId = SnapUtils.buildPullTag(appVersion);
        String pushReplicationId = SnapUtils.buildPushTag(appVersion, formId);

        ReplicationMetaEntity replicationMetaEntityPull = customReplicationDao.findReplicationMeta(deviceId, pullReplicationId);
        if ((replicationMetaEntityPull != null) && !replicationMetaEntityPull.isRestartRequested()) {
            replicationMetaEntityPull.setRestartRequested(true);
            customReplicationDao.updateReplicationMeta(replicationMetaEntityPull);
            Logger.logCdr("[ReplicationHandlerV1][requestReplicationRestart] for pullReplicationId: "
                    + replicationMetaEntityPull.getReplicationId());
        }

        ReplicationMetaEntity replicationMetaEntityPush = customReplicationDao.findReplicationMeta(deviceId, pushReplicationId);
        if ((replicationMetaEntityPush != null) && !replicationMetaEntityPush.isRestartRequested()) {
            replicationMetaEntityPush.setRestartRequested(true);
            customReplicationDao.updateReplicationMeta(replicationMetaEntityPush);
            Logger.logCdr("[ReplicationHandlerV1][requestReplicationRestart] for pushReplication: "
                    + replicationMetaEntityPush.getReplicationId());
        }

        // An empty formId stands for every form of the version. Only cached ids are scanned, so
        // with appVersion "2.1" any cached id containing "2.1-PUSH" is flagged, while stored
        // metadata with no cached object is not reached here.
        if (formId.isEmpty()) {
            ConcurrentHashMap<String, CustomReplicationBase> cdsReplications = getDeviceReplications(deviceId);
            for (String replicationId : cdsReplications.keySet()) {
                if (replicationId.contains(appVersion + "-PUSH")) {
                    requestRestartWhenPushReplication(deviceId, replicationId);
                }
            }
        }
        Logger.logCdr("[ReplicationHandlerV1][requestReplicationRestart] ends");
    }

    /**
     * Cancels each cached replication through stopCachedReplication, then drops the device key
     * itself.
     */
    @Override
    public void stopDeviceReplications(String deviceId) {
        ConcurrentHashMap<String, CustomReplicationBase> cdsReplications = getDeviceReplications(deviceId);
        for (String replicationId : cdsReplications.keySet()) {
            stopCachedReplication(deviceId, replicationId);
        }
        removeDeviceFromCache(deviceId);
    }

    /**
     * Calls stop() rather than cancel(). An id that is not cached leaves the cache unchanged.
     */
    @Override
    public void stopReplication(String deviceId, String replicationId) {
        CustomReplicationBase customReplication = findCachedReplication(deviceId, replicationId);
        if (customReplication != null) {
            customReplication.stop();

            // remove replication from cache
            removeReplicationFromCache(deviceId, replicationId);
        }
    }

    @Override
    public boolean containsReplication(String deviceId, String replicationId) {
        CustomReplicationBase customReplication = getCachedReplication(deviceId, replicationId);
        return customReplication != null;
    }

    /**
     * Cancels and evicts the version's pull replication and the form's push replication. With an
     * empty formId it also cancels every cached id containing appVersion + "-PUSH". Removing
     * entries while iterating the same map is permitted by ConcurrentHashMap.
     */
    @Override
    public void stopFormReplications(String deviceId, String appVersion, String formId) {
        String pullReplicationId = SnapUtils.buildPullTag(appVersion);
        String pushReplicationId = SnapUtils.buildPushTag(appVersion, formId);
        stopCachedReplication(deviceId, pullReplicationId);
        stopCachedReplication(deviceId, pushReplicationId);

        if (formId.isEmpty()) {
            //find this device's pushreplications and stop them
            ConcurrentHashMap<String, CustomReplicationBase> cdsReplications = getDeviceReplications(deviceId);
            for (String replicationId : cdsReplications.keySet()) {
                if (replicationId.contains(appVersion + "-PUSH")) {
                    stopCachedReplication(deviceId, replicationId);
                }
            }
        }
    }

    /**
     * Evicts the entry without stopping or cancelling the replication object.
     */
    @Override
    public void removeReplication(String deviceId, String replicationId) {
        removeReplicationFromCache(deviceId, replicationId);
    }

    /**
     * Stops each entry with stop() through stopReplication, unlike stopDeviceReplications, which
     * cancels, and then drops the device.
     */
    @Override
    public void removeDevice(String deviceId) {
        ConcurrentHashMap<String, CustomReplicationBase> cdsReplications = getDeviceReplications(deviceId);
        for (String replicationId : cdsReplications.keySet()) {
            stopReplication(deviceId, replicationId);
        }
        removeDeviceFromCache(deviceId);
    }

    /**
     * Both the cache key and the config take the id from the entity. The result is null in three
     * cases: a new push with no pending parent docs, a cached push that is active, or a cached
     * push with no pending parent docs.
     */
    @Override
    public CustomPushReplication createPushReplication(ReplicationMetaEntity replicationMetaEntity) {
        ReplicationFilter customReplicationFilter = toReplicationFilter(replicationMetaEntity);

        String replicationId = replicationMetaEntity.getReplicationId();

        // get previous push replication if exists for this filter
        CustomReplicationBase customPushReplicationCache = findCachedReplication(replicationMetaEntity.getDeviceId(),
                replicationId);

        if (customPushReplicationCache == null) {
            return createNewPushReplication(replicationMetaEntity, customReplicationFilter, replicationId);
        } else {
            return createPushReplicationFromCache(replicationMetaEntity, customReplicationFilter, customPushReplicationCache);
        }
    }

    /**
     * A pull replication is cached unconditionally, unlike a push. A worker is always constructed,
     * but it is only used when nothing is cached under the id; otherwise the cached object
     * replaces it.
     */
    @Override
    public CustomPullReplicationWorker createPullReplication(ReplicationMetaEntity replicationMetaEntity) {
        ReplicationFilter customReplicationFilter = toReplicationFilter(replicationMetaEntity);

        String replicationId = replicationMetaEntity.getReplicationId();

        CustomReplicationBase customPullReplication = new CustomPullReplicationWorker();

        if (findCachedReplication(replicationMetaEntity.getDeviceId(), replicationId) == null) {
            customPullReplication.setReplicationMeta(
                    toReplicationConfig(replicationMetaEntity, customReplicationFilter, replicationId));

            saveReplicationToCache(replicationMetaEntity.getDeviceId(), customPullReplication);

        } else {
            // A second lookup; it yields null if the entry was removed after the check above, and
            // the method then returns null.
            customPullReplication = findCachedReplication(replicationMetaEntity.getDeviceId(), replicationId);
        }
        // save cds app replication meta for later use
        if (customPullReplication != null) {
            customPullReplication.setAppReplicationMeta(replicationMetaEntity);

            // The cast requires the object cached under this id to be a pull worker; a push
            // replication cached under the same id would throw ClassCastException.
            return (CustomPullReplicationWorker) customPullReplication;
        } else {
            return null;
        }
    }

    /**
     * True when the cache holds the version's pull tag or the form's push tag. With an empty
     * formId, it also checks the push tag of every form id that formDetailHelper returns for the
     * app, environment and device. For example, forms "a" and "b" are checked as
     * buildPushTag(appVersion, "a") and buildPushTag(appVersion, "b").
     */
    @Override
    public boolean hasPendingFormReplication(String deviceId, int appId, String appVersion, String environmentId, String formId) {
        ConcurrentHashMap<String, CustomReplicationBase> cdsReplications = getDeviceReplications(deviceId);

        String pullReplicationId = SnapUtils.buildPullTag(appVersion);
        String pushReplicationId = SnapUtils.buildPushTag(appVersion, formId);
        if (cdsReplications != null) {
            if (cdsReplications.containsKey(pullReplicationId) || cdsReplications.containsKey(pushReplicationId)) {
                return true;
            }
        }

        if (formId.isEmpty()) {
            List<String> forms = formDetailHelper.getFormIds(appId, environmentId, deviceId);
            if (forms != null && !forms.isEmpty()) {
                for (String id : forms) {
                    String pushReplicationIdForId = SnapUtils.buildPushTag(appVersion, id);
                    if (cdsReplications != null && cdsReplications.containsKey(pushReplicationIdForId)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The synchronized keyword serialises capacity checks against each other, but the other cache
     * methods do not take this lock. With 2 apps the limit is 4; with 0 apps the check is 0 < 0,
     * so no capacity is reported.
     */
    public synchronized boolean hasCapacityForReplication() {
        if (replicationsByDevice != null) {
            int count = 0;
            for (String deviceId : replicationsByDevice.keySet()) {
                ConcurrentHashMap<String, CustomReplicationBase> customReplicationHashMap = replicationsByDevice.get(deviceId);
                if (customReplicationHashMap != null) {
                    count += countCachedReplications(customReplicationHashMap);
                }
            }
            return count < (appSharedPreferences.getApps().size() * MAX_REPLICATIONS_PER_APP);
        }
        return true;
    }
}
