/*
 * Implements the failed-request DAO over a RoomDatabase by pairing fixed SQL text with positional
 * parameter binding and cursor-to-entity mapping. Writes go through three adapters built once in
 * the constructor, and each write method wraps its adapter call in a transaction that commits only
 * if the call returns normally. Reads acquire a pooled RoomSQLiteQuery, bind their arguments, run
 * it through DBUtil, map every column by name into a FailedNetworkRequestEntity, and close the
 * cursor and release the statement in a finally block. Every query and write method asserts it is
 * off the main thread before touching the database. The 21 columns keep one order across the
 * insert SQL, the update SQL and the entity constructor arguments.
 */
package net.quaritor.snap.database.room.dao.failednetworkrequests;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.network.queue.FailedNetworkRequestEntity;

/**
 * The raw Collections.EMPTY_LIST returned below is the unchecked conversion this class-wide
 * suppression covers.
 */
@SuppressWarnings("unchecked")
public final class FailedNetworkRequestDaoImpl implements FailedNetworkRequestDao {
  /**
   * Shared by the three adapters and by every read, so all statements run against the same
   * database handle and its transactions.
   */
  private final RoomDatabase database;

  /**
   * Used only by insert; holds the INSERT OR ABORT text and the 21-column binding.
   */
  private final EntityInsertionAdapter<FailedNetworkRequestEntity> insertionAdapter;

  /**
   * Used only by delete; binds just the id column, so it needs nothing else from the entity.
   */
  private final EntityDeletionOrUpdateAdapter<FailedNetworkRequestEntity> deletionAdapter;

  /**
   * Used only by update; binds all 21 columns and then the id again as the WHERE key, 22
   * parameters in all.
   */
  private final EntityDeletionOrUpdateAdapter<FailedNetworkRequestEntity> updateAdapter;

