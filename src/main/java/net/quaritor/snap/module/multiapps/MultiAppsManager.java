package net.quaritor.snap.module.multiapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.session.SessionState;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.utils.Logger;

/**
 * The web apps that are open at once, one session each (a tenant's device id, app id and environment
 * id), in the order they were last used. Each app runs in a task of its own; closing a session
 * finishes that task. The recents screen lists these sessions.
 */
@Singleton
public class MultiAppsManager {

    private final Context context;
    private final AppConfigDao appConfigDao;
    private final Map<String, SessionState> sessions = new LinkedHashMap<>();
    private String activeDeviceId;

    @Inject
    public MultiAppsManager(Context context, AppConfigDao appConfigDao) {
        this.context = context;
        this.appConfigDao = appConfigDao;
    }

    private static String key(String deviceId, int appId, String environmentId) {
        return deviceId + "|" + appId + "|" + environmentId;
    }

    private static boolean isOfDevice(SessionState session, String deviceId) {
        return deviceId != null && deviceId.equals(session.getAppConfig().getDeviceId());
    }

    public void setActiveDeviceId(String deviceId) {
        activeDeviceId = deviceId;
    }

    // ---- launching ----

    /** The intent that opens the app, in the task of its session when it has one. */
    public Intent getLaunchIntent(String deviceId, int appId, String environmentId, String parent, Context from) {
        Intent intent = new Intent(from, AppActivity.class);
        intent.setData(Uri.parse("snapapp://" + deviceId + "/" + appId + "/" + environmentId));
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("appId", appId);
        intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
        intent.putExtra("INTENT_EXTRA_PARENT", parent);
        AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
        if (appConfigInfo != null) {
            intent.putExtra("appName", appConfigInfo.getAppName());
        }
        // One task per app: the same data finds the task the app already runs in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public void launchApp(String deviceId, int appId, String environmentId, String parent, Context from) {
        Logger.logDebug("[MultiAppsManager][launchApp] " + key(deviceId, appId, environmentId) + " from " + parent);
        from.startActivity(getLaunchIntent(deviceId, appId, environmentId, parent, from));
    }

    public void launchApp(String deviceId, int appId, String environmentId) {
        launchApp(deviceId, appId, environmentId, "APP_SOURCE_WITHIN_APP", context);
    }

    public void startApp(String deviceId, int appId, String environmentId, String parent, Context from) {
        launchApp(deviceId, appId, environmentId, parent, from);
    }

    public void openApp(String deviceId, int appId, String environmentId, String parent, Context from) {
        launchApp(deviceId, appId, environmentId, parent, from);
    }

    // ---- sessions ----

    /** Called by a shown app: it becomes the most recently used session. */
    public synchronized void updateRecents(String deviceId, int appId, String environmentId, Activity activity) {
        String key = key(deviceId, appId, environmentId);
        SessionState session = sessions.remove(key);
        if (session == null) {
            session = new SessionState();
            AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
            if (appConfigInfo == null) {
                Logger.logError("[MultiAppsManager][updateRecents] no app configuration for " + key);
                return;
            }
            session.setAppConfig(appConfigInfo);
            session.setParentSource(activity.getIntent().getStringExtra("INTENT_EXTRA_PARENT"));
        }
        session.setActivity(activity);
        session.setTaskId(activity.getTaskId());
        session.setLastUsedTimestamp(System.currentTimeMillis());
        sessions.put(key, session);
    }

    public synchronized void updateScreenshot(String deviceId, int appId, String environmentId, File capture, File thumbnail, boolean portrait) {
        SessionState session = sessions.get(key(deviceId, appId, environmentId));
        if (session != null) {
            session.setPortrait(portrait);
            if (portrait) {
                session.setPortraitScreenshot(capture);
                session.setLandscapeScreenshot(thumbnail);
            } else {
                session.setLandscapeScreenshot(capture);
                session.setPortraitScreenshot(thumbnail);
            }
        }
    }

    /** The sessions of a tenant, least recently used first. */
    public synchronized List<SessionState> getOpenedApps(String deviceId) {
        List<SessionState> result = new ArrayList<>();
        for (SessionState session : sessions.values()) {
            if (isOfDevice(session, deviceId)) {
                result.add(session);
            }
        }
        return result;
    }

    public List<SessionState> getOpenSessions(String deviceId) {
        return getOpenedApps(deviceId);
    }

