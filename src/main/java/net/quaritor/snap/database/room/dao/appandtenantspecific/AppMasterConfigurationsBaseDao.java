/*
 * Empty interface with no members, extended by AppMasterConfigurationsDao.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

public interface AppMasterConfigurationsBaseDao {

}
