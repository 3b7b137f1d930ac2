package dialogs;

/**
 * How a user of a tenant is enrolled; stored as an int in the user's preferences ("userAuthType").
 */
public enum UserAuthType {
    USER_NOT_ENROLLED(0),
    USER_NORMAL_ENROLLED(1),
    USER_AZURE_AD_ENROLLED(2),
    USER_ENROLLMENT_ID_ENROLLED(3);

    private final int value;

    UserAuthType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /** The type stored under the given int; an unknown value means not enrolled. */
    public static UserAuthType getUserAuthType(int value) {
        for (UserAuthType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return USER_NOT_ENROLLED;
    }
}
