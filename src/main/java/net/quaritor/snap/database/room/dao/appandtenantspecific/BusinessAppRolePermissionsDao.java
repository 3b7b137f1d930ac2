package net.quaritor.snap.database.room.dao.appandtenantspecific;

/**
 * Type under which TenantDaoProvider hands out the business app role permissions DAO.
 */
public interface BusinessAppRolePermissionsDao {
}
