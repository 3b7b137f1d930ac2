package login;

/**
 * One enrolled tenant of this device as the tenant screens list it (MultiTenantUtils.getTenantList):
 * its device id, tenant id and name, icon, login status and place in the tenant order.
 */
public class DeviceLogin {

    private String deviceId;
    private int tenantId;
    private String tenantName;
    private String tenantIconPath;
    private String loginStatus;
    private int position;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getTenantId() {
        return tenantId;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getTenantIconPath() {
        return tenantIconPath;
    }

    public void setTenantIconPath(String tenantIconPath) {
        this.tenantIconPath = tenantIconPath;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
