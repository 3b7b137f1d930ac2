/*
 * Declares the Room data-access contract for stored failed network requests: reads by id, by app
 * and widget, or of every row, plus single-entity insert, update and delete.
 */
package net.quaritor.snap.database.room.dao.failednetworkrequests;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import app.network.queue.FailedNetworkRequestEntity;

import org.jetbrains.annotations.NotNull;

@Dao
public interface FailedNetworkRequestDao {
    @Query("SELECT * FROM FailedNetworkRequestsEntity WHERE FailedNetworkRequestId = :id")
    @NotNull
    FailedNetworkRequestEntity getById(@NotNull String id);

    @Query("SELECT * FROM FailedNetworkRequestsEntity")
    @NotNull
    List<FailedNetworkRequestEntity> getAll();

    /**
     * Matches a row only when both the integer app id and the widget id string are equal; the
     * implementation returns an empty list when nothing matches.
     */
    @Query("SELECT * FROM FailedNetworkRequestsEntity WHERE AppId =:appId AND WidgetId = :widgetId")
    @NotNull
    List<FailedNetworkRequestEntity> getByAppIdAndWidgetId(int appId, @NotNull String widgetId);

    @Delete
    void delete(@NotNull FailedNetworkRequestEntity failedNetworkRequestEntity);

    @Update
    void update(@NotNull FailedNetworkRequestEntity failedNetworkRequestEntity);

    @Insert
    void insert(@NotNull FailedNetworkRequestEntity failedNetworkRequestEntity);
}
