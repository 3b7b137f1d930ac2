package net.quaritor.snap.module.multiapps;

import com.google.inject.Inject;

import app.session.SessionState;

/** Hands out the open session of a tenant's app, or null when the app is not open. */
public class MultiAppProviderImpl implements MultiAppProvider<SessionState> {

    private final MultiAppsManager multiAppsManager;

    @Inject
    public MultiAppProviderImpl(MultiAppsManager multiAppsManager) {
        this.multiAppsManager = multiAppsManager;
    }

    @Override
    public SessionState getSuitableObject(String deviceId, int appId, String environmentId) {
        for (SessionState session : multiAppsManager.getOpenedApps(deviceId)) {
            if (String.valueOf(appId).equals(session.getAppConfig().getAppId())
                    && environmentId.equals(session.getAppConfig().getEnvironmentId())) {
                return session;
            }
        }
        return null;
    }
}
