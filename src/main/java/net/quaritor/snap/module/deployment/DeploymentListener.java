/*
 * Callback pair that receives either a resolved deployment config or an integer error code.
 */
package net.quaritor.snap.module.deployment;

import net.quaritor.snap.model.EnrollmentConfig;

public interface DeploymentListener {
    void onDeploymentFound(EnrollmentConfig deploymentInfo);
    void onError(int errorId);
}