    public List<SessionState> getSessionsForDevice(String deviceId) {
        return getOpenedApps(deviceId);
    }

    public List<SessionState> getAppSessions(String deviceId) {
        return getOpenedApps(deviceId);
    }

    public List<SessionState> getSessions(String deviceId) {
        return getOpenedApps(deviceId);
    }

    public List<SessionState> getApps(String deviceId) {
        return getOpenedApps(deviceId);
    }

    /** The sessions whose app is still showing (its activity not finished). */
    public List<SessionState> getVisibleApps(List<SessionState> sessionStates) {
        List<SessionState> result = new ArrayList<>();
        for (SessionState session : sessionStates) {
            if (session.getActivity() != null && !session.getActivity().isFinishing()) {
                result.add(session);
            }
        }
        return result;
    }

    public synchronized boolean hasOpenSessions() {
        return !sessions.isEmpty();
    }

    /** Whether the app is open, so that it can take a message itself. */
    public synchronized boolean isAppOpen(String deviceId, String appId, String environmentId) {
        return sessions.containsKey(deviceId + "|" + appId + "|" + environmentId);
    }

    // ---- closing ----

    /** Drops the session of an app that is closing itself. */
    public synchronized void removeSession(String deviceId, int appId, String environmentId) {
        sessions.remove(key(deviceId, appId, environmentId));
    }

    public synchronized void closeSession(String deviceId, int appId, String environmentId) {
        SessionState session = sessions.remove(key(deviceId, appId, environmentId));
        if (session != null && session.getActivity() != null) {
            session.getActivity().finishAndRemoveTask();
            session.clearActivity();
        }
    }

    public void closeApp(String deviceId, int appId, String environmentId) {
        closeSession(deviceId, appId, environmentId);
    }

    public void removeApp(String deviceId, int appId, String environmentId) {
        closeSession(deviceId, appId, environmentId);
    }

    public void releaseApp(String deviceId, int appId, String environmentId) {
        closeSession(deviceId, appId, environmentId);
    }

    public void closeRevokedApp(String deviceId, int appId, String environmentId) {
        closeSession(deviceId, appId, environmentId);
    }

    /** An app that a server command changed is closed, so that it opens in its new state. */
    public void handleAppCommand(String deviceId, int appId, String environmentId) {
        closeSession(deviceId, appId, environmentId);
    }

    /** The app is closed and opened again, which loads its newest installed version. */
    public void updateApp(String deviceId, int appId, String environmentId) {
        closeSession(deviceId, appId, environmentId);
        launchApp(deviceId, appId, environmentId);
    }

    public synchronized void closeAllApps(String deviceId) {
        for (SessionState session : getOpenedApps(deviceId)) {
            AppConfigInfo config = session.getAppConfig();
            closeSession(deviceId, Integer.parseInt(config.getAppId()), config.getEnvironmentId());
        }
    }

    public void closeDeviceApps(String deviceId) {
        closeAllApps(deviceId);
    }

    public void closeTenantApps(String deviceId) {
        closeAllApps(deviceId);
    }

    public void removeTenantApps(String deviceId) {
        closeAllApps(deviceId);
    }

    public void removeDeviceApps(String deviceId) {
        closeAllApps(deviceId);
    }

    public void removeApps(String deviceId) {
        closeAllApps(deviceId);
    }

    public void removeTenant(String deviceId) {
        closeAllApps(deviceId);
    }

    public void closeAllSessions(String deviceId) {
        closeAllApps(deviceId);
    }

    public void clearSessionsForDevice(String deviceId) {
        closeAllApps(deviceId);
    }

    public void cancelAppTasks(String deviceId) {
        closeAllApps(deviceId);
    }

    public synchronized void closeAllApps() {
        for (SessionState session : new ArrayList<>(sessions.values())) {
            if (session.getActivity() != null) {
                session.getActivity().finishAndRemoveTask();
                session.clearActivity();
            }
        }
        sessions.clear();
    }

    public void killOpenedApps() {
        closeAllApps();
    }

    public void clearAllSessions() {
        closeAllApps();
    }

    /** The store is opened for an update of the app itself: no web app stays open meanwhile. */
    public void onStoreOpened() {
        closeAllApps();
    }

    public void onUpgradeLaunched() {
        closeAllApps();
    }

    public void notifyUpdateStarted() {
        closeAllApps();
    }
}
