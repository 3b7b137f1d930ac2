package net.quaritor.snap.database.room.dao.appandtenantspecific;

/**
 * Base interface for the environment role DAOs.
 */
public interface EnvironmentRolesBaseDao {

}
