/*
 * Gson model of a single Version string, null when the key is absent.
 */
package net.quaritor.snap.model;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    @SerializedName("Version")
    private String version;

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
