package net.quaritor.snap.module.workflow.utils;

import com.google.inject.Inject;

import app.room.entity.UserInfoEntity;
import app.workflow.model.UserDetails;
import net.quaritor.snap.database.UserInfoDaoHelper;

/** Fills the user details of a workflow request from the user signed in to the tenant. */
public class WorkFlowRecordHelper {
    private final UserInfoDaoHelper userInfoDaoHelper;

    @Inject
    public WorkFlowRecordHelper(UserInfoDaoHelper userInfoDaoHelper) {
        this.userInfoDaoHelper = userInfoDaoHelper;
    }

    /** "Jane Doe" with jane@x gives name "Jane Doe", email "jane@x" and initials "JD". */
    public void fillUserDetails(String deviceId, UserDetails userDetails) {
        UserInfoEntity user = userInfoDaoHelper.getUserInfo(deviceId);
        if (user == null) {
            return;
        }
        String firstName = user.getFirstName() == null ? "" : user.getFirstName().trim();
        String lastName = user.getLastName() == null ? "" : user.getLastName().trim();
        userDetails.setName((firstName + " " + lastName).trim());
        userDetails.setEmail(user.getEmailId());
        userDetails.setInitials((firstName.isEmpty() ? "" : firstName.substring(0, 1))
                + (lastName.isEmpty() ? "" : lastName.substring(0, 1)));
    }
}
