/*
 * Looks up a deployment's auth or enrollment URL in the id-to-EnrollmentConfig map that SnapUtils
 * builds from the injected Context and GsonHelper. Each getter reloads the map on every call, so
 * nothing is cached between lookups, and both fall back to an empty string.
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

    /**
     * For example, an id that is absent from the map, or that maps to null, returns "" rather than
     * null.
     */
    public String getAuthUrl(String deploymentId) {
        String authUrl = "";
        Map<String,EnrollmentConfig> deploymentMap = SnapUtils.getDeploymentDetailsMap(context, gsonHelper);
        if (deploymentMap.containsKey(deploymentId)) {
            final EnrollmentConfig config = deploymentMap.get(deploymentId);
            // A key can be present yet map to null, so containsKey alone would not prevent a null
            // dereference here.
            if (config != null) {

                authUrl = config.getAuthUrl();
            }
        }
        return authUrl;
    }

    /**
     * Same lookup as getAuthUrl, but returns the enrollment URL, with the same empty-string
     * fallback.
     */
    public String getEnrollmentUrl(String deploymentId) {
        String enrollmentUrl = "";
        Map<String, EnrollmentConfig> deploymentMap = SnapUtils.getDeploymentDetailsMap(context, gsonHelper);
        if (deploymentMap.containsKey(deploymentId)) {
            final EnrollmentConfig config = deploymentMap.get(deploymentId);
            if (config != null) {
                enrollmentUrl = config.getEnrollmentUrl();
            }
        }
        return enrollmentUrl;
    }
}
