/*
 * Carries the user, device, deployment and tenant details of one login or enrollment attempt
 * between components, and across Android parcels as a Parcelable. Writing and reading must keep
 * the same field order: writeToParcel and the Parcel constructor each handle thirteen values in
 * identical sequence, with booleans as single bytes and enums as ints. The username and password
 * setters turn null into an empty string. reset clears an attempt's credentials and flags while
 * keeping the device and deployment fields.
 */
package net.quaritor.snap.module.enrollment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.inject.Inject;

import dialogs.UserAuthType;

public class UserLoginData implements Parcelable {
    private String username="";
    private String password="";
    private boolean autoEnroll=false;
    private boolean mcManaged=false;
    /**
     * Defaults to not enrolled; reset restores this value.
     */
    private UserAuthType userAuthType = UserAuthType.USER_NOT_ENROLLED;
    private boolean enrollmentPasswordRequired =false;
    private String deviceId="";
    private String deviceName="";
    private String deploymentId="";
    private String tenantName = "";
    private int tenantId;
    /**
     * enrollmentId and loginRequestType start as null, unlike the string fields above, which start
     * empty.
     */
    private String enrollmentId;
    private EnrollmentType loginRequestType;


    @Inject
    public UserLoginData(){}
    /**
     * Leaves deviceId, deviceName, deploymentId, tenantId, enrollmentId and loginRequestType
     * untouched, so the object can be reused for another attempt on the same device.
     */
    public void reset(){
        setUsername("");
        setPassword("");
        setUserAuthType(UserAuthType.USER_NOT_ENROLLED);
        setAutoEnroll(false);
        setEnrollmentPasswordRequired(false);
        setTenantName("");
        setMcManaged(false);
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public EnrollmentType getLoginRequestType() {
        return loginRequestType;
    }

    public String getPassword() {
        return password;
    }

    public int getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public UserAuthType getUserAuthType() {
        return userAuthType;
    }

    public String getUsername() {
        return username;
    }


    public boolean isAutoEnroll() {
        return autoEnroll;
    }

    public boolean isEnrollmentPasswordRequired() {
        return enrollmentPasswordRequired;
    }

    public boolean isMcManaged() {
        return mcManaged;
    }

    public void setAutoEnroll(boolean autoEnroll) {
        this.autoEnroll = autoEnroll;
    }

    public String getEnrollmentId() {
        return enrollmentId;
    }

    public void setEnrollmentId(String enrollmentId) {
        this.enrollmentId = enrollmentId;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEnrollmentPasswordRequired(boolean enrollmentPasswordRequired) {
        this.enrollmentPasswordRequired = enrollmentPasswordRequired;
    }

    public void setLoginRequestType(EnrollmentType loginRequestType) {
        this.loginRequestType = loginRequestType;
    }

    public void setMcManaged(boolean isMcManaged) {
        this.mcManaged = isMcManaged;
    }

    @Override
    public String toString() {
        // The password, tenant name, deployment id and enrollment id are left out of this text.
        return "UserLoginData{" +
                "username='" + username + '\'' +
                ", userAuthType=" + userAuthType +
                ", deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", tenantId=" + tenantId +
                ", isAutoEnroll=" + autoEnroll +
                ", isEnrollmentPasswordRequired=" + enrollmentPasswordRequired +
                ", loginRequestType=" + loginRequestType +
                ", isMcManaged=" + mcManaged +
                '}';
    }

    public void setPassword(String password) {
        // Null becomes an empty string, so getPassword does not return null after this setter; the
        // Parcel constructor assigns the field directly and does not go through it.
        this.password = (password == null ? "" : password);
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public void setUserAuthType(UserAuthType userAuthType) {
        this.userAuthType = userAuthType;
    }

    public void setUsername(String username) {
        this.username = (username == null ? "" : username);
    }

    /**
     * Calls this() for the defaults, then overwrites every field in the exact order writeToParcel
     * used; readString can yield null, which bypasses the setters' null-to-empty rule.
     */
    protected UserLoginData(Parcel in) {
        this();
        username = in.readString();
        userAuthType = UserAuthType.getUserAuthType(in.readInt());
        deviceId = in.readString();
        deviceName = in.readString();
        deploymentId = in.readString();
        tenantId = in.readInt();
        tenantName = in.readString();
        password = in.readString();
        // Any nonzero byte reads back as true, matching the 1 or 0 written by writeToParcel.
        autoEnroll = in.readByte() != 0;
        enrollmentPasswordRequired = in.readByte() != 0;
        loginRequestType = EnrollmentType.getLoginRequestType(in.readInt());
        mcManaged = in.readByte() != 0;
        enrollmentId = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild single instances and arrays
     * from a parcel.
     */
    public static final Creator<UserLoginData> CREATOR = new Creator<UserLoginData>() {
        @Override
        public UserLoginData createFromParcel(Parcel in) {
            return new UserLoginData(in);
        }

        @Override
        public UserLoginData[] newArray(int size) {
            return new UserLoginData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        // userAuthType must be non-null here, because toInt() is called on it directly.
        dest.writeInt(userAuthType.toInt());
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(deploymentId);
        dest.writeInt(tenantId);
        dest.writeString(tenantName);
        dest.writeString(password);
        dest.writeByte((byte) (autoEnroll ? 1 : 0));
        dest.writeByte((byte) (enrollmentPasswordRequired ? 1 : 0));
        // loginRequestType must be set before writing, because getId() is called on it directly.
        dest.writeInt(loginRequestType.getId());
        dest.writeByte((byte) (mcManaged ? 1 : 0));
        dest.writeString(enrollmentId);
    }


}