  /**
   * Each adapter supplies its SQL through createQuery and fills the placeholders through bind; the
   * constructor does no database work itself, it only wires the adapters to the handle.
   */
  public FailedNetworkRequestDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<FailedNetworkRequestEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and throw rather than replace
        // or skip the row; the 21 placeholders correspond one for one to the bind indices 1
        // through 21 below.
        return "INSERT OR ABORT INTO `FailedNetworkRequestsEntity` (`FailedNetworkRequestId`,`WidgetId`,`Url`,`Verb`,`Headers`,`Body`,`FileUri`,`GetParams`,`Cookie`,`DeviceId`,`RequestType`,`WriteResponseDebugLogs`,`AuthorizationType`,`RetryCount`,`ConnectionTimeout`,`UpdateBlockedArchivedStatusOnSuccess`,`EnvironmentId`,`AppId`,`LastStatusCode`,`ResendAttemptCount`,`LastAttemptTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FailedNetworkRequestEntity value) {
        // Each nullable text field goes through bindNull when absent, so a missing value is stored
        // as SQL NULL; the same pattern repeats for every String column.
        if (value.getFailedNetworkRequestId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFailedNetworkRequestId());
        }
        if (value.getWidgetId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWidgetId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        if (value.getVerb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVerb());
        }
        if (value.getHeaders() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHeaders());
        }
        if (value.getBody() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBody());
        }
        if (value.getFileUri() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileUri());
        }
        if (value.getGetParams() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGetParams());
        }
        if (value.getCookie() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCookie());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDeviceId());
        }
        if (value.getRequestType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRequestType());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as integer 1 for true and 0 for false;
        // the read paths turn any nonzero value back into true.
        _tmp = value.getWriteResponseDebugLogs() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.getAuthorizationType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAuthorizationType());
        }
        // Primitive int fields cannot be null and are bound directly; bindLong takes a long, so
        // each int widens without loss, e.g. a retry count of 3 is stored as 3.
        stmt.bindLong(14, value.getRetryCount());
        stmt.bindLong(15, value.getConnectionTimeout());
        final int _tmp_1;
        // Same 1/0 encoding as WriteResponseDebugLogs above, for the second boolean column at
        // index 16.
        _tmp_1 = value.getUpdateBlockedArchivedStatusOnSuccess() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.getEnvironmentId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getEnvironmentId());
        }
        // AppId is bound as a number here, and getByAppIdAndWidgetId also binds its app id with
        // bindLong, so the stored value and the query argument compare as integers.
        stmt.bindLong(18, value.getAppId());
        stmt.bindLong(19, value.getLastStatusCode());
        stmt.bindLong(20, value.getResendAttemptCount());
        // LastAttemptTime is the only long field; the read paths fetch it with getLong, while the
        // other numeric columns are read back with getInt.
        stmt.bindLong(21, value.getLastAttemptTime());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<FailedNetworkRequestEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on FailedNetworkRequestId alone, so every other field of the passed
        // entity is ignored; an entity carrying only the right id removes the same row as a fully
        // populated one.
        return "DELETE FROM `FailedNetworkRequestsEntity` WHERE `FailedNetworkRequestId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FailedNetworkRequestEntity value) {
        // A null id binds NULL, and because SQL's = never yields true against NULL, the statement
        // then deletes nothing.
        if (value.getFailedNetworkRequestId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFailedNetworkRequestId());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<FailedNetworkRequestEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including the id itself; the SET list takes 21 values and the
        // WHERE clause a 22nd, so a stale field in the entity overwrites the stored value rather
        // than keeping it.
        return "UPDATE OR ABORT `FailedNetworkRequestsEntity` SET `FailedNetworkRequestId` = ?,`WidgetId` = ?,`Url` = ?,`Verb` = ?,`Headers` = ?,`Body` = ?,`FileUri` = ?,`GetParams` = ?,`Cookie` = ?,`DeviceId` = ?,`RequestType` = ?,`WriteResponseDebugLogs` = ?,`AuthorizationType` = ?,`RetryCount` = ?,`ConnectionTimeout` = ?,`UpdateBlockedArchivedStatusOnSuccess` = ?,`EnvironmentId` = ?,`AppId` = ?,`LastStatusCode` = ?,`ResendAttemptCount` = ?,`LastAttemptTime` = ? WHERE `FailedNetworkRequestId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FailedNetworkRequestEntity value) {
        // Indices 1 through 21 repeat the insert binding exactly, so any column change must be
        // mirrored in both adapters as well as in both SQL strings.
        if (value.getFailedNetworkRequestId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFailedNetworkRequestId());
        }
        if (value.getWidgetId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWidgetId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        if (value.getVerb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVerb());
        }
        if (value.getHeaders() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHeaders());
        }
        if (value.getBody() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBody());
        }
        if (value.getFileUri() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileUri());
        }
        if (value.getGetParams() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGetParams());
        }
        if (value.getCookie() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCookie());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDeviceId());
        }
        if (value.getRequestType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRequestType());
        }
        final int _tmp;
        _tmp = value.getWriteResponseDebugLogs() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.getAuthorizationType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAuthorizationType());
        }
        stmt.bindLong(14, value.getRetryCount());
        stmt.bindLong(15, value.getConnectionTimeout());
        final int _tmp_1;
        _tmp_1 = value.getUpdateBlockedArchivedStatusOnSuccess() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.getEnvironmentId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getEnvironmentId());
        }
        stmt.bindLong(18, value.getAppId());
        stmt.bindLong(19, value.getLastStatusCode());
        stmt.bindLong(20, value.getResendAttemptCount());
        stmt.bindLong(21, value.getLastAttemptTime());
        // Parameter 22 fills the WHERE clause; it repeats the id bound at index 1, so the target
        // row is the one whose stored id equals the entity's id, and a null id matches no row.
        if (value.getFailedNetworkRequestId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getFailedNetworkRequestId());
        }
      }
    };
  }

  /**
   * Returns the type converter classes this DAO requires; there are none.
   */
  @SuppressWarnings("unchecked")
  public static List<Class<?>> getRequiredConverters() {
    // The shared immutable empty list is returned because no converter classes are listed; the raw
    // type is why the unchecked suppression is needed.
    return Collections.EMPTY_LIST;
  }

  @Override
  public FailedNetworkRequestEntity getById(final String id) {
    final String _sql = "SELECT * FROM FailedNetworkRequestsEntity WHERE FailedNetworkRequestId = ?";
    // The second argument is the number of placeholders in the SQL; the statement comes from a
    // shared pool and must be released after use, which the finally block guarantees.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Throws if called on the main thread, so callers must run this and every other DAO method on
    // a background thread.
    database.assertNotMainThread();
    final Cursor _cursor =DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are resolved by name once, before any row is read; getColumnIndexOrThrow
      // fails at once if a named column is absent from the result, e.g. when the table and this
      // mapping disagree.
      final int _cursorIndexOfFailedNetworkRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "FailedNetworkRequestId");
      final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "WidgetId");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "Url");
      final int _cursorIndexOfVerb = CursorUtil.getColumnIndexOrThrow(_cursor, "Verb");
      final int _cursorIndexOfHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "Headers");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "Body");
      final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "FileUri");
      final int _cursorIndexOfGetParams = CursorUtil.getColumnIndexOrThrow(_cursor, "GetParams");
      final int _cursorIndexOfCookie = CursorUtil.getColumnIndexOrThrow(_cursor, "Cookie");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "RequestType");
      final int _cursorIndexOfWriteResponseDebugLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "WriteResponseDebugLogs");
      final int _cursorIndexOfAuthorizationType = CursorUtil.getColumnIndexOrThrow(_cursor, "AuthorizationType");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "RetryCount");
      final int _cursorIndexOfConnectionTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "ConnectionTimeout");
      final int _cursorIndexOfUpdateBlockedArchivedStatusOnSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "UpdateBlockedArchivedStatusOnSuccess");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfLastStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "LastStatusCode");
      final int _cursorIndexOfResendAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ResendAttemptCount");
      final int _cursorIndexOfLastAttemptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastAttemptTime");
      final FailedNetworkRequestEntity _result;
      // Only the first row is mapped; if several rows shared the id, the rest would be left
      // unread.
      if(_cursor.moveToFirst()) {
        final String _tmpFailedNetworkRequestId;
        // Checking isNull before getString lets a NULL cell become a null field; every text column
        // follows this pattern.
        if (_cursor.isNull(_cursorIndexOfFailedNetworkRequestId)) {
          _tmpFailedNetworkRequestId = null;
        } else {
          _tmpFailedNetworkRequestId = _cursor.getString(_cursorIndexOfFailedNetworkRequestId);
        }
        final String _tmpWidgetId;
        if (_cursor.isNull(_cursorIndexOfWidgetId)) {
          _tmpWidgetId = null;
        } else {
          _tmpWidgetId = _cursor.getString(_cursorIndexOfWidgetId);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpVerb;
        if (_cursor.isNull(_cursorIndexOfVerb)) {
          _tmpVerb = null;
        } else {
          _tmpVerb = _cursor.getString(_cursorIndexOfVerb);
        }
        final String _tmpHeaders;
        if (_cursor.isNull(_cursorIndexOfHeaders)) {
          _tmpHeaders = null;
        } else {
          _tmpHeaders = _cursor.getString(_cursorIndexOfHeaders);
        }
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        final String _tmpFileUri;
        if (_cursor.isNull(_cursorIndexOfFileUri)) {
          _tmpFileUri = null;
        } else {
          _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
        }
        final String _tmpGetParams;
        if (_cursor.isNull(_cursorIndexOfGetParams)) {
          _tmpGetParams = null;
        } else {
          _tmpGetParams = _cursor.getString(_cursorIndexOfGetParams);
        }
        final String _tmpCookie;
        if (_cursor.isNull(_cursorIndexOfCookie)) {
          _tmpCookie = null;
        } else {
          _tmpCookie = _cursor.getString(_cursorIndexOfCookie);
        }
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final String _tmpRequestType;
        if (_cursor.isNull(_cursorIndexOfRequestType)) {
          _tmpRequestType = null;
        } else {
          _tmpRequestType = _cursor.getString(_cursorIndexOfRequestType);
        }
        final boolean _tmpWriteResponseDebugLogs;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWriteResponseDebugLogs);
        // Any nonzero integer reads as true: a stored 1 gives true, 0 gives false, and a value
        // such as 2 would also give true.
        _tmpWriteResponseDebugLogs = _tmp != 0;
        final String _tmpAuthorizationType;
        if (_cursor.isNull(_cursorIndexOfAuthorizationType)) {
          _tmpAuthorizationType = null;
        } else {
          _tmpAuthorizationType = _cursor.getString(_cursorIndexOfAuthorizationType);
        }
        final int _tmpRetryCount;
        // Numeric columns are read without an isNull check, since the matching entity fields are
        // primitives with no null state.
        _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
        final int _tmpConnectionTimeout;
        _tmpConnectionTimeout = _cursor.getInt(_cursorIndexOfConnectionTimeout);
        final boolean _tmpUpdateBlockedArchivedStatusOnSuccess;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUpdateBlockedArchivedStatusOnSuccess);
        _tmpUpdateBlockedArchivedStatusOnSuccess = _tmp_1 != 0;
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpLastStatusCode;
        _tmpLastStatusCode = _cursor.getInt(_cursorIndexOfLastStatusCode);
        final int _tmpResendAttemptCount;
        _tmpResendAttemptCount = _cursor.getInt(_cursorIndexOfResendAttemptCount);
        final long _tmpLastAttemptTime;
        _tmpLastAttemptTime = _cursor.getLong(_cursorIndexOfLastAttemptTime);
        // Arguments are passed in column order; the compiler would accept two String arguments
        // swapped, so a reordering mistake would silently store values in the wrong fields.
        _result = new FailedNetworkRequestEntity(_tmpFailedNetworkRequestId,_tmpWidgetId,_tmpUrl,_tmpVerb,_tmpHeaders,_tmpBody,_tmpFileUri,_tmpGetParams,_tmpCookie,_tmpDeviceId,_tmpRequestType,_tmpWriteResponseDebugLogs,_tmpAuthorizationType,_tmpRetryCount,_tmpConnectionTimeout,_tmpUpdateBlockedArchivedStatusOnSuccess,_tmpEnvironmentId,_tmpAppId,_tmpLastStatusCode,_tmpResendAttemptCount,_tmpLastAttemptTime);
      } else {
        // An empty cursor reaches this branch, so callers must handle a null result despite the
        // declared non-null return.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement run even when mapping throws, so a
      // failed read does not leave either one open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FailedNetworkRequestEntity> getByAppIdAndWidgetId(final int appId, final String widgetId) {
    final String _sql = "SELECT * FROM FailedNetworkRequestsEntity WHERE AppId =? AND WidgetId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The int app id is widened to a long for binding, matching how the insert adapter stores
    // AppId.
    _statement.bindLong(_argIndex, appId);
    _argIndex = 2;
    if (widgetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, widgetId);
    }
    // Same main-thread guard as getById; it runs before the query executes, so the call fails
    // without reading anything when it trips.
    database.assertNotMainThread();
    final Cursor _cursor =DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfFailedNetworkRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "FailedNetworkRequestId");
      final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "WidgetId");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "Url");
      final int _cursorIndexOfVerb = CursorUtil.getColumnIndexOrThrow(_cursor, "Verb");
      final int _cursorIndexOfHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "Headers");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "Body");
      final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "FileUri");
      final int _cursorIndexOfGetParams = CursorUtil.getColumnIndexOrThrow(_cursor, "GetParams");
      final int _cursorIndexOfCookie = CursorUtil.getColumnIndexOrThrow(_cursor, "Cookie");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "RequestType");
      final int _cursorIndexOfWriteResponseDebugLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "WriteResponseDebugLogs");
      final int _cursorIndexOfAuthorizationType = CursorUtil.getColumnIndexOrThrow(_cursor, "AuthorizationType");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "RetryCount");
      final int _cursorIndexOfConnectionTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "ConnectionTimeout");
      final int _cursorIndexOfUpdateBlockedArchivedStatusOnSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "UpdateBlockedArchivedStatusOnSuccess");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfLastStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "LastStatusCode");
      final int _cursorIndexOfResendAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ResendAttemptCount");
      final int _cursorIndexOfLastAttemptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastAttemptTime");
      // The list is pre-sized to the cursor's row count, and it is returned even when no row
      // matched, so the result is empty rather than null.
      final List<FailedNetworkRequestEntity> _result = new ArrayList<FailedNetworkRequestEntity>(_cursor.getCount());
      // A fresh cursor sits before its first row, so moveToNext visits each row once; three
      // matching rows yield a three-element list in the order the cursor delivers them.
      while(_cursor.moveToNext()) {
        final FailedNetworkRequestEntity _item;
        final String _tmpFailedNetworkRequestId;
        if (_cursor.isNull(_cursorIndexOfFailedNetworkRequestId)) {
          _tmpFailedNetworkRequestId = null;
        } else {
          _tmpFailedNetworkRequestId = _cursor.getString(_cursorIndexOfFailedNetworkRequestId);
        }
        final String _tmpWidgetId;
        if (_cursor.isNull(_cursorIndexOfWidgetId)) {
          _tmpWidgetId = null;
        } else {
          _tmpWidgetId = _cursor.getString(_cursorIndexOfWidgetId);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpVerb;
        if (_cursor.isNull(_cursorIndexOfVerb)) {
          _tmpVerb = null;
        } else {
          _tmpVerb = _cursor.getString(_cursorIndexOfVerb);
        }
        final String _tmpHeaders;
        if (_cursor.isNull(_cursorIndexOfHeaders)) {
          _tmpHeaders = null;
        } else {
          _tmpHeaders = _cursor.getString(_cursorIndexOfHeaders);
        }
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        final String _tmpFileUri;
        if (_cursor.isNull(_cursorIndexOfFileUri)) {
          _tmpFileUri = null;
        } else {
          _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
        }
        final String _tmpGetParams;
        if (_cursor.isNull(_cursorIndexOfGetParams)) {
          _tmpGetParams = null;
        } else {
          _tmpGetParams = _cursor.getString(_cursorIndexOfGetParams);
        }
        final String _tmpCookie;
        if (_cursor.isNull(_cursorIndexOfCookie)) {
          _tmpCookie = null;
        } else {
          _tmpCookie = _cursor.getString(_cursorIndexOfCookie);
        }
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final String _tmpRequestType;
        if (_cursor.isNull(_cursorIndexOfRequestType)) {
          _tmpRequestType = null;
        } else {
          _tmpRequestType = _cursor.getString(_cursorIndexOfRequestType);
        }
        final boolean _tmpWriteResponseDebugLogs;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWriteResponseDebugLogs);
        _tmpWriteResponseDebugLogs = _tmp != 0;
        final String _tmpAuthorizationType;
        if (_cursor.isNull(_cursorIndexOfAuthorizationType)) {
          _tmpAuthorizationType = null;
        } else {
          _tmpAuthorizationType = _cursor.getString(_cursorIndexOfAuthorizationType);
        }
        final int _tmpRetryCount;
        _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
        final int _tmpConnectionTimeout;
        _tmpConnectionTimeout = _cursor.getInt(_cursorIndexOfConnectionTimeout);
        final boolean _tmpUpdateBlockedArchivedStatusOnSuccess;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUpdateBlockedArchivedStatusOnSuccess);
        _tmpUpdateBlockedArchivedStatusOnSuccess = _tmp_1 != 0;
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpLastStatusCode;
        _tmpLastStatusCode = _cursor.getInt(_cursorIndexOfLastStatusCode);
        final int _tmpResendAttemptCount;
        _tmpResendAttemptCount = _cursor.getInt(_cursorIndexOfResendAttemptCount);
        final long _tmpLastAttemptTime;
        _tmpLastAttemptTime = _cursor.getLong(_cursorIndexOfLastAttemptTime);
        // Built with the same argument order as in getById, so a column change must be applied to
        // all three read methods.
        _item = new FailedNetworkRequestEntity(_tmpFailedNetworkRequestId,_tmpWidgetId,_tmpUrl,_tmpVerb,_tmpHeaders,_tmpBody,_tmpFileUri,_tmpGetParams,_tmpCookie,_tmpDeviceId,_tmpRequestType,_tmpWriteResponseDebugLogs,_tmpAuthorizationType,_tmpRetryCount,_tmpConnectionTimeout,_tmpUpdateBlockedArchivedStatusOnSuccess,_tmpEnvironmentId,_tmpAppId,_tmpLastStatusCode,_tmpResendAttemptCount,_tmpLastAttemptTime);
        _result.add(_item);
      }
      // Returned only after the loop finishes; an exception during mapping skips this, and the
      // finally block still closes the cursor.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(final FailedNetworkRequestEntity failedNetworkRequestEntity) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // handle reports how many rows were affected, but the count is discarded, so deleting an id
      // that matches no row completes without any error or signal.
      deletionAdapter.handle(failedNetworkRequestEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final FailedNetworkRequestEntity failedNetworkRequestEntity) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // If the entity's id matches no stored row nothing changes, and because the affected-row
      // count is not returned the caller receives no indication of that.
      updateAdapter.handle(failedNetworkRequestEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insert(final FailedNetworkRequestEntity failedNetworkRequestEntity) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // Under INSERT OR ABORT a constraint violation surfaces here as an exception, skipping
      // setTransactionSuccessful so the finally block ends the transaction without committing.
      insertionAdapter.insert(failedNetworkRequestEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<FailedNetworkRequestEntity> getAll() {
    final String _sql = "SELECT * FROM FailedNetworkRequestsEntity";
    // The count is zero because this SQL has no placeholders, so nothing is bound before the query
    // runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotMainThread();
    // Executes the query with the same helper and arguments as the other reads; the cursor it
    // returns is closed in the finally block below.
    final Cursor _cursor =DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfFailedNetworkRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "FailedNetworkRequestId");
      final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "WidgetId");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "Url");
      final int _cursorIndexOfVerb = CursorUtil.getColumnIndexOrThrow(_cursor, "Verb");
      final int _cursorIndexOfHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "Headers");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "Body");
      final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "FileUri");
      final int _cursorIndexOfGetParams = CursorUtil.getColumnIndexOrThrow(_cursor, "GetParams");
      final int _cursorIndexOfCookie = CursorUtil.getColumnIndexOrThrow(_cursor, "Cookie");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "RequestType");
      final int _cursorIndexOfWriteResponseDebugLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "WriteResponseDebugLogs");
      final int _cursorIndexOfAuthorizationType = CursorUtil.getColumnIndexOrThrow(_cursor, "AuthorizationType");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "RetryCount");
      final int _cursorIndexOfConnectionTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "ConnectionTimeout");
      final int _cursorIndexOfUpdateBlockedArchivedStatusOnSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "UpdateBlockedArchivedStatusOnSuccess");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfLastStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "LastStatusCode");
      final int _cursorIndexOfResendAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ResendAttemptCount");
      final int _cursorIndexOfLastAttemptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastAttemptTime");
      // Pre-sized to the cursor's row count, which here is the total number of rows in the table.
      final List<FailedNetworkRequestEntity> _result = new ArrayList<FailedNetworkRequestEntity>(_cursor.getCount());
      // Each row is mapped independently into a new entity, with the same null handling and 1/0
      // boolean decoding as getById.
      while(_cursor.moveToNext()) {
        final FailedNetworkRequestEntity _item;
        final String _tmpFailedNetworkRequestId;
        if (_cursor.isNull(_cursorIndexOfFailedNetworkRequestId)) {
          _tmpFailedNetworkRequestId = null;
        } else {
          _tmpFailedNetworkRequestId = _cursor.getString(_cursorIndexOfFailedNetworkRequestId);
        }
        final String _tmpWidgetId;
        if (_cursor.isNull(_cursorIndexOfWidgetId)) {
          _tmpWidgetId = null;
        } else {
          _tmpWidgetId = _cursor.getString(_cursorIndexOfWidgetId);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpVerb;
        if (_cursor.isNull(_cursorIndexOfVerb)) {
          _tmpVerb = null;
        } else {
          _tmpVerb = _cursor.getString(_cursorIndexOfVerb);
        }
        final String _tmpHeaders;
        if (_cursor.isNull(_cursorIndexOfHeaders)) {
          _tmpHeaders = null;
        } else {
          _tmpHeaders = _cursor.getString(_cursorIndexOfHeaders);
        }
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        final String _tmpFileUri;
        if (_cursor.isNull(_cursorIndexOfFileUri)) {
          _tmpFileUri = null;
        } else {
          _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
        }
        final String _tmpGetParams;
        if (_cursor.isNull(_cursorIndexOfGetParams)) {
          _tmpGetParams = null;
        } else {
          _tmpGetParams = _cursor.getString(_cursorIndexOfGetParams);
        }
        final String _tmpCookie;
        if (_cursor.isNull(_cursorIndexOfCookie)) {
          _tmpCookie = null;
        } else {
          _tmpCookie = _cursor.getString(_cursorIndexOfCookie);
        }
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final String _tmpRequestType;
        if (_cursor.isNull(_cursorIndexOfRequestType)) {
          _tmpRequestType = null;
        } else {
          _tmpRequestType = _cursor.getString(_cursorIndexOfRequestType);
        }
        final boolean _tmpWriteResponseDebugLogs;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWriteResponseDebugLogs);
        _tmpWriteResponseDebugLogs = _tmp != 0;
        final String _tmpAuthorizationType;
        if (_cursor.isNull(_cursorIndexOfAuthorizationType)) {
          _tmpAuthorizationType = null;
        } else {
          _tmpAuthorizationType = _cursor.getString(_cursorIndexOfAuthorizationType);
        }
        final int _tmpRetryCount;
        _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
        final int _tmpConnectionTimeout;
        _tmpConnectionTimeout = _cursor.getInt(_cursorIndexOfConnectionTimeout);
        final boolean _tmpUpdateBlockedArchivedStatusOnSuccess;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUpdateBlockedArchivedStatusOnSuccess);
        _tmpUpdateBlockedArchivedStatusOnSuccess = _tmp_1 != 0;
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpLastStatusCode;
        _tmpLastStatusCode = _cursor.getInt(_cursorIndexOfLastStatusCode);
        final int _tmpResendAttemptCount;
        _tmpResendAttemptCount = _cursor.getInt(_cursorIndexOfResendAttemptCount);
        final long _tmpLastAttemptTime;
        _tmpLastAttemptTime = _cursor.getLong(_cursorIndexOfLastAttemptTime);
        // Same argument order as the other two read paths; keeping all three in step with the
        // column list is required for correct round trips.
        _item = new FailedNetworkRequestEntity(_tmpFailedNetworkRequestId,_tmpWidgetId,_tmpUrl,_tmpVerb,_tmpHeaders,_tmpBody,_tmpFileUri,_tmpGetParams,_tmpCookie,_tmpDeviceId,_tmpRequestType,_tmpWriteResponseDebugLogs,_tmpAuthorizationType,_tmpRetryCount,_tmpConnectionTimeout,_tmpUpdateBlockedArchivedStatusOnSuccess,_tmpEnvironmentId,_tmpAppId,_tmpLastStatusCode,_tmpResendAttemptCount,_tmpLastAttemptTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Always runs, so both the cursor and the pooled statement are freed whether the read
      // completes or fails partway.
      _cursor.close();
      _statement.release();
    }
  }
}
