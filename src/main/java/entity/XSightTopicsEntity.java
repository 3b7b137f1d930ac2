/*
 * A Room entity with thirteen final columns set by the constructor and two mutable ones, isDeleted
 * and LastUpdated, which start as false and 0. Only their setters change the mutable fields.
 * Because those two are not constructor parameters, Room sets them after building the object.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One XSight topic of a tenant's app and environment, kept in the global database. TopicId is the
 * key; isDeleted and LastUpdated are set after construction.
 */
@Entity(tableName = "XSightTopicsEntity")
public class XSightTopicsEntity {

    /**
     * TopicId alone is the key, so a topic id is unique across all tenants, apps and environments
     * in this table, whatever its other ids.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "TopicId")
    private final String topicId;
    @NonNull
    @ColumnInfo(name = "TopicName")
    private final String topicName;
    @NonNull
    @ColumnInfo(name = "TopicDescription")
    private final String topicDescription;
    /**
     * TenantId, AppId and EnvId are ints here, unlike the text ids of the other entities, so only
     * numeric ids fit these columns.
     */
    @ColumnInfo(name = "TenantId")
    private final int tenantId;
    @ColumnInfo(name = "AppId")
    private final int appId;
    @ColumnInfo(name = "EnvId")
    private final int envId;
    @ColumnInfo(name = "TopicDataTypeId")
    private final int topicDataTypeId;
    @ColumnInfo(name = "TopicType")
    private final int topicType;
    /**
     * TopicDefaultValue and TopicValue are both stored as non-null text, whatever TopicDataTypeId
     * says the data is; inserting null in either fails.
     */
    @NonNull
    @ColumnInfo(name = "TopicDefaultValue")
    private final String topicDefaultValue;
    @NonNull
    @ColumnInfo(name = "TopicValue")
    private final String topicValue;
    @NonNull
    @ColumnInfo(name = "TopicCalculationCode")
    private final String topicCalculationCode;
    @NonNull
    @ColumnInfo(name = "TopicInputArgumentValues")
    private final String topicInputArgumentValues;
    /**
     * ExpectsRunningApp is a boolean column, which Room stores as 0 or 1.
     */
    @ColumnInfo(name = "ExpectsRunningApp")
    private final boolean expectsRunningApp;
    /**
     * isDeleted is neither final nor set by the constructor, so a new topic is not deleted until
     * setIsDeleted(true). Marking a topic deleted this way keeps its row in the table.
     */
    @ColumnInfo(name = "isDeleted")
    private boolean isDeleted;
    /**
     * LastUpdated stays 0 until setLastUpdated is called; no unit is fixed here.
     */
    @ColumnInfo(name = "LastUpdated")
    private long lastUpdated;

    /**
     * Takes the thirteen final columns in declaration order; Room matches its parameter names to
     * field names when reading, so keep them in step. The eight strings must not be null.
     */
    public XSightTopicsEntity(@NonNull String topicId, @NonNull String topicName, @NonNull String topicDescription,
                              int tenantId, int appId, int envId, int topicDataTypeId, int topicType,
                              @NonNull String topicDefaultValue, @NonNull String topicValue,
                              @NonNull String topicCalculationCode, @NonNull String topicInputArgumentValues,
                              boolean expectsRunningApp) {
        this.topicId = topicId;
        this.topicName = topicName;
        this.topicDescription = topicDescription;
        this.tenantId = tenantId;
        this.appId = appId;
        this.envId = envId;
        this.topicDataTypeId = topicDataTypeId;
        this.topicType = topicType;
        this.topicDefaultValue = topicDefaultValue;
        this.topicValue = topicValue;
        this.topicCalculationCode = topicCalculationCode;
        this.topicInputArgumentValues = topicInputArgumentValues;
        this.expectsRunningApp = expectsRunningApp;
    }

    public String getTopicId() { return topicId; }

    public String getTopicName() { return topicName; }

    public String getTopicDescription() { return topicDescription; }

    public int getTenantId() { return tenantId; }

    public int getAppId() { return appId; }

    public int getEnvId() { return envId; }

    public int getTopicDataTypeId() { return topicDataTypeId; }

    public int getTopicType() { return topicType; }

    public String getTopicDefaultValue() { return topicDefaultValue; }

    public String getTopicValue() { return topicValue; }

    public String getTopicCalculationCode() { return topicCalculationCode; }

    public String getTopicInputArgumentValues() { return topicInputArgumentValues; }

    /**
     * This boolean getter uses the get prefix rather than is, unlike isDeleted().
     */
    public boolean getExpectsRunningApp() { return expectsRunningApp; }

    public boolean isDeleted() { return isDeleted; }

    /**
     * This setter and setLastUpdated() are the only ways to change a topic after construction;
     * every other field is fixed.
     */
    public void setIsDeleted(boolean isDeleted) { this.isDeleted = isDeleted; }

    public long getLastUpdated() { return lastUpdated; }

    public void setLastUpdated(long lastUpdated) { this.lastUpdated = lastUpdated; }
}
