package net.quaritor.snap.database.room.dao.generic;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import entity.EventLogsEntity;

import java.util.Date;
import java.util.List;

/**
 * This DAO will take care of inserting the {@link EventLogsEntity} to the database.
 */
@Dao
public interface EventLogsDao {

    /**
     * Insert a entity in the database. If the required entity already exists, then replace it.
     *
     * @param eventLogEntity entity to be inserted or updated.
     */
    @Insert(onConflict = REPLACE)
    void insert(EventLogsEntity eventLogEntity);

    /**
     * Insert a entity list in the database. If the required entity already exists, then replace it.
     *
     * @param eventLogEntities entity list to be inserted or updated.
     */
    @Insert(onConflict = REPLACE)
    void insert(List<EventLogsEntity> eventLogEntities);

    /**
     * Retrieves a list of {@link EventLogsEntity} based on a deviceId
     *
     * @param deviceId        Device id
     * @param deviceIdUnknown Unknown device id
     */
    @Query("SELECT * FROM EventLogsEntity WHERE DeviceId = :deviceId  OR DeviceId = :deviceIdUnknown ORDER BY EventTimeStamp DESC")
    List<EventLogsEntity> findByDeviceIds(String deviceId, String deviceIdUnknown);

    /**
     * Get the distinct event dates from the database with most recent date being at top.
     *
     * @return list of all the event dates
     */
    @Query("SELECT DISTINCT EventDate FROM EventLogsEntity ORDER BY EventDate DESC")
    List<Date> getDistinctEventDates();

    /**
     * Retrieves a list of event logs data based on eventDate,deviceId and deviceIdUnknown
     *
     * @return List of EventLogsEntity
     */
    @Query("SELECT * FROM EventLogsEntity WHERE EventDate = :eventDate AND (DeviceId = :deviceId  OR DeviceId = :deviceIdUnknown) ORDER BY EventTimeStamp DESC")
    List<EventLogsEntity> findByDateAndDeviceIds(Date eventDate, String deviceId, String deviceIdUnknown);

    /**
     * Delete event logs entries whose event date is before the given date.
     *
     * @param date date before which event logs need to be deleted
     */
    @Query("DELETE FROM EventLogsEntity WHERE EventDate < :date")
    void deleteBefore(Date date);
}
