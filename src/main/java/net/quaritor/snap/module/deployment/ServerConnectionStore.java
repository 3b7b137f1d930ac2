/*
 * Persists per-device server connection data in AppSharedPreferences, keyed by the device id that
 * every method takes. saveServerConnectionDetails writes each URI and identifier from a
 * ServerConnectionDetails and splits the refresh token to store the refresh token and client
 * secret. It then parses the access token into AgentSettings and passes that to the API version,
 * MC-managed and licence savers. Each of those savers catches its own exceptions and logs a null
 * AgentSettings, so one bad value does not stop the others. The remaining getters and setters read
 * or write single preference values directly.
 */
package net.quaritor.snap.module.deployment;

import com.google.inject.Inject;

import java.util.Arrays;

import agent.enrollment.AgentSettings;
import agent.enrollment.ServerConnectionDetails;
import preferences.AppSharedPreferences;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

public class ServerConnectionStore {
    /**
     * Number of parts a split refresh token must have before its refresh token and client secret
     * are stored.
     */
    private static final int PARTS_COUNT = 3;
    private static final int DEFAULT_VERSION = 0;
    private static final int PARTS_MIN = 2;

    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;

    @Inject
    public ServerConnectionStore(GsonHelper gsonHelper, AppSharedPreferences appSharedPreferences) {
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
    }

    // Returns the highest version of a comma separated version list
    private int parseHighestApiVersion(String agentApiVersion) {
        int highestApiVersion;
        // A list such as "3,1,2" is parsed, sorted to [1,2,3], and its last element, 3, is
        // returned; a single value such as "2" is parsed without sorting. Entries are not trimmed,
        // so "1, 2" throws NumberFormatException, as do empty or non-numeric entries; the only
        // caller, saveAgentApiVersion, catches and logs that.
        if (agentApiVersion.contains(",")) {
            String[] apiVersionsArray = agentApiVersion.split(",");
            int[] apis = new int[apiVersionsArray.length];

            for (int i = 0; i < apiVersionsArray.length; i++) {
                apis[i] = Integer.parseInt(apiVersionsArray[i]);
            }

            Arrays.sort(apis);
            int maxIndex = apis.length - 1;
            highestApiVersion = apis[maxIndex];
        } else {
            highestApiVersion = Integer.parseInt(agentApiVersion);
        }
        return highestApiVersion;
    }

    /**
     * Stores the isMcManaged flag from the parsed token; a null AgentSettings is only logged and
     * leaves the previously stored flag in place.
     */
    private void updateTenantMcManaged(String deviceId, AgentSettings agentSettings) {
        try {
            if (agentSettings != null) {
                appSharedPreferences.saveMcManaged(deviceId, agentSettings.isMcManaged());
            } else {
                Logger.logError("[ServerConnectionUtils][updateIsTenantMCManagedOrNot] enrollment token is null");
            }
        } catch (Exception e) {
            Logger.logException("[ServerConnectionUtils][updateIsTenantMCManagedOrNot] exception while updating tenant is MC managed or not", e);
        }
    }

    public void saveServerConnectionDetails(String deviceId, ServerConnectionDetails serverConnectionDetails, boolean fromEnrollmentFlow) {
        // A null details object is ignored, so nothing stored for the device changes.
        if(serverConnectionDetails != null) {
            appSharedPreferences.setToken(deviceId, serverConnectionDetails.getToken());
            appSharedPreferences.setAgentApiUri(deviceId, serverConnectionDetails.getAgentApiUri());
            appSharedPreferences.setApiServerUri(deviceId, serverConnectionDetails.getApiServerUri());
            appSharedPreferences.setDataSyncApiUri(deviceId, serverConnectionDetails.getDataSynApiUri());
            appSharedPreferences.setDeveloperProviderName(deviceId, serverConnectionDetails.getDeveloperProviderName());
            appSharedPreferences.setIdentityPoolId(deviceId, serverConnectionDetails.getIdentityPoolId());
            appSharedPreferences.setRegionName(deviceId, serverConnectionDetails.getRegionName());
            appSharedPreferences.setTempBucketName(deviceId, serverConnectionDetails.getTempBucketName());
            appSharedPreferences.saveTenantIdentifier(deviceId, serverConnectionDetails.getTenantIdentifier());

            // The first part is the refresh token, the third part the client secret
            String[] tokens = SnapUtils.splitRefreshToken(serverConnectionDetails.getRefreshToken());
            // When the split does not give exactly three parts, neither the refresh token nor the
            // client secret is written, and any earlier values remain.
            if(tokens.length == PARTS_COUNT) {
                setRefreshToken(deviceId, tokens[0]);
                setClientSecret(deviceId, tokens[2]);
            }
            // The token stored above is parsed into AgentSettings; each of the three calls below
            // accepts a null result and logs it instead of throwing.
            AgentSettings agentSettings = SnapUtils.parseToken(serverConnectionDetails.getToken(), gsonHelper);
            saveAgentApiVersion(deviceId, agentSettings, fromEnrollmentFlow);
            updateTenantMcManaged(deviceId,agentSettings);
            saveDeviceLicenceStatus(deviceId, agentSettings);
        }
    }

    public boolean isEnrolled(String deviceId) {
        return appSharedPreferences.isEnrolled(deviceId);
    }

