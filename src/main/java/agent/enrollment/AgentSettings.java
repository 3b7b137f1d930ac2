/*
 * Gson data holder for agent settings: it maps the three JSON keys named in the annotations onto
 * private fields, which plain getters and setters read and write with no checks or derived values.
 */
package agent.enrollment;

import com.google.gson.annotations.SerializedName;

public class AgentSettings {

    @SerializedName("IsLicensedMcDevice")
    private boolean licensedDevice;

    @SerializedName("IsMcManaged")
    private boolean mcManaged;

    /**
     * Kept as the raw string from the JSON; nothing here splits or parses it into separate
     * versions.
     */
    @SerializedName("AgentApiVersions")
    private String agentApiVersions;

    public String getAgentApiVersions() {
        return agentApiVersions;
    }

    public boolean getLicensedDevice() {
        return licensedDevice;
    }

    public boolean isMcManaged() {
        return mcManaged;
    }

    public void setAgentApiVersions(String agentApiVersions) {
        this.agentApiVersions = agentApiVersions;
    }

    public void setLicensedDevice(boolean hasDeviceLicense) {
        licensedDevice = hasDeviceLicense;
    }

    public void setMcManaged(boolean isMCManaged) {
        mcManaged = isMCManaged;
    }
}
