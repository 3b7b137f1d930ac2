package callbacks;

import dialogs.UserAuthType;

/** The answer of the getAuthType look-up for a user name or an enrolment id. */
public interface UserTypeCallback {
    void onSuccess(String username, UserAuthType userAuthType, boolean isEnrollmentPasswordRequired, boolean isMcManaged);

    void onFailure();
}
