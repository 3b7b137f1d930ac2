package net.quaritor.snap.module.enrollment;

/**
 * Why a user's credentials are sent: to enrol the device into a new tenant, or to log a user back
 * into a tenant the device is already enrolled in. Travels in UserLoginData's parcel by its id.
 */
public enum EnrollmentType {
    ENROLLMENT(0),
    LOGIN(1);

    private final int id;

    EnrollmentType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The type written under the given id; an unknown id means enrolment. */
    public static EnrollmentType getLoginRequestType(int id) {
        for (EnrollmentType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return ENROLLMENT;
    }
}
