/*
 * Refreshes and re-enrolls device access tokens, merging overlapping requests per device so that
 * only one refresh request is in flight while later callers queue behind it. refreshToken and
 * refreshDeviceToken add the caller to pendingCallbacks, and the referer to pendingReferers. Only
 * a caller that finds the queue empty builds and sends the POST; sendSuccessCallbacks or
 * sendErrorCallbacks then empties the queue and notifies every queued callback. On success the new
 * tokens, API version and licence status are stored, and a tenant upgrade or, for refreshToken
 * only, revocation and deletion of unlicensed apps may follow before callbacks fire. Re-enrollment
 * goes to ReEnrollment with this object as listener, and its results drain the same per-device
 * queue.
 */
package net.quaritor.snap.module.tokenmanager;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.api.ApiResponse;
import app.api.TokenPair;
import app.handlers.DeleteAppHandler;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkRequestReferer;
import app.network.NetworkResponse;
import app.network.RequestType;
import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.database.MCAppPolicyDao;
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails;
import net.quaritor.snap.mcconnect.response.AIDLResponseError;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeDetail;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeResolver;
import net.quaritor.snap.module.deployment.ServerConnectionStore;
import net.quaritor.snap.module.enrollment.ReEnrollment;
import net.quaritor.snap.module.lockdown.utils.AidlResponseFactory;
import net.quaritor.snap.module.lockdown.utils.MCCallbacksHandler;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.SnapUtils;

import messaging.MessengerUtils;
import preferences.AppSharedPreferences;

public class UpdateDeviceAccessTokenHelper implements ReEnrollmentListener {

    /**
     * Per-device queue of callbacks waiting on a refresh or re-enrollment. A non-empty list means
     * a request is already running for that device; the drain methods replace the list with an
     * empty one instead of removing the key.
     */
    private final ConcurrentHashMap<String, List<TokenCallback>> pendingCallbacks;
    /**
     * Referers queued alongside the callbacks for the same device; when the queue drains they are
     * only logged, then discarded. Null referers from refreshDeviceToken are never added.
     */
    private final ConcurrentHashMap<String, List<NetworkRequestReferer>> pendingReferers;
    private final GsonHelper gsonHelper;
    private final NetworkHelper networkHelper;
    private final ServerConnectionStore serverConnectionUtils;
    private final ReEnrollment reEnrollment;
    private final TenantUpgradeResolver tenantUpgradeResolver;
    private final MCAppPolicyDao mcAppPolicyDao;
    private final AppSharedPreferences appSharedPreferences;
    private final Provider<DeleteAppHandler> deleteHandler;
    private final MCCallbacksHandler mcCallbacksHandler;
    private final AppConfigDao appConfigDao;
    private final EventLogsDaoHelper eventLogsDaoHelper;
    private final Context context;
    private final MessengerUtils messengerUtils;

    @Inject
    public UpdateDeviceAccessTokenHelper(final NetworkHelper networkHelper,
                                         final GsonHelper gsonHelper,
                                         final ServerConnectionStore serverConnectionStore,
                                         final ReEnrollment reEnrollment,
                                         final TenantUpgradeResolver tenantUpgradeResolver,
                                         final MCAppPolicyDao snapAppDetailsDao,
                                         final AppSharedPreferences appSharedPreferences,
                                         final Provider<DeleteAppHandler> deleteHandler,
                                         final MCCallbacksHandler mcCallbacksHandler,
                                         final AppConfigDao appConfigDao,
                                         final EventLogsDaoHelper eventLogsDaoHelper,
                                         final MessengerUtils messengerUtils,
                                         final Context context) {

        pendingCallbacks = new ConcurrentHashMap<>();
        pendingReferers = new ConcurrentHashMap<>();
        this.networkHelper = networkHelper;
        this.gsonHelper = gsonHelper;
        this.serverConnectionUtils = serverConnectionStore;
        this.reEnrollment = reEnrollment;
        this.tenantUpgradeResolver = tenantUpgradeResolver;
        this.mcAppPolicyDao = snapAppDetailsDao;
        this.appConfigDao = appConfigDao;
        this.appSharedPreferences = appSharedPreferences;
        this.deleteHandler = deleteHandler;
        this.mcCallbacksHandler = mcCallbacksHandler;
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.messengerUtils = messengerUtils;
        this.context = context;
    }

