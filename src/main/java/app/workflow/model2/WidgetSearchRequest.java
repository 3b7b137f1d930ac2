/*
 * Describes a search request body: the app, environment and widget data identifiers that scope the
 * search, plus the text to search for, serialized by Gson under the keys shown.
 */
package app.workflow.model2;

import com.google.gson.annotations.SerializedName;

public class WidgetSearchRequest {
    @SerializedName("appId")
    private String appId;
    @SerializedName("envId")
    private String envId;
    @SerializedName("widgetDataGenyId")
    private String widgetDataGenyId;
    /**
     * Unset fields stay null, and Gson by default leaves null fields out of its output, so an
     * unset key is absent rather than sent as null.
     */
    @SerializedName("searchText")
    private String searchText;

    public String getEnvId() {
        return this.envId;
    }

    public String getSearchText() {
        return this.searchText;
    }

    public String getWidgetDataGenyId() {
        return this.widgetDataGenyId;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEnvId(String envId) {
        this.envId = envId;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setWidgetDataGenyId(String widgetDataGenyId) {
        this.widgetDataGenyId = widgetDataGenyId;
    }
}
