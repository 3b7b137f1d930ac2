package net.quaritor.snap.database.room.dao.appandtenantspecific;

/**
 * Type under which TenantDaoProvider hands out the device messages DAO.
 */
public interface DeviceMessagesBaseDao {
}
