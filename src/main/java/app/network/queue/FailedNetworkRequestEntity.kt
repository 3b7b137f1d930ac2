package app.network.queue

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A failed NetworkRequest Data-Object is one that was attempted but has failed.
 * These objects are saved locally so that they can be re-sent.
 */
@Entity(tableName = FailedNetworkRequestEntity.TABLE_NAME)
public class FailedNetworkRequestEntity(

    /**
     * An Internal Id used for tracking a failed network request
     */
    @SerializedName(FAILED_NETWORK_REQUEST_ID_COLUMN)
    @ColumnInfo(name = FAILED_NETWORK_REQUEST_ID_COLUMN)
    @PrimaryKey
    public var failedNetworkRequestId: String,

    /**
     * The Identifier for the widget
     */
    @SerializedName(WIDGET_ID)
    @ColumnInfo(name = WIDGET_ID)
    public var widgetId: String,

    /**
     * The Url of the Network Request
     */
    @SerializedName(URL)
    @ColumnInfo(name = URL)
    public var url: String,

    /**
     *The Verb of the Network Request
     */
    @SerializedName(VERB)
    @ColumnInfo(name = VERB)
    public var verb: String,

    /**
     * The header entries of the network request
     */
    @SerializedName(HEADERS)
    @ColumnInfo(name = HEADERS)
    public var headers: String,

    /**
     * The body of the network request
     */
    @SerializedName(BODY)
    @ColumnInfo(name = BODY)
    public var body: String?,

    /**
     * The URI of a file to upload in the network request
     */
    @SerializedName(FILE_URI)
    @ColumnInfo(name = FILE_URI)
    public var fileUri: String?,

    /**
     * The parameters in the GET request
     */
    @SerializedName(GET_PARAMS)
    @ColumnInfo(name = GET_PARAMS)
    public var getParams: String?,

    /**
     * The Cookie to use in the Network Request
     */
    @SerializedName(COOKIE)
    @ColumnInfo(name = COOKIE)
    public var cookie: String?,

    /**
     * The Identifier of the device where the request has been started
     */
    @SerializedName(DEVICE_ID)
    @ColumnInfo(name = DEVICE_ID)
    public var deviceId: String?,

    /**
     * The type of the network request
     */
    @SerializedName(REQUEST_TYPE)
    @ColumnInfo(name = REQUEST_TYPE)
    public var requestType: String,

    /**
     * true if the debugging logs should be written for the request, false otherwise
     */
    @SerializedName(WRITE_RESPONSE_DEBUG_LOGS)
    @ColumnInfo(name = WRITE_RESPONSE_DEBUG_LOGS)
    public var writeResponseDebugLogs: Boolean,

    /**
     * The type of the authorization to use for the request
     */
    @SerializedName(AUTHORIZATION_TYPE)
    @ColumnInfo(name = AUTHORIZATION_TYPE)
    public var authorizationType: String,

    /**
     * The retry count for the request
     */
    @SerializedName(RETRY_COUNT)
    @ColumnInfo(name = RETRY_COUNT)
    public var retryCount: Int,

    /**
     * The connection timeout value for the request
     */
    @SerializedName(CONNECTION_TIMEOUT)
    @ColumnInfo(name = CONNECTION_TIMEOUT)
    public var connectionTimeout: Int,

    /**
     * true to update the blocked & archived status with the response, false otherwise
     */
    @SerializedName(UPDATE_BLOCKED_ARCHIVED_STATUS_ON_SUCCESS)
    @ColumnInfo(name = UPDATE_BLOCKED_ARCHIVED_STATUS_ON_SUCCESS)
    public var updateBlockedArchivedStatusOnSuccess: Boolean,

    /**
     * The id of the environment the request originated from
     */
    @SerializedName(ENVIRONMENT_ID)
    @ColumnInfo(name = ENVIRONMENT_ID)
    public var environmentId: String,

    /**
     * The id of the app the request originated from
     */
    @SerializedName(APP_ID)
    @ColumnInfo(name = APP_ID)
    public var appId: Int,

    /**
     * These 3 attributes belong together =>
     *  'LastStatusCode' is the last status received, 'ResendAttemptCount' is how many times we have resent this
     *  request and 'LastAttemptTime' is when we last attempted to send it
     */
    @SerializedName(LAST_STATUS_CODE)
    @ColumnInfo(name = LAST_STATUS_CODE)
    public var lastStatusCode: Int,

    @SerializedName(RESEND_ATTEMPT_COUNT)
    @ColumnInfo(name = RESEND_ATTEMPT_COUNT)
    public var resendAttemptCount: Int,

    @SerializedName(LAST_ATTEMPT_TIME)
    @ColumnInfo(name = LAST_ATTEMPT_TIME)
    public var lastAttemptTime: Long) {

    // Each name below is both the Room column name and the Gson key. Renaming one changes the
    // stored schema and the JSON form together, so an existing database then needs a migration.
    public companion object {
        /**
         * Verb, Headers and Url are NOT NULL columns because their properties are non-null Kotlin
         * types. Body, FileUri, GetParams, Cookie and DeviceId are the only nullable ones.
         */
        public const val VERB: String = "Verb"
        public const val HEADERS: String = "Headers"
        public const val BODY: String = "Body"
        public const val FILE_URI: String = "FileUri"
        public const val GET_PARAMS: String = "GetParams"
        public const val COOKIE: String = "Cookie"
        public const val DEVICE_ID: String = "DeviceId"
        public const val REQUEST_TYPE: String = "RequestType"
        /**
         * Room stores Boolean properties as INTEGER 0 or 1.
         */
        public const val WRITE_RESPONSE_DEBUG_LOGS: String = "WriteResponseDebugLogs"
        public const val AUTHORIZATION_TYPE: String = "AuthorizationType"
        public const val RETRY_COUNT: String = "RetryCount"
        public const val CONNECTION_TIMEOUT: String = "ConnectionTimeout"
        public const val UPDATE_BLOCKED_ARCHIVED_STATUS_ON_SUCCESS: String = "UpdateBlockedArchivedStatusOnSuccess"
        public const val ENVIRONMENT_ID: String = "EnvironmentId"
        public const val APP_ID: String = "AppId"
        /**
         * These three describe one send attempt. Writing one without the others leaves a status
         * that no longer matches the attempt count and time.
         */
        public const val LAST_STATUS_CODE: String = "LastStatusCode"
        public const val RESEND_ATTEMPT_COUNT: String = "ResendAttemptCount"
        public const val LAST_ATTEMPT_TIME: String = "LastAttemptTime"

        /**
         * The table name ends in "sEntity" and differs from the class name. Queries must use this
         * constant, and changing it renames the table.
         */
        public const val TABLE_NAME: String = "FailedNetworkRequestsEntity"
        /**
         * This is the primary key column, so each failed request needs a unique id. A second row
         * with the same id conflicts with the first.
         */
        public const val FAILED_NETWORK_REQUEST_ID_COLUMN: String = "FailedNetworkRequestId"
        public const val WIDGET_ID: String = "WidgetId"
        public const val URL: String = "Url"
    }

}