    /**
     * Appends to the device's existing list or to a fresh one, then puts the list back so a fresh
     * list is kept in the map. A null callback is still added, while a null referer is skipped.
     * Example: the first call for "d1" stores [cb1], and a second call while that request is
     * pending gives [cb1, cb2].
     */
    private void addPendingCallback(final String deviceId,
                                    final TokenCallback updateAccessTokenCallback,
                                    final NetworkRequestReferer networkRequestReferer) {
        List<TokenCallback> callbacks = callbacksFor(deviceId);
        callbacks.add(updateAccessTokenCallback);
        pendingCallbacks.put(deviceId, callbacks);

        List<NetworkRequestReferer> networkRequestReferers = referersFor(deviceId);
        if (networkRequestReferer != null) {
            networkRequestReferers.add(networkRequestReferer);
        }
        pendingReferers.put(deviceId, networkRequestReferers);
    }

    /**
     * Stores an empty list rather than removing the key; referersFor treats both cases the same.
     */
    private void resetReferers(final String deviceId) {
        List<NetworkRequestReferer> emptyNetworkRequestReferers = new ArrayList<>();
        pendingReferers.put(deviceId, emptyNetworkRequestReferers);
    }

    /**
     * After this, hasPendingCallbacks is false again, so the next refresh for the device sends a
     * new request.
     */
    private void resetCallbacks(final String deviceId) {
        List<TokenCallback> emptyCallbacks = new ArrayList<>();
        pendingCallbacks.put(deviceId, emptyCallbacks);
    }

    /**
     * Records one error event per revocation when the device still has installed apps without
     * lockdown; the message arguments are left empty.
     */
    private void logUninstalledNoLicenses(final String deviceId) {
        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setClassName("UpdateDeviceAccessTokenHelper");
        eventLogBuilder.setMethodName("generateAllUninstalledEventLog");
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setCategory(LogCategory.APP);
        eventLogBuilder.setLevel(LogLevel.ERROR);
        EventLog log = EventLog.create("el_app_uninstalled_no_licenses", deviceId, eventLogBuilder, "", "", "", "");
        eventLogsDaoHelper.saveLog(log);
    }

    /**
     * Records an install-failure event for one policy app with its package and app name; it is
     * used when the device has no installed apps without lockdown.
     */
    private void logInstallFailedNoLicense(final String deviceId, final SnapAppDetails snapAppDetails) {
        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setPackageName(snapAppDetails.getPackageName());
        eventLogBuilder.setAppName(snapAppDetails.getAppName());
        eventLogBuilder.setClassName("UpdateDeviceAccessTokenHelper");
        eventLogBuilder.setMethodName("generateNoLicenseEventLog");
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setCategory(LogCategory.APP);
        eventLogBuilder.setLevel(LogLevel.ERROR);
        EventLog log = EventLog.create("el_app_install_failed_no_licenses", deviceId, eventLogBuilder, snapAppDetails.getAppName(), "", "", "");
        eventLogsDaoHelper.saveLog(log);
    }

    /**
     * Returns the stored list itself, so callers that change it change the map. An absent key
     * yields a new empty list that is kept only if put back.
     */
    private List<NetworkRequestReferer> referersFor(final String deviceId) {
        List<NetworkRequestReferer> networkRequestReferers = pendingReferers.get(deviceId);
        return networkRequestReferers == null ? new ArrayList<>() : networkRequestReferers;
    }

