/*
 * Carries what one migration pass over an app's stored data needs: device, app, environment, the
 * target app version, the older versions being migrated, and a paging window made of offset and
 * limit. The migration strategy hands it to the record and asset stores to read one page at a
 * time. For each following page it builds a fresh request with a larger offset.
 */
package net.quaritor.snap.module.appdatamigration;

import java.util.List;

/**
 * Object representation of apps content migration request
 */
public class AppDataMigrationRequest {
    /**
     * Page size used unless setLimit changes it; neither constructor takes a limit, so every
     * request starts with 500 rows per page.
     */
    private static final int DEFAULT_LIMIT = 500;
    private String deviceId;
    private String appId;
    private String appVersion;
    private String environmentId;
    /**
     * Start of the page; the five-argument constructor leaves it at 0, the six-argument one sets
     * it.
     */
    private int offset;
    private int limit = DEFAULT_LIMIT;
    /**
     * The strategy fills this with the mapping's top-level keys and copies it unchanged into every
     * next-page request.
     */
    private List<String> olderAppVersions;

    public AppDataMigrationRequest(final String deviceId,
                                   final String appId, final String environmentId,
                                   final String appVersion, final List<String> olderAppVersions) {
        this.deviceId = deviceId;
        this.appId = appId;
        this.environmentId = environmentId;
        this.appVersion = appVersion;
        this.olderAppVersions = olderAppVersions;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public List<String> getOlderAppVersions() {
        return olderAppVersions;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOlderAppVersions(List<String> olderAppVersions) {
        this.olderAppVersions = olderAppVersions;
    }


    /**
     * Builds the request for a following page; with no limit parameter, the new request falls back
     * to DEFAULT_LIMIT.
     */
    public AppDataMigrationRequest(final String deviceId, final String appId, final String environmentId, final int offset,
                                   final String appVersion, final List<String> olderAppVersions) {
        this.deviceId = deviceId;
        this.appId = appId;
        this.environmentId = environmentId;
        this.offset = offset;
        this.appVersion = appVersion;
        this.olderAppVersions = olderAppVersions;
    }
}
