/*
 * Fetches and stores the access types of each element of a device's business apps. execute asks
 * AccessTypeManager first and calls fetch only for a device not yet marked. fetch sends one GET
 * and hands the body to an anonymous callback, which parses it with Gson. An unusable answer is
 * logged through onFailure. A good one is written row by row by store, and only then is the device
 * marked as fetched.
 */
package net.quaritor.snap.module.businessappmodule.services.accesstype;

import com.google.gson.annotations.SerializedName;
import com.google.inject.Inject;

import java.util.List;

import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import net.quaritor.snap.database.AppAccessTypeTimeStampDaoHelper;
import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import preferences.AppSharedPreferences;
import room.entities.AppElementAccess;

/**
 * Fetches the access type (access.AccessType value) of every element of the tenant's business
 * apps (GET device/apps/accessTypes) and stores them with each app's access type time stamp.
 * execute fetches once per device until AccessTypeManager is cleared; fetch always asks.
 */
public class BusinessAppAccessTypeExecutor {
    private final NetworkHelper networkHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final GsonHelper gsonHelper;
    private final AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper;
    private final AppAccessTypeTimeStampDaoHelper appAccessTypeTimeStampDaoHelper;
    private final AccessTypeManager accessTypeManager;

    @Inject
    public BusinessAppAccessTypeExecutor(NetworkHelper networkHelper, AppSharedPreferences appSharedPreferences,
                                         GsonHelper gsonHelper,
                                         AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper,
                                         AppAccessTypeTimeStampDaoHelper appAccessTypeTimeStampDaoHelper,
                                         AccessTypeManager accessTypeManager) {
        this.networkHelper = networkHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.gsonHelper = gsonHelper;
        this.appElementsAccessTypeDaoHelper = appElementsAccessTypeDaoHelper;
        this.appAccessTypeTimeStampDaoHelper = appAccessTypeTimeStampDaoHelper;
        this.accessTypeManager = accessTypeManager;
    }

    public void execute(String deviceId) {
        // The mark is set only after a successful store, so a failed or unusable answer leaves the
        // device unmarked and the next execute asks again.
        if (!accessTypeManager.hasAccessType(deviceId)) {
            fetch(deviceId);
        }
    }

    public void fetch(final String deviceId) {
        NetworkRequest request = new NetworkRequest();
        request.setDeviceId(deviceId);
        request.setMethod(HttpMethod.GET);
        request.setUrl(appSharedPreferences.getServerUrl(deviceId) + "device/apps/accessTypes");
        networkHelper.sendRequest(request, new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                AccessTypeResponse accessTypes = gsonHelper.fromJson(response.getBody(), AccessTypeResponse.class);
                // A body that does not parse, one with IsSuccessful false, or one with no Data all
                // go to onFailure, so they are only logged. For example, an HTTP 200 carrying
                // IsSuccessful false logs "failed: 200" and stores nothing.
                if (accessTypes == null || !accessTypes.isSuccessful || accessTypes.data == null) {
                    onFailure(response);
                    return;
                }
                // Store runs before the device is marked, so if store throws, the device stays
                // unmarked.
                store(deviceId, accessTypes.data);
                accessTypeManager.setAccessTypeFetched(deviceId);
            }

            @Override
            public void onFailure(NetworkResponse response) {
                Logger.logError("[BusinessAppAccessTypeExecutor][fetch] failed: " + response.getStatusCode());
            }
        });
    }

    private void store(String deviceId, List<AppAccessTypes> apps) {
        for (AppAccessTypes app : apps) {
            // An app with a null Elements list inserts no rows, but its time stamp is still
            // updated below.
            if (app.elements != null) {
                for (ElementAccessType element : app.elements) {
                    // Each element becomes one AppElementAccess row under the app's id. A missing
                    // DataGenyId is stored as an empty string, not null.
                    appElementsAccessTypeDaoHelper.insert(deviceId, new AppElementAccess(app.appId,
                            element.entityId, element.accessType, element.entityType,
                            element.dataGenyId == null ? "" : element.dataGenyId));
                }
            }
            // Updated once per app in the answer, after all of that app's elements are inserted.
            appAccessTypeTimeStampDaoHelper.updateTimeStamp(deviceId, app.appId);
        }
    }

    /** {IsSuccessful, Data: [AppAccessTypes]} */
    static class AccessTypeResponse {
        /**
         * Gson leaves a missing boolean false, so a body without IsSuccessful counts as a failure.
         */
        @SerializedName("IsSuccessful")
        boolean isSuccessful;
        @SerializedName("Data")
        List<AppAccessTypes> data;
    }

    static class AppAccessTypes {
        @SerializedName("AppId")
        String appId;
        @SerializedName("Elements")
        List<ElementAccessType> elements;
    }

    static class ElementAccessType {
        @SerializedName("EntityId")
        String entityId;
        @SerializedName("DataGenyId")
        String dataGenyId;
        /**
         * A missing EntityType or AccessType is left 0 by Gson.
         */
        @SerializedName("EntityType")
        int entityType;
        @SerializedName("AccessType")
        int accessType;
    }
}
