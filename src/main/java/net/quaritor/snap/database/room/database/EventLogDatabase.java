package net.quaritor.snap.database.room.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import entity.EventLogsEntity;
import net.quaritor.snap.database.room.dao.generic.EventLogsDao;
import net.quaritor.snap.database.room.utils.DateConverter;

/**
 * The event log database, shared by all tenants; each row names its device.
 */
@Database(entities = {EventLogsEntity.class}, version = 1)
@TypeConverters(DateConverter.class)
public abstract class EventLogDatabase extends RoomDatabase {

    public abstract EventLogsDao getEventLogDao();

    public EventLogsDao eventLogsDao() {
        return getEventLogDao();
    }
}
