/*
 * Room table "UserInfoEntity" with one row per user, keyed by the integer Id column and holding
 * name, email and SysId text columns. The public COLUMN_ and TABLE_NAME constants repeat the names
 * in the annotations, so queries built from them match the schema only while both are kept in
 * step. The @Inject constructor sets every field, and its parameter names match the field names,
 * which lets Room build rows through it.
 */
package app.room.entity;

import androidx.room.Index;
import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;
import androidx.room.Entity;

import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

@Entity(
        indices = @Index(
                unique = true,
                value = "Id"
        ),
        tableName = "UserInfoEntity"
)
public class UserInfoEntity {
    @ColumnInfo(
            name = "Id"
    )
    @PrimaryKey
    @NotNull
    private int userId;
    @ColumnInfo(
            name = "FirstName"
    )
    @NotNull
    private String firstName;
    @ColumnInfo(
            name = "LastName"
    )
    private String lastName;
    @ColumnInfo(
            name = "Email"
    )
    @NotNull
    private String emailId;
    @ColumnInfo(
            name = "SysId"
    )
    @NotNull
    private String sysId;

    @NotNull
    public String getEmailId() {
        return emailId;
    }

    @NotNull
    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSysId() {
        return sysId;
    }

    @NotNull
    public int getUserId() {
        return userId;
    }

    public void setEmailId(@NotNull String emailId) {
        this.emailId = emailId;
    }

    public void setFirstName(@NotNull String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSysId(@NotNull String sysId) {
        this.sysId = sysId;
    }

    public void setUserId(@NotNull int userId) {
        this.userId = userId;
    }

    @Inject
    public UserInfoEntity(@NotNull int userId, @NotNull String emailId, @NotNull String firstName, @NotNull String lastName, @NotNull String sysId) {
        this.userId = userId;
        this.emailId = emailId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.sysId = sysId;
    }

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_FIRST_NAME = "FirstName";
    public static final String COLUMN_LAST_NAME = "LastName";
    public static final String COLUMN_EMAIL = "Email";
    public static final String COLUMN_SYS_ID = "SysId";
    public static final String TABLE_NAME = "UserInfoEntity";
}
