/*
 * Looks up a deployment's EnrollmentConfig by id in the map from SnapUtils.getDeploymentDetailsMap
 * and returns one of its URLs. Both getters return an empty string when the id is absent or maps
 * to null.
 */
package net.quaritor.snap.module.deployment;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.snap.model.EnrollmentConfig;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.SnapUtils;

public class DeploymentInfoProvider {
    private final Context context;
    private final GsonHelper gsonHelper;

    @Inject
    public DeploymentInfoProvider(Context context, GsonHelper gsonHelper) {
        this.context = context;
        this.gsonHelper = gsonHelper;
    }

    public String getDeploymentName(String deploymentId) {
        String deploymentName = "";
        // The map is fetched again on each call instead of being kept in a field.
        Map<String,EnrollmentConfig> deploymentMap = SnapUtils.getDeploymentDetailsMap(context, gsonHelper);
        if (deploymentMap.containsKey(deploymentId)) {
            final EnrollmentConfig config = deploymentMap.get(deploymentId);
            if (config != null) {

                // The value returned as the name is the config's auth URL.
                deploymentName = config.getAuthUrl();
            }
        }
        return deploymentName;
    }

    /**
     * Same lookup as getDeploymentName, but it returns the config's enrollment URL.
     */
    public String getDeploymentDescription(String deploymentId) {
        String deploymentDescription = "";
        Map<String, EnrollmentConfig> deploymentMap = SnapUtils.getDeploymentDetailsMap(context, gsonHelper);
        if (deploymentMap.containsKey(deploymentId)) {
            final EnrollmentConfig config = deploymentMap.get(deploymentId);
            if (config != null) {
                deploymentDescription = config.getEnrollmentUrl();
            }
        }
        return deploymentDescription;
    }
}
