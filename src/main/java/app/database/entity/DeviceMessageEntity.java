/*
 * Room entity for the "DeviceMessagesEntity" table, with one row per message holding its id, a
 * read flag, a numeric time and the message body as JSON text. The constructor sets all four
 * columns, and the getters and setters give Room access to the private fields.
 */
package app.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import org.jetbrains.annotations.NotNull;

/**
 * The unique index on MessageId repeats the primary key's uniqueness.
 */
@Entity(
        tableName = DeviceMessageEntity.TABLE_NAME,
        indices = {
            @Index(
                    unique = true,
                    value = DeviceMessageEntity.MESSAGE_ID
            )
        }
)
public class DeviceMessageEntity {

    public static final String TABLE_NAME = "DeviceMessagesEntity";
    public static final String MESSAGE_ID = "MessageId";
    public static final String MESSAGE_READ_STATUS = "MessageReadStatus";
    public static final String MESSAGE_TIME = "MessageTime";
    public static final String JSON = "Json";

    // The message id is the primary key, so storing a message whose id already exists conflicts
    // with the existing row.
    @ColumnInfo(name = MESSAGE_ID)
    @PrimaryKey
    @NotNull
    private String messageId;

    // Stored as 0 or 1, so a query can filter unread messages with MessageReadStatus = 0.
    @ColumnInfo(name = MESSAGE_READ_STATUS)
    private boolean messageReadStatus;

    // A long stored as an INTEGER column, so ordering by MessageTime compares numbers rather than
    // strings, unlike the text DateTime column in AppAnnouncementEntity.
    @ColumnInfo(name = MESSAGE_TIME)
    private long messageTime;

    @ColumnInfo(name = JSON)
    @NotNull
    private String json;

    // Sets all four columns without checks, taking a plain long for the time.
    public DeviceMessageEntity(@NotNull String messageId, boolean messageReadStatus, long messageTime, @NotNull String json) {
        this.messageId = messageId;
        this.messageReadStatus = messageReadStatus;
        this.messageTime = messageTime;
        this.json = json;
    }

    @NotNull
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(@NotNull String messageId) {
        this.messageId = messageId;
    }

    public boolean isMessageReadStatus() {
        return messageReadStatus;
    }

    public void setMessageReadStatus(boolean messageReadStatus) {
        this.messageReadStatus = messageReadStatus;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    @NotNull
    public String getJson() {
        return json;
    }

    public void setJson(@NotNull String json) {
        this.json = json;
    }

}
