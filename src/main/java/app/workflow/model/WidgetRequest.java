/*
 * Carries the string identifiers and search text for a widget data request, each bound to a JSON
 * key through @SerializedName; there is no constructor, so every field is null until its setter
 * runs.
 */
package app.workflow.model;

import com.google.gson.annotations.SerializedName;

public class WidgetRequest
{
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("appId")
    private String appId;

    @SerializedName("envId")
    private String envId;

    @SerializedName("widgetDataGenyId")
    private String widgetDataGenyId;

    /**
     * No empty-string default here, unlike WorkflowRequestParams, so an unset search stays null.
     */
    @SerializedName("searchText")
    private String searchText;

    @SerializedName("appVersionId")
    private String appVersionId;


    public String getAppId ( ) { return appId; }

    public String getAppVersionId ( ) { return appVersionId; }

    public String getDeviceId ( ) { return deviceId; }

    public String getEnvId ( ) { return envId; }

    public String getSearchText ( ) { return searchText; }

    public String getWidgetDataGenyId ( ) { return widgetDataGenyId; }


    public void setAppId ( String appId ) { this.appId = appId; }

    /**
     * The parameter is named appVersion, but it fills appVersionId, which maps to the appVersionId
     * key.
     */
    public void setAppVersionId ( String appVersion ) { this.appVersionId = appVersion; }

    public void setDeviceId ( String deviceId ) { this.deviceId = deviceId; }

    public void setEnvId ( String envId ) { this.envId = envId; }

    public void setSearchText ( String searchText ) { this.searchText = searchText; }

    public void setWidgetDataGenyId ( String widgetDataGenyId ) { this.widgetDataGenyId = widgetDataGenyId; }
}