    /**
     * Same lookup as referersFor, for callbacks.
     */
    private List<TokenCallback> callbacksFor(final String deviceId) {
        List<TokenCallback> callbacks = pendingCallbacks.get(deviceId);
        return callbacks == null ? new ArrayList<>() : callbacks;
    }

    /**
     * True while a refresh or re-enrollment for the device has queued callbacks that have not yet
     * been drained.
     */
    private boolean hasPendingCallbacks(final String deviceId) {
        return !callbacksFor(deviceId).isEmpty();
    }

    private void sendErrorCallbacks(final NetworkResponse response) {

        Logger.logDebug("[UpdateDeviceAccessTokenHelper][sendTokenErrorCallBacks] ");

        String deviceId = response.getNetworkRequest().getDeviceId();

        // The queue is taken and reset before any callback runs. Callers that arrive during
        // notification therefore start a new request instead of joining the list being iterated.
        List<TokenCallback> accessTokenCallbacks = callbacksFor(deviceId);
        resetCallbacks(deviceId);

        List<NetworkRequestReferer> networkRequestReferrers = referersFor(deviceId);
        resetReferers(deviceId);

        Logger.logDebug("[UpdateDeviceAccessTokenHelper][sendTokenErrorCallBacks] networkRequestReferrers size: " + networkRequestReferrers.size());
        for (NetworkRequestReferer networkRequestReferer : networkRequestReferrers) {
            Logger.logDebug("[UpdateDeviceAccessTokenHelper][sendTokenErrorCallBacks] referer: " + networkRequestReferer.getNetworkRequest().getUrl());
        }

        for (TokenCallback accessTokenCallback : accessTokenCallbacks) {
            if (accessTokenCallback != null) {
                // A 401 response clears the queue without calling any callback. Any other status,
                // such as 500, goes to onError of each non-null callback.
                if (response.getStatusCode() != 401)
                    accessTokenCallback.onError(response.getStatusCode());
            }
        }
    }

