/*
 * Stores, updates, deletes and lists device messages, and counts them by read status.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.database.entity.DeviceMessageEntity;

/**
 * Room DAO for the messages sent to a device.
 */
@Dao
public interface DeviceMessagesDao extends DeviceMessagesBaseDao {

    @Insert(onConflict = REPLACE)
    void insertMessage(DeviceMessageEntity deviceMessageEntity);

    /**
     * Sets read status and JSON together on the row with this message id; an unknown id changes
     * nothing.
     */
    @Query("UPDATE DeviceMessagesEntity SET MessageReadStatus = :status ,Json = :json WHERE MessageId = :messageId")
    void updateMessage(boolean status, String json, String messageId);

    @Query("DELETE FROM DeviceMessagesEntity WHERE MessageId = :messageId")
    void deleteMessage(String messageId);

    @Query("SELECT * FROM DeviceMessagesEntity")
    List<DeviceMessageEntity> getAllMessages();

    /**
     * Counts only the rows whose MessageReadStatus equals the given flag.
     */
    @Query("SELECT COUNT(*) FROM DeviceMessagesEntity WHERE MessageReadStatus = :status")
    int getMessageCount(boolean status);
}
