/*
 * Holds one app installation record: the app, tenant, environment and device ids, plus the
 * installation operation, status, step and free-form step data. It only has getters and setters
 * with no checks, so every value stays exactly as set.
 */
package net.quaritor.snap.model;

import net.quaritor.snap.utils.AppType;

import dialogs.AppInstallStep;
import dialogs.InstallOperation;
import dialogs.InstallationStatus;

public class AppInstallInfo {

    private int appId;
    private int appTypeId;
    private String environmentId;
    private int tenantId;
    private String deviceId;
    /**
     * These three stay null until their setters are called.
     */
    private InstallOperation installationType;
    private InstallationStatus installationStatus;
    private AppInstallStep installationStep;
    private String installationStepData;

    public AppInstallInfo() {
        // A record that is never given a type carries AppType.NONE's id rather than the int
        // default.
        this.appTypeId = AppType.NONE.getId();
    }

    public int getAppId() {
        return this.appId;
    }

    public int getAppTypeId() {
        return this.appTypeId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getEnvironmentId() {
        return this.environmentId;
    }

    public InstallationStatus getInstallationStatus() {
        return this.installationStatus;
    }

    public AppInstallStep getInstallationStep() {
        return this.installationStep;
    }

    public String getInstallationStepData() {
        return this.installationStepData;
    }

    public InstallOperation getInstallationType() {
        return this.installationType;
    }

    public int getTenantId() {
        return this.tenantId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * The raw int is stored without checking it against AppType.
     */
    public void setAppTypeId(int typeId) {
        this.appTypeId = typeId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public void setInstallationStatus(InstallationStatus installStatus) {
        this.installationStatus = installStatus;
    }

    public void setInstallationStep(AppInstallStep type) {
        this.installationStep = type;
    }

    public void setInstallationStepData(String installationStepData) {
        this.installationStepData = installationStepData;
    }

    public void setInstallationType(InstallOperation type) {
        this.installationType = type;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }
}
