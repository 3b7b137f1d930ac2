package net.quaritor.snap.database.room.dao.appandtenantspecific;

/**
 * Type under which TenantDaoProvider hands out the app access-type timestamp DAO.
 */
public interface AppTenantBaseDao {
}
