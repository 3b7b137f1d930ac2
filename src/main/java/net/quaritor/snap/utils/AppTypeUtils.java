package net.quaritor.snap.utils;

import com.google.inject.Inject;

import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.db.AppConfigInfo;

/** The type of an installed catalogue app, read from its stored details. */
public class AppTypeUtils {

    private final AppConfigDao appConfigDao;

    @Inject
    public AppTypeUtils(AppConfigDao appConfigDao) {
        this.appConfigDao = appConfigDao;
    }

    /** The app's type, or AppType.NONE when the tenant has no such app. */
    public AppType getAppType(String deviceId, int appId, String environmentId) {
        AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
        return appConfigInfo == null ? AppType.NONE : AppType.fromId(appConfigInfo.getAppType());
    }
}