    /**
     * tokenProvider is true only from refreshToken and enables the licence check.
     * refreshDeviceToken passes false with a null list, so that null list never reaches
     * revokeUnlicensedApps.
     */
    private void sendSuccessCallbacks(final NetworkResponse response, boolean tokenProvider, final List<SnapAppDetails> snapAppDetailsList) {

        Logger.logDebug("[UpdateDeviceAccessTokenHelper][sendTokenSuccessCallBacks] ");

        String responseBody = response.getBody();

        String deviceId = response.getNetworkRequest().getDeviceId();

        // The body's isSuccess flag decides between the success and error paths, so a network
        // success whose body reports failure still ends in onError with the HTTP status, e.g.
        // onError(200).
        final ApiResponse apiResponse = gsonHelper.fromJson(
                responseBody,
                ApiResponse.class);

        List<TokenCallback> accessTokenCallbacks = callbacksFor(deviceId);
        resetCallbacks(deviceId);

        List<NetworkRequestReferer> networkRequestReferrers = referersFor(deviceId);
        resetReferers(deviceId);

        Logger.logDebug("[UpdateDeviceAccessTokenHelper][sendTokenSuccessCallBacks] networkRequestReferrers size: " + networkRequestReferrers.size());
        for (NetworkRequestReferer networkRequestReferer : networkRequestReferrers) {
            Logger.logDebug("[UpdateDeviceAccessTokenHelper][sendTokenSuccessCallBacks] referer: " +
                    networkRequestReferer.getNetworkRequest().getUrl());
        }

        // Token storage, the licence update and the upgrade or licence check are inside the
        // callback loop, so they run once per non-null callback; with an empty queue nothing is
        // stored.
        for (TokenCallback accessTokenCallback : accessTokenCallbacks) {
            if (accessTokenCallback != null) {
                if (apiResponse.isSuccess()) {

                    // Both new tokens are saved before the callback runs, so requests that retry
                    // on success read the refreshed values from the store.
                    serverConnectionUtils.setToken(deviceId,
                            apiResponse.getData().getAccessToken());
                    serverConnectionUtils.setRefreshToken(deviceId,
                            apiResponse.getData().getRefreshToken());

                    // The API version and licence status are both read from the parsed new access
                    // token, and are saved before the licence check below queries hasDeviceLicense
                    // for the same device.
                    serverConnectionUtils.saveAgentApiVersion(
                            deviceId,
                            SnapUtils.parseToken(
                                    apiResponse.getData().getAccessToken(),
                                    gsonHelper),
                            false);

                    serverConnectionUtils.saveDeviceLicenceStatus(deviceId, SnapUtils.parseToken(
                            apiResponse.getData().getAccessToken(),
                            gsonHelper));

                    final TenantUpgradeDetail tenantUpgradeDetail = tenantUpgradeResolver.getTenantUpgradeDetail(deviceId);

                    // A required tenant upgrade takes precedence and skips the licence check;
                    // either way the success callback still fires afterwards.
                    if (tenantUpgradeDetail.requiresUpgrade()) {
                        Logger.logDebug("[UpdateDeviceAccessTokenHelper][sendTokenSuccessCallBacks] Tenant upgrade required");
                        tenantUpgradeResolver.handleTenantUpgrade(tenantUpgradeDetail);
                    } else if (appSharedPreferences.isLicenseRequired(deviceId) && !serverConnectionUtils.hasDeviceLicense(deviceId) && tokenProvider) {
                        Logger.logDebug("[UpdateDeviceAccessTokenHelper][sendTokenSuccessCallBacks] Delete app apps as license is not available");

                        //fail pending installs and delete all apps as the device has no license
                        revokeUnlicensedApps(deviceId, snapAppDetailsList);
                        deleteAllAppsUnlicensed(deviceId);
                    } else {
                        Logger.logDebug("[UpdateDeviceAccessTokenHelper][sendTokenSuccessCallBacks] Sending success callback");
                    }

                    accessTokenCallback.onSuccess(apiResponse.getData().getAccessToken(), apiResponse.getData().getRefreshToken());
                } else {
                    Logger.logDebug("[UpdateDeviceAccessTokenHelper][sendTokenSuccessCallBacks] Sending failure callback as response is not success");
                    accessTokenCallback.onError(response.getStatusCode());
                }
            } else {
                Logger.logDebug("[UpdateDeviceAccessTokenHelper][sendTokenSuccessCallBacks] Callback is null");
            }
        }
    }

    /**
     * Example: with two policy apps and no installed apps without lockdown, two install-failed
     * events are logged and two failure callbacks sent. If such installed apps exist, one
     * uninstall event is logged instead, and the same two callbacks are sent.
     */
    private void revokeUnlicensedApps(String deviceId, List<SnapAppDetails> snapAppDetailsList) {
        List<AppConfigInfo> appConfigInfoList = appConfigDao.getAppDetailsWithoutLockdown(deviceId);
        if (!appConfigInfoList.isEmpty()) {
            logUninstalledNoLicenses(deviceId);
        }
        for (SnapAppDetails snapAppDetails : snapAppDetailsList) {
            // Each policy app gets its own error object with code 762 and the localized revoke
            // message.
            AIDLResponseError mcAidlResponseError = AidlResponseFactory.INSTANCE
                    .createErrorWithMessage(
                            762,
                            context.getString(R.string.app_installation_failed_due_to_license_revoke));
            if (appConfigInfoList.isEmpty()) {
                logInstallFailedNoLicense(deviceId, snapAppDetails);
            }
            mcCallbacksHandler.sendSnapAppInstallFailureCallback(snapAppDetails, mcAidlResponseError);
        }
    }

