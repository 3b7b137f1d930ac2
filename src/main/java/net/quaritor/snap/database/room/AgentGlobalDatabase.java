/*
 * Declares a Room database over three entity tables (topics, failed network requests and universal
 * apps) at schema version 2, with abstract DAO getters that the Room-built subclass implements.
 * The non-abstract methods are aliases: topicDao and getTopicDao delegate to getXSightTopicsDao,
 * and getDeviceDataDao delegates to getGenericDao. Each alias therefore returns whatever instance
 * the concrete getter returns.
 */
package net.quaritor.snap.database.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.network.queue.FailedNetworkRequestEntity;
import entity.XSightTopicsEntity;
import net.quaritor.snap.database.room.dao.TopicDao;
import net.quaritor.snap.database.room.dao.failednetworkrequests.FailedNetworkRequestDao;
import net.quaritor.snap.database.room.dao.generic.GenericDao;
import universalapps.UniversalAppsEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Room database containing the XSight topics, failed network requests and universal apps entities.
 **/
@Database(entities = {
        XSightTopicsEntity.class,
        FailedNetworkRequestEntity.class,
        UniversalAppsEntity.class
}, version = 2, exportSchema = true)
public abstract class AgentGlobalDatabase extends RoomDatabase {

    @Nullable
    public abstract TopicDao getXSightTopicsDao();

    @Nullable
    public abstract FailedNetworkRequestDao getFailedNetworkRequestsDao();

    @Nullable
    public abstract GenericDao getGenericDao();

    @Nullable
    public TopicDao topicDao() {
        // Both topic aliases route through the abstract getter, so a subclass overrides only that
        // one method and every alias follows it.
        return getXSightTopicsDao();
    }

    @Nullable
    public TopicDao getTopicDao() {
        return getXSightTopicsDao();
    }

    /** The universal apps DAO, through which a device's rows are deleted. */
    @Nullable
    public GenericDao getDeviceDataDao() {
        return getGenericDao();
    }
}
