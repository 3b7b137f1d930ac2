package net.quaritor.snap.database.room.dao.appandtenantspecific;

/**
 * Type under which TenantDaoProvider hands out the app configurations DAO.
 */
public interface AppConfigDaoProvider {
}