    /**
     * Uses the same take-reset-notify order as the network paths: every queued non-null callback
     * receives the re-enrollment tokens, and the referers are only logged.
     */
    @Override
    public void onReEnrollmentSuccess(String deviceId, String accessToken, String refreshToken) {
        Logger.logDebug("[UpdateDeviceAccessTokenHelper][onReEnrollmentSuccess] ");

        List<TokenCallback> accessTokenCallbacks = callbacksFor(deviceId);
        resetCallbacks(deviceId);

        List<NetworkRequestReferer> networkRequestReferrers = referersFor(deviceId);
        resetReferers(deviceId);

        Logger.logDebug("[UpdateDeviceAccessTokenHelper][onReEnrollmentSuccess] networkRequestReferrers size: " + networkRequestReferrers.size());
        for (NetworkRequestReferer networkRequestReferer : networkRequestReferrers) {
            Logger.logDebug("[UpdateDeviceAccessTokenHelper][onReEnrollmentSuccess] referer: " +
                    networkRequestReferer.getNetworkRequest().getUrl());
        }

        for (TokenCallback accessTokenCallback : accessTokenCallbacks) {
            if (accessTokenCallback != null) {
                accessTokenCallback.onSuccess(
                        accessToken,
                        refreshToken);
            }
        }
    }

    @Override
    public void onReEnrollmentError(String deviceId, int errorCode) {
        Logger.logDebug("[UpdateDeviceAccessTokenHelper][onReEnrollmentError] ");

        List<TokenCallback> accessTokenCallbacks = callbacksFor(deviceId);
        resetCallbacks(deviceId);

        List<NetworkRequestReferer> networkRequestReferrers = referersFor(deviceId);
        resetReferers(deviceId);

        Logger.logDebug("[UpdateDeviceAccessTokenHelper][onReEnrollmentError] networkRequestReferrers size: " + networkRequestReferrers.size());
        for (NetworkRequestReferer networkRequestReferer : networkRequestReferrers) {
            Logger.logDebug("[UpdateDeviceAccessTokenHelper][onReEnrollmentError] referer: " +
                    networkRequestReferer.getNetworkRequest().getUrl());
        }

        for (TokenCallback accessTokenCallback : accessTokenCallbacks) {
            if (accessTokenCallback != null) {
                accessTokenCallback.onError(errorCode);
            }
        }
    }

    /**
     * The delete handler is fetched from its provider at call time. If deletion is interrupted,
     * the exception is logged rather than rethrown, and the catalog refresh message is not sent.
     */
    public void deleteAllAppsUnlicensed(final String deviceId) {
        try {
            deleteHandler.get().deleteAppsForDevice(deviceId);
            messengerUtils.sendMessage("REFRESH_CATALOG", deviceId);

        } catch (InterruptedException e) {

            Logger.logException("[UpdateDeviceAccessTokenHelper][deleteAllAppsUnlicensed] Command Execution failed, message : " + e.getMessage(), e);
        }
    }

    /**
     * A refresh without a referer: the caller's flag sets the licence header instead of the stored
     * policy list, and the success path skips licence revocation.
     */
    public void refreshDeviceToken(final String entityId,
                                   boolean isEmptySnapAppDetailsList,
                                   TokenCallback updateAccessTokenCallback) {
        // A request for this device is already running, so this callback just waits for that
        // request's result.
        if (hasPendingCallbacks(entityId)) {
            addPendingCallback(entityId, updateAccessTokenCallback, null);
            return;
        }

        addPendingCallback(entityId, updateAccessTokenCallback, null);

        // The body pairs the stored device secret, placed in the access-token slot, with the
        // stored refresh token.
        String refreshToken = serverConnectionUtils.getRefreshToken(entityId);
        String accessToken = serverConnectionUtils.getDeviceSecret(entityId);

        TokenPair tokenPair = new TokenPair();
        tokenPair.setAccessToken(accessToken);
        tokenPair.setRefreshToken(refreshToken);

        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setRequestType(RequestType.DEVICE_REFRESH_TOKEN);
        networkRequest.setDeviceId(entityId);
        // "True" requests a licence when the caller has policy apps; passing true for
        // isEmptySnapAppDetailsList sends "False".
        networkRequest.addHeader("McDeviceLicenseRequested", !isEmptySnapAppDetailsList ? "True" : "False");
        networkRequest.setBody(
                gsonHelper.toJson(tokenPair));
        // The agent API base URI is joined directly to "refreshtoken" with no separator added, so
        // the base is expected to end with one.
        networkRequest.setUrl(String.format("%srefreshtoken", serverConnectionUtils.getAgentApiUri(entityId)));
        networkRequest.setMethod(HttpMethod.POST);

        // Either outcome drains the whole device queue, including callbacks that joined after this
        // request was sent.
        networkHelper.sendRequest(networkRequest, new NetworkCallback() {

            @Override
            public void onFailure(NetworkResponse response) {
                sendErrorCallbacks(response);
            }

            @Override
            public void onSuccess(NetworkResponse response) {
                sendSuccessCallbacks(response, false, null);
            }
        });
    }

