/*
 * An immutable value object: the constructor fixes the six strings and the getters read them back.
 * Nothing is checked, so any value may be null or empty as passed.
 */
package grouplist;

/** What the group-list screen searches for: the app's widget and the text typed. */
public class GroupListRequest {
    private final String appId;
    private final String envId;
    private final String deviceId;
    private final String searchText;
    private final String widgetDataGenyId;
    private final String appVersion;

    /**
     * The parameters come in the order appId, envId, deviceId, searchText, widgetDataGenyId,
     * appVersion; all are Strings, so swapping two still compiles.
     */
    public GroupListRequest(String appId, String envId, String deviceId, String searchText,
                            String widgetDataGenyId, String appVersion) {
        this.appId = appId;
        this.envId = envId;
        this.deviceId = deviceId;
        this.searchText = searchText;
        this.widgetDataGenyId = widgetDataGenyId;
        this.appVersion = appVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getEnvId() {
        return envId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getWidgetDataGenyId() {
        return widgetDataGenyId;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
