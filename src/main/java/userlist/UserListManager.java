package userlist;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.database.UserListPreferenceDao;
import net.quaritor.snap.model.multiformdata.WidgetData;
import net.quaritor.snap.module.userlist.executors.UserListPreferencePullExecutors;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkHelper;
import preferences.AppSharedPreferences;
import records.AppRecordData;

/**
 * The users (and groups) a tenant's signed-in user picks in user-list and group-list widgets: kept
 * as the user's preferences per app, fetched from the server when the user signs in, and removed
 * with the app or the user. It also notes, per tenant, a sign-out in progress and user details
 * still to be fetched.
 */
@Singleton
public class UserListManager {
    private final UserListPreferenceDao userListPreferenceDao;
    private final AppSharedPreferences appSharedPreferences;
    /** Taken lazily: the network helper's token refresh leads back here (AccessTokenUpdater). */
    private final Provider<NetworkHelper> networkHelper;
    private final GsonHelper gsonHelper;
    private final Map<String, Boolean> loggingOut = new ConcurrentHashMap<>();
    private final Map<String, Boolean> userDetailsPending = new ConcurrentHashMap<>();

    @Inject
    public UserListManager(UserListPreferenceDao userListPreferenceDao, AppSharedPreferences appSharedPreferences,
                           Provider<NetworkHelper> networkHelper, GsonHelper gsonHelper) {
        this.userListPreferenceDao = userListPreferenceDao;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.gsonHelper = gsonHelper;
    }

    /** Keeps the users picked in a user-list or group-list widget of a saved record. */
    public void updateUserList(String deviceId, WidgetData widgetData, AppRecordData appRecordData) {
        Object value = widgetData.getWidgetValue();
        if (value == null || String.valueOf(value).isEmpty()) {
            return;
        }
        try {
            JSONArray users = new JSONArray(value instanceof String ? (String) value : gsonHelper.toJson(value));
            userListPreferenceDao.createUserListPreference(String.valueOf(appRecordData.getMetaData().getAppId()),
                    appRecordData.getMetaData().getEnvironmentId(), widgetData, deviceId, users);
        } catch (JSONException e) {
            Logger.logException("[UserListManager][updateUserList] the widget value is not a list", e);
        }
    }

    /** After the user signs in to an app, fetches the user's preferences from the server. */
    public void saveUser(String deviceId, int appId, String environmentId) {
        new UserListPreferencePullExecutors(appSharedPreferences, networkHelper.get(), gsonHelper, userListPreferenceDao,
                deviceId, appId, environmentId).fetchUserListPreference();
    }

    public void removeUsersForApp(String appId, String environmentId, String deviceId) {
        userListPreferenceDao.deleteAppUserListPreference(appId, environmentId, deviceId);
    }

    public void removeAppUsers(String appId, String environmentId, String deviceId) {
        removeUsersForApp(appId, environmentId, deviceId);
    }

    public void removeUser(String deviceId) {
        userListPreferenceDao.deleteUserListPreferences(deviceId);
        loggingOut.remove(deviceId);
        userDetailsPending.remove(deviceId);
    }

    public void setLoggingOut(String deviceId, boolean isLoggingOut) {
        loggingOut.put(deviceId, isLoggingOut);
    }

    public void setUserDetailsPending(String deviceId, boolean isPending) {
        userDetailsPending.put(deviceId, isPending);
    }
}
