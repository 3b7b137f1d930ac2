/*
 * Gson model of an app's web context: app type and id, a stack of PageContext entries for
 * navigation, a map of RecordContext values by string key, edit and delete permission flags, and
 * track-request display settings. Callers replace whole collections through the setters. The
 * getters return the same Stack and Map instances, so changes made through them show up in later
 * serialization.
 */
package net.quaritor.snap.model.plugin.webapplicationcontext;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.Stack;

public class WebApplicationContext {
    /**
     * Package-private and defaulting to 1, so the value stays 1 unless a setter call or a JSON
     * appType key replaces it.
     */
    @SerializedName("appType")
    int appType = 1;

    @SerializedName("appId")
    private int appId;

    /**
     * Gson writes a Stack as a JSON array from index 0 up, so the bottom entry comes first and the
     * top entry, the one peek returns, comes last.
     */
    @SerializedName("navigationStack")
    private Stack<net.quaritor.snap.model.plugin.webapplicationcontext.PageContext> navigationStack;

    @SerializedName("formsState")
    private Map<String, RecordContext> formsState;

    @SerializedName("isEditPermission")
    private boolean isEditPermission;

    @SerializedName("isDeletePermission")
    private boolean isDeletePermission;

    @SerializedName("displayTrackRequest")
    private boolean displayTrackRequest = false;

    @SerializedName("trackRequestLabel")
    private String trackRequestLabel = "";

    public int getAppType() {
        return appType;
    }

    public int getAppId() {
        return appId;
    }

    public Map<String, RecordContext> getFormsState() {
        return formsState;
    }

    public Stack<PageContext> getNavigationStack() {
        return navigationStack;
    }

    public String getTrackRequestLabel() {
        return trackRequestLabel;
    }

    public boolean isDeletePermission() {
        return isDeletePermission;
    }

    public boolean isDisplayTrackRequest() {
        return displayTrackRequest;
    }

    public boolean isEditPermission() {
        return isEditPermission;
    }

    public void setAppType(final int appTypeValue) {
        this.appType = appTypeValue;
    }

    public void setAppId(final int appIdValue) {
        this.appId = appIdValue;
    }

    public void setDeletePermission(final boolean isDeletePermissionValue) {
        this.isDeletePermission = isDeletePermissionValue;
    }

    public void setDisplayTrackRequest(final boolean displayTrackRequest) {
        this.displayTrackRequest = displayTrackRequest;
    }

    public void setEditPermission(final boolean isEditPermissionValue) {
        this.isEditPermission = isEditPermissionValue;
    }

    public void setFormsState(final Map<String, RecordContext> formsStateValue) {
        this.formsState = formsStateValue;
    }

    public void setNavigationStack(final Stack<PageContext> navigationStackValue) {
        this.navigationStack = navigationStackValue;
    }

    public void setTrackRequestLabel(final String trackRequestLabel) {
        this.trackRequestLabel = trackRequestLabel;
    }
}