    public void refreshToken(final NetworkRequestReferer networkRequestReferer,
                             final TokenCallback updateAccessTokenCallback) {

        String deviceId = networkRequestReferer.getNetworkRequest().getDeviceId();
        // Same merging as refreshDeviceToken: a running request for the device absorbs this
        // caller.
        if (hasPendingCallbacks(deviceId)) {
            addPendingCallback(deviceId, updateAccessTokenCallback, networkRequestReferer);
            return;
        }

        addPendingCallback(deviceId, updateAccessTokenCallback, networkRequestReferer);

        // Loaded once and captured by the response callback, so the same list sets the licence
        // header and drives any later revocation. Example: three policy apps give the header
        // "True", and on licence loss those three apps get failure callbacks.
        final List<SnapAppDetails> snapAppDetailsList = mcAppPolicyDao.getMcAppPolicy(deviceId);

        String refreshToken = serverConnectionUtils.getRefreshToken(deviceId);
        String accessToken = serverConnectionUtils.getDeviceSecret(deviceId);

        TokenPair tokenPair = new TokenPair();
        tokenPair.setAccessToken(accessToken);
        tokenPair.setRefreshToken(refreshToken);

        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setRequestType(RequestType.DEVICE_REFRESH_TOKEN);
        networkRequest.setDeviceId(deviceId);
        networkRequest.setBody(
                gsonHelper.toJson(tokenPair));
        networkRequest.addHeader("McDeviceLicenseRequested", !snapAppDetailsList.isEmpty() ? "True" : "False");
        networkRequest.setUrl(String.format("%srefreshtoken", serverConnectionUtils.getAgentApiUri(deviceId)));
        networkRequest.setMethod(HttpMethod.POST);
        // The referer is attached to the outgoing request as well as queued.
        networkRequest.setReferer(networkRequestReferer);

        networkHelper.sendRequest(networkRequest, new NetworkCallback() {

            @Override
            public void onFailure(NetworkResponse response) {
                sendErrorCallbacks(response);
            }

            @Override
            public void onSuccess(NetworkResponse response) {
                sendSuccessCallbacks(response, true, snapAppDetailsList);
            }
        });
    }

    /**
     * The callback goes straight to startReEnrollment instead of being queued. This object, as
     * listener, drains whatever refresh callbacks are queued for the device when re-enrollment
     * finishes.
     */
    public void reEnrollDevice(String entityId, TokenCallback updateAccessTokenCallback) {
        String developerId = serverConnectionUtils.getClientSecret(entityId);

        String developerProviderId = serverConnectionUtils.getDeveloperProviderName(entityId);

        reEnrollment.startReEnrollment(
                entityId,
                developerId,
                developerProviderId,
                updateAccessTokenCallback,
                this);
    }

    /**
     * Re-enrollment uses only the device id from the referer's request.
     */
    public void reEnroll(NetworkRequestReferer networkRequestReferer, TokenCallback updateAccessTokenCallback) {
        reEnrollDevice(
                networkRequestReferer.getNetworkRequest().getDeviceId(),
                updateAccessTokenCallback);
    }
}
