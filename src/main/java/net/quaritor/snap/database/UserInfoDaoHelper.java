/*
 * Saves, reads and clears the single user-info record kept in a device's Room database. A UserInfo
 * is copied field by field into a UserInfoEntity before insertion. Every method fetches the
 * device's DAO from TenantDaoProvider and casts it to UserInfoDao. Any failure, including a bad
 * cast or null input, is logged and swallowed, so callers never get an exception.
 */
package net.quaritor.snap.database;

import com.google.inject.Inject;

import app.businessdata.UserInfo;
import net.quaritor.snap.database.room.dao.workflowapps.UserInfoDao;
import net.quaritor.snap.database.room.dao.workflowapps.UserInfoDaoBase;
import net.quaritor.snap.utils.Logger;
import app.room.entity.UserInfoEntity;
import db.tenant.TenantDaoProvider;

public class UserInfoDaoHelper {

    private final TenantDaoProvider roomContractManager;

    @Inject
    public UserInfoDaoHelper(TenantDaoProvider roomContractManager) {
        this.roomContractManager = roomContractManager;
    }

    /**
     * Removes every user-info row for the device. A failure is only logged.
     */
    public void deleteUserInfo(String deviceId) {
        try {
            UserInfoDao userDao = (UserInfoDao) getUserInfoDao(deviceId);
            userDao.deleteAll();

        } catch (Exception ex) {
            Logger.logException("[UserInfoDaoHelper][deleteUserInfo] error while delete user info", ex);
        }
    }

    /**
     * A null info throws NullPointerException inside the try block, so it is logged and nothing is
     * saved.
     */
    public void saveUserInfo(String deviceId, UserInfo info) {
        try {
            UserInfoEntity dbInfo = new UserInfoEntity(
                    info.getId(),
                    info.getUserName(),
                    info.getFirstName(),
                    info.getLastName(),
                    info.getEmail());

            UserInfoDao userDao = (UserInfoDao) getUserInfoDao(deviceId);
            userDao.insert(dbInfo);
        } catch (Exception ex) {
            Logger.logException("[UserInfoDaoHelper][saveUserInfo] error while saving user info", ex);
        }
    }

    /**
     * Returns whatever the DAO returns. If the lookup or query fails, it logs and returns null.
     */
    public UserInfoEntity getUserInfo(String deviceId) {
        try {
            UserInfoDao userDao = (UserInfoDao) getUserInfoDao(deviceId);

            return userDao.getUserInfo();

        } catch (Exception ex) {
            Logger.logException("[UserInfoDaoHelper][getUserInfo] error while get user info", ex);
        }

        return null;
    }

    /**
     * Looks the DAO up fresh on each call. The returned base type is cast by each caller.
     */
    private UserInfoDaoBase getUserInfoDao(String deviceId) {
        return roomContractManager.getUserInfoDao(deviceId);
    }
}
