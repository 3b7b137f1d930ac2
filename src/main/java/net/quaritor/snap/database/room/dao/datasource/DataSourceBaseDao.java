/*
 * Empty marker interface that data-source Room DAOs extend.
 */
package net.quaritor.snap.database.room.dao.datasource;

public interface DataSourceBaseDao {
}
