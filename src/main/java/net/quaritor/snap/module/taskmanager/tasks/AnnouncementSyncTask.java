/*
 * Fetches announcements for one device from its configured server, stores them through the
 * announcement manager, and then sends a local broadcast. The caller must call
 * setAnnouncementRequest before the task runs, because that call also chooses between the group
 * (list) endpoint and the single-device endpoint. doInBackground builds a POST whose body is the
 * request serialized as JSON and passes it to requestAsync with a callback. The callback parses
 * the response body into either a list or one announcement and saves it. onPostExecute sends a
 * broadcast whose action follows the same group or single choice and carries the request's device
 * id and app id.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import announcement.Announcement;
import announcement.AnnouncementRequest;
import announcement.DeviceAnnouncementRequest;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import preferences.AppSharedPreferences;
import announcement.AnnouncementManager;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

public class AnnouncementSyncTask extends BackgroundTask<Void> {

    private final NetworkHelper networkHelper;
    private final GsonHelper gsonHelper;
    private final Context context;

    /**
     * Assigned only through setAnnouncementRequest; while it is null, doInBackground logs an error
     * and sends no request.
     */
    private AnnouncementRequest announcementRequest;
    /**
     * True for any request that is not a DeviceAnnouncementRequest; it picks the endpoint, the
     * parser and the broadcast action.
     */
    private boolean isGroupAnnouncement;
    private final AppSharedPreferences appSharedPreferences;
    private final AnnouncementManager announcementManager;

    @Inject
    public AnnouncementSyncTask(final Context appContext,
                                final NetworkHelper networkHelper,
                                final GsonHelper gsonHelper,
                                final AnnouncementManager announcementManager,
                                final AppSharedPreferences appSharedPreferences) {
        this.context = appContext;
        this.gsonHelper = gsonHelper;
        this.networkHelper = networkHelper;
        this.announcementManager = announcementManager;
        this.appSharedPreferences = appSharedPreferences;
    }

    @Override
    protected Void doInBackground() {

        // The request and the context must both be present, otherwise the method only logs and
        // returns null.
        if (null != announcementRequest && null != context) {

            String serverUrl = null;
            // An exception from the lookup is logged and leaves serverUrl null, so it ends the
            // task the same way a missing URL does.
            try {
                serverUrl = appSharedPreferences.getServerUrl(announcementRequest.getDeviceId());
            } catch (Exception e) {
                Logger.logError("[AnnouncementSyncTask][doInBackground] serverUrl error " + e);
            }
            if (serverUrl == null) {
                Logger.logError("[AnnouncementSyncTask][doInBackground] serverUrl is null ");
                return null;
            }
            // The endpoint name is joined directly onto the stored server URL with no separator
            // added, so that URL has to carry its own trailing path separator.
            String requestURL = isGroupAnnouncement ? serverUrl + "GetAppAnnouncementsForDevice" :  serverUrl + "GetAppAnnouncementForDevice";

            final NetworkRequest networkRequest = new NetworkRequest();
            networkRequest.setUrl(requestURL);
            networkRequest.setMethod(HttpMethod.POST);
            networkRequest.setDeviceId(announcementRequest.getDeviceId());
            networkRequest.setBody(gsonHelper.toJson(announcementRequest));

            networkHelper.requestAsync(networkRequest, new NetworkCallback() {
                @Override
                public void onSuccess(NetworkResponse networkResponse) {
                    // Exceptions from parsing or saving, such as malformed JSON, are caught and
                    // logged so they stay inside the callback.
                    try {

                        String responseData = networkResponse.getBody();
                        if (isGroupAnnouncement) {
                            processAnnouncements(responseData);
                        } else {
                            processAnnouncement(responseData);
                        }

                    } catch (Exception e) {
                        Logger.logError("[AnnouncementSyncTask][doInBackground] onSuccess error " + e);
                    }
                }

                @Override
                public void onFailure(NetworkResponse networkResponse) {
                    Logger.logError("[AnnouncementSyncTask][doInBackground] onFailure error " + networkResponse.getBody());
                }
            });

        } else {
            Logger.logError("[AnnouncementSyncTask][doInBackground] announcementRequest is null ");
        }
        return null;
    }

    /**
     * Saves every element of a JSON array, then marks element 0 as the latest, so the server's
     * ordering decides which one is latest. An empty body is skipped entirely, and an empty array
     * saves nothing and leaves the latest announcement unchanged.
     */
    private void processAnnouncements(final String jsonData) {

        if(!jsonData.isEmpty()) {
            // The anonymous TypeToken subclass captures the generic list type, so Gson builds
            // Announcement elements rather than generic maps.
            Type listType = new TypeToken<ArrayList<Announcement>>() {}.getType();
            List<Announcement> announcements = gsonHelper.fromJson(jsonData, listType);
            for(Announcement announcement : announcements) {
                announcementManager.saveAnnouncement(announcement);
            }
            if(!announcements.isEmpty()) {
                Announcement latestAnnouncement = announcements.get(0);
                announcementManager.updateLatestAnnouncement(latestAnnouncement);
            }
        }
    }

    /**
     * Parses a single announcement object and only saves it and marks it latest when its app id is
     * non-empty; a response whose app id is empty is dropped.
     */
    private void processAnnouncement(final String jsonData) {

        if(!jsonData.isEmpty()) {
            Type type = new TypeToken<Announcement>() {}.getType();

            Announcement announcement = gsonHelper.fromJson(jsonData, type);
            if(!announcement.getAppId().isEmpty()) {
                announcementManager.saveAnnouncement(announcement);
                announcementManager.updateLatestAnnouncement(announcement);
            }
        }

    }

    /**
     * The super call marks the task COMPLETED before the broadcast goes out.
     */
    @Override
    protected void onPostExecute(Void apps) {
        super.onPostExecute(apps);
        Intent announcementIntent;
        if(isGroupAnnouncement){
            announcementIntent= new Intent("announcementsUpdateBroadcast");
        } else {
            announcementIntent = new Intent("announcementUpdateBroadcast");
        }
        // Receivers get the device id and app id of the request, not those of the stored
        // announcements.
        announcementIntent.putExtra("deviceId",announcementRequest.getDeviceId());
        announcementIntent.putExtra("appId",announcementRequest.getAppId());

        LocalBroadcastManager.getInstance(context).sendBroadcast(announcementIntent);
    }


    public void setAnnouncementRequest(AnnouncementRequest announcementRequest) {
        // instanceof is false for null, so a null request also counts as a group request.
        isGroupAnnouncement = !(announcementRequest instanceof DeviceAnnouncementRequest);
        this.announcementRequest = announcementRequest;
    }
}
