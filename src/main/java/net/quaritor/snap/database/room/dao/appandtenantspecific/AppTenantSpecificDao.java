/*
 * Empty marker interface that app- and tenant-specific Room DAOs extend.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

public interface AppTenantSpecificDao {
}