    public String getAgentApiUri(String deviceId) {
        return appSharedPreferences.getAgentApiUri(deviceId);
    }

    public String getApiServerUri(String deviceId) {
        return appSharedPreferences.getApiServerUri(deviceId);
    }

    public String getClientSecret(String deviceId) {
        return appSharedPreferences.getClientSecret(deviceId);
    }

    public String getDataSyncApiUri(String deviceId) {
        return appSharedPreferences.getDataSyncApiUri(deviceId);
    }

    public String getDeveloperProviderName(String deviceId) {
        return appSharedPreferences.getDeveloperProviderName(deviceId);
    }

    public String getIdentityPoolId(String deviceId) {
        return appSharedPreferences.getIdentityPoolId(deviceId);
    }

    public String getRefreshToken(String deviceId) {
        return appSharedPreferences.getDeviceRefreshToken(deviceId);
    }

    public String getRegionName(String deviceId) {
        return appSharedPreferences.getRegionName(deviceId);
    }

    public String getTempBucketName(String deviceId) {
        return appSharedPreferences.getTempBucketName(deviceId);
    }

    public String getToken(String deviceId) {
        return appSharedPreferences.getToken(deviceId);
    }

    public String getDeviceSecret(String deviceId) {
        return appSharedPreferences.getDeviceSecret(deviceId);
    }

    public void setAgentApiUri(String deviceId, String agentApiUri) {
        appSharedPreferences.setAgentApiUri(deviceId, agentApiUri);
    }

    public void setApiServerUri(String deviceId, String apiServerUri) {
        appSharedPreferences.setApiServerUri(deviceId, apiServerUri);
    }

    public void setClientSecret(String deviceId, String clientSecret) {
        appSharedPreferences.setClientSecret(deviceId, clientSecret);
    }

    public void setDataSyncApiUri(String deviceId, String dataSyncApiUri) {
        appSharedPreferences.setDataSyncApiUri(deviceId, dataSyncApiUri);
    }

    public void setDeveloperProviderName(String deviceId, String developerProviderName) {
        appSharedPreferences.setDeveloperProviderName(deviceId, developerProviderName);
    }

    public void setIdentityPoolId(String deviceId, String identityPoolId) {
        appSharedPreferences.setIdentityPoolId(deviceId, identityPoolId);
    }

    public void setRefreshToken(String deviceId, String refreshToken) {
        appSharedPreferences.setDeviceRefreshToken(deviceId, refreshToken);
    }

    public void setRegionName(String deviceId, String regionName) {
        appSharedPreferences.setRegionName(deviceId, regionName);
    }

    public void setTempBucketName(String deviceId, String tempBucketName) {
        appSharedPreferences.setTempBucketName(deviceId, tempBucketName);
    }

    public void setToken(String deviceId, String token) {
        appSharedPreferences.setToken(deviceId, token);
    }

    /**
     * Always updates the stored highest version from the token, but the active agent API version
     * moves to it only in the enrollment flow. Example: token versions "1,3" with a stored version
     * of 1 saves 3 and 3 during enrollment; any other flow saves 1 as active and 3 as highest.
     */
    public void saveAgentApiVersion(String deviceId, AgentSettings agentSettings, boolean fromEnrollmentFlow) {
        try {
            if (agentSettings != null) {
                //parse and save the agent API version to preferences
                int highestApiVersion = parseHighestApiVersion(agentSettings.getAgentApiVersions());
                int agentApiVersion;
                int existingAgentApiVersion = appSharedPreferences.getAgentApiVersion(deviceId);

                if(fromEnrollmentFlow) {
                    agentApiVersion = highestApiVersion;
                } else {
                    // Outside enrollment the existing value is written back unchanged, so a newer
                    // server version is recorded as highest without becoming active.
                    agentApiVersion = existingAgentApiVersion;
                }

                appSharedPreferences.saveAgentApiVersion(deviceId, agentApiVersion);
                appSharedPreferences.saveHighestApiVersion(deviceId, highestApiVersion);
            } else {
                Logger.logError("[ServerConnectionUtils][updateAgentAPIVersion] enrollment token is null");
            }
        }catch(Exception e){
            // A parse failure happens before either save, so both stored versions keep their
            // earlier values.
            Logger.logException("[ServerConnectionUtils][updateAgentAPIVersion] exception while saving agent API version", e);
        }
    }

    /**
     * Stores the licensed-device flag from the parsed token; a null AgentSettings is only logged,
     * and a failure leaves the previous flag in place.
     */
    public void saveDeviceLicenceStatus(String deviceId, AgentSettings agentSettings) {
        try {
            if (agentSettings != null) {
                //parse and save the device has licence data to preferences
                appSharedPreferences.saveLicenceStatus(deviceId,agentSettings.getLicensedDevice());
            } else {
                Logger.logError("[ServerConnectionUtils][updateDeviceHasLicence] enrollment token is null");
            }
        } catch (Exception e) {
            Logger.logException("[ServerConnectionUtils][updateDeviceHasLicence] exception while updating device license or not", e);
        }
    }

    /** Whether the last token said the device holds a licence (saveDeviceLicenceStatus). */
    public boolean hasDeviceLicense(String deviceId) {
        return appSharedPreferences.getLicenceStatus(deviceId);
    }

    //This class will act as single point of access to configurations provided by the server
    //and generated by the agent for a given deployment
}
