/*
 * Implements EventLogsDao over a RoomDatabase. The constructor prepares one reusable insertion
 * adapter and one shared delete statement, and each method binds its arguments by position,
 * refuses the main thread, and maps cursor rows back into EventLogsEntity objects. EventDate
 * crosses the boundary through DateConverter: a Date becomes a Long on write and a Long becomes a
 * Date on read, so dates are stored and compared as numbers. Writes run inside a transaction.
 * Reads acquire a RoomSQLiteQuery and release it together with the cursor in a finally block.
 */
package net.quaritor.snap.database.room.dao.generic;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.EventLogsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quaritor.snap.database.room.utils.DateConverter;

final public class EventLogsDaoImpl implements EventLogsDao {
    /**
     * Database that owns every statement and transaction in this class.
     */
    private final RoomDatabase __db;
    
    /**
     * Built once and shared by both insert overloads, so single and batch inserts use the same
     * column mapping.
     */
    private final EntityInsertionAdapter<EventLogsEntity> __insertionAdapterOfEventLogsEntity;
    
    /**
     * Delete statement reused across deleteBefore calls. Each acquire must be paired with a
     * release so the statement can be handed out again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

    public EventLogsDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEventLogsEntity = new EntityInsertionAdapter<EventLogsEntity>(__db) {
            @Override
            public String createQuery() {
                // The column list fixes bind positions 1 to 10 used in bind below; adding or
                // reordering a column means changing both. INSERT OR REPLACE makes a row that
                // conflicts on a key replace the stored one instead of failing.
                return "INSERT OR REPLACE INTO `EventLogsEntity` (`EventId`,`TenantId`,`DeviceId`,`AppId`,`AppEnvironmentId`,`AppVersion`,`EventTimeStamp`,`EventDate`,`EventType`,`Json`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final EventLogsEntity value) {
                // Each nullable String is bound as SQL NULL when absent, instead of being passed
                // to bindString.
                if (value.getEventId() == null) {
                    stmt.bindNull(1);
                }
                else {
                    stmt.bindString(1, value.getEventId());
                }
                if (value.getTenantId() == null) {
                    stmt.bindNull(2);
                }
                else {
                    stmt.bindString(2, value.getTenantId());
                }
                if (value.getDeviceId() == null) {
                    stmt.bindNull(3);
                }
                else {
                    stmt.bindString(3, value.getDeviceId());
                }
                if (value.getAppId() == null) {
                    stmt.bindNull(4);
                }
                else {
                    stmt.bindString(4, value.getAppId());
                }
                if (value.getAppEnvironmentId() == null) {
                    stmt.bindNull(5);
                }
                else {
                    stmt.bindString(5, value.getAppEnvironmentId());
                }
                if (value.getAppVersion() == null) {
                    stmt.bindNull(6);
                }
                else {
                    stmt.bindString(6, value.getAppVersion());
                }
                // EventTimeStamp is bound as a string, so ORDER BY EventTimeStamp in the queries
                // below compares these strings, not numbers.
                if (value.getEventTimeStamp() == null) {
                    stmt.bindNull(7);
                }
                else {
                    stmt.bindString(7, value.getEventTimeStamp());
                }
                // The Date is converted to a Long before binding. A null result is stored as NULL,
                // and such a row never satisfies the EventDate = ? or EventDate < ? filters used
                // later, because comparisons with NULL are never true.
                final Long _tmp = DateConverter.toTimestamp(value.getEventDate());
                if (_tmp == null) {
                    stmt.bindNull(8);
                }
                else {
                    stmt.bindLong(8, _tmp);
                }
                if (value.getEventType() == null) {
                    stmt.bindNull(9);
                }
                else {
                    stmt.bindString(9, value.getEventType());
                }
                if (value.getJson() == null) {
                    stmt.bindNull(10);
                }
                else {
                    stmt.bindString(10, value.getJson());
                }
            }
        };
        // Created once per DAO and handed out to deleteBefore through acquire and release.
        this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM EventLogsEntity WHERE EventDate < ?";
                return _query;
            }
        };
    }

    /**
     * Reports no converters; DateConverter is called directly wherever a Date is read or written.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public List<Date> getDistinctEventDates() {
        // Returns each distinct stored EventDate, newest first. For example, stored values 1700,
        // 1600 and 1700 give two entries, converted from 1700 and then 1600. SQLite sorts NULL
        // lowest, so a NULL EventDate comes last in this descending order.
        final String _sql = "SELECT DISTINCT EventDate FROM EventLogsEntity ORDER BY EventDate DESC";
        // Zero arguments, because the SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotMainThread();
        // Runs outside any explicit transaction. The false flag asks for no cursor copy, and the
        // null means there is no cancellation signal.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            // Sized from getCount so the list does not need to grow while rows are added.
            final List<Date> _result = new ArrayList<Date>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _tmp;
                // Column 0 is the only selected column. isNull is checked first so a NULL is
                // passed on as a null Long instead of being read as a number.
                if (_cursor.isNull(0)) {
                    _tmp = null;
                }
                else {
                    _tmp = _cursor.getLong(0);
                }
                final Date _item = DateConverter.toDate(_tmp);
                _result.add(_item);
            }
            return _result;
        }
        finally {
            // Closing the cursor and releasing the statement happen even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(final EventLogsEntity eventLogEntity) {
        // Throws at once on the main thread, before the transaction opens.
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // Commits only if the adapter insert returns normally. An exception skips
            // setTransactionSuccessful, so endTransaction rolls the insert back.
            __insertionAdapterOfEventLogsEntity.insert(eventLogEntity);
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final List<EventLogsEntity> eventLogEntities) {
        // The whole list is written in one transaction. A failure on any element rolls back every
        // row already inserted from this list, and an empty list commits without writing anything.
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEventLogsEntity.insert(eventLogEntities);
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<EventLogsEntity> findByDeviceIds(final String deviceId, final String deviceIdUnknown) {
        // Matches rows for either device id, newest EventTimeStamp first. A null id binds DeviceId
        // = NULL, which matches nothing. For example, findByDeviceIds("a", null) returns only the
        // rows whose DeviceId is "a".
        final String _sql = "SELECT * FROM EventLogsEntity WHERE DeviceId = ?  OR DeviceId = ? ORDER BY EventTimeStamp DESC";
        // Two placeholders, bound at positions 1 and 2 in the order they appear in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (deviceId == null) {
            _statement.bindNull(_argIndex);
        }
        else {
            _statement.bindString(_argIndex, deviceId);
        }
        _argIndex = 2;
        if (deviceIdUnknown == null) {
            _statement.bindNull(_argIndex);
        }
        else {
            _statement.bindString(_argIndex, deviceIdUnknown);
        }
        __db.assertNotMainThread();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once per query, not once per row.
            // getColumnIndexOrThrow fails if the result lacks a column the entity expects.
            final int _cursorIndexOfEventId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EventId");
            final int _cursorIndexOfTenantId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
            final int _cursorIndexOfDeviceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
            final int _cursorIndexOfAppId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
            final int _cursorIndexOfAppEnvironmentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "AppEnvironmentId");
            final int _cursorIndexOfAppVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "AppVersion");
            final int _cursorIndexOfEventTimeStamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EventTimeStamp");
            final int _cursorIndexOfEventDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EventDate");
            final int _cursorIndexOfEventType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EventType");
            final int _cursorIndexOfJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
            final List<EventLogsEntity> _result = new ArrayList<EventLogsEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventLogsEntity _item;
                final String _tmpEventId;
                if (_cursor.isNull(_cursorIndexOfEventId)) {
                    _tmpEventId = null;
                }
                else {
                    _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
                }
                final String _tmpTenantId;
                if (_cursor.isNull(_cursorIndexOfTenantId)) {
                    _tmpTenantId = null;
                }
                else {
                    _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
                }
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                }
                else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                final String _tmpAppId;
                if (_cursor.isNull(_cursorIndexOfAppId)) {
                    _tmpAppId = null;
                }
                else {
                    _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                }
                final String _tmpAppEnvironmentId;
                if (_cursor.isNull(_cursorIndexOfAppEnvironmentId)) {
                    _tmpAppEnvironmentId = null;
                }
                else {
                    _tmpAppEnvironmentId = _cursor.getString(_cursorIndexOfAppEnvironmentId);
                }
                final String _tmpAppVersion;
                if (_cursor.isNull(_cursorIndexOfAppVersion)) {
                    _tmpAppVersion = null;
                }
                else {
                    _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                }
                final String _tmpEventTimeStamp;
                if (_cursor.isNull(_cursorIndexOfEventTimeStamp)) {
                    _tmpEventTimeStamp = null;
                }
                else {
                    _tmpEventTimeStamp = _cursor.getString(_cursorIndexOfEventTimeStamp);
                }
                // EventDate is read as a nullable Long and turned back into a Date, mirroring the
                // conversion in bind.
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfEventDate)) {
                    _tmp = null;
                }
                else {
                    _tmp = _cursor.getLong(_cursorIndexOfEventDate);
                }
                final Date _tmpEventDate = DateConverter.toDate(_tmp);
                final String _tmpEventType;
                if (_cursor.isNull(_cursorIndexOfEventType)) {
                    _tmpEventType = null;
                }
                else {
                    _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
                }
                final String _tmpJson;
                if (_cursor.isNull(_cursorIndexOfJson)) {
                    _tmpJson = null;
                }
                else {
                    _tmpJson = _cursor.getString(_cursorIndexOfJson);
                }
                // Arguments must follow the order of EventLogsEntity's constructor parameters. All
                // of them are Strings except the Date, so swapping two string fields would still
                // compile.
                _item = new EventLogsEntity(_tmpEventId, _tmpTenantId, _tmpDeviceId, _tmpAppId, _tmpAppEnvironmentId, _tmpAppVersion, _tmpEventTimeStamp, _tmpEventDate, _tmpEventType, _tmpJson);
                _result.add(_item);
            }
            return _result;
        }
        finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<EventLogsEntity> findByDateAndDeviceIds(final Date eventDate, final String deviceId,
            final String deviceIdUnknown) {
        // Same row mapping as findByDeviceIds, narrowed to one EventDate. The parentheses keep the
        // OR between device ids, so the date filter applies to both alternatives.
        final String _sql = "SELECT * FROM EventLogsEntity WHERE EventDate = ? AND (DeviceId = ?  OR DeviceId = ?) ORDER BY EventTimeStamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // The Date goes through the same DateConverter used on insert, so only rows whose stored
        // Long equals the converted value match. A null date binds NULL, and the result is then an
        // empty list.
        final Long _tmp = DateConverter.toTimestamp(eventDate);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        }
        else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        if (deviceId == null) {
            _statement.bindNull(_argIndex);
        }
        else {
            _statement.bindString(_argIndex, deviceId);
        }
        // Positions run 1 to 3: date, device id, then unknown device id, in the order of the
        // placeholders.
        _argIndex = 3;
        if (deviceIdUnknown == null) {
            _statement.bindNull(_argIndex);
        }
        else {
            _statement.bindString(_argIndex, deviceIdUnknown);
        }
        __db.assertNotMainThread();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfEventId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EventId");
            final int _cursorIndexOfTenantId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
            final int _cursorIndexOfDeviceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
            final int _cursorIndexOfAppId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
            final int _cursorIndexOfAppEnvironmentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "AppEnvironmentId");
            final int _cursorIndexOfAppVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "AppVersion");
            final int _cursorIndexOfEventTimeStamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EventTimeStamp");
            final int _cursorIndexOfEventDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EventDate");
            final int _cursorIndexOfEventType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EventType");
            final int _cursorIndexOfJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
            final List<EventLogsEntity> _result = new ArrayList<EventLogsEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventLogsEntity _item;
                final String _tmpEventId;
                if (_cursor.isNull(_cursorIndexOfEventId)) {
                    _tmpEventId = null;
                }
                else {
                    _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
                }
                final String _tmpTenantId;
                if (_cursor.isNull(_cursorIndexOfTenantId)) {
                    _tmpTenantId = null;
                }
                else {
                    _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
                }
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                }
                else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                final String _tmpAppId;
                if (_cursor.isNull(_cursorIndexOfAppId)) {
                    _tmpAppId = null;
                }
                else {
                    _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                }
                final String _tmpAppEnvironmentId;
                if (_cursor.isNull(_cursorIndexOfAppEnvironmentId)) {
                    _tmpAppEnvironmentId = null;
                }
                else {
                    _tmpAppEnvironmentId = _cursor.getString(_cursorIndexOfAppEnvironmentId);
                }
                final String _tmpAppVersion;
                if (_cursor.isNull(_cursorIndexOfAppVersion)) {
                    _tmpAppVersion = null;
                }
                else {
                    _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                }
                final String _tmpEventTimeStamp;
                if (_cursor.isNull(_cursorIndexOfEventTimeStamp)) {
                    _tmpEventTimeStamp = null;
                }
                else {
                    _tmpEventTimeStamp = _cursor.getString(_cursorIndexOfEventTimeStamp);
                }
                // Named _tmp_1 because _tmp already holds the converted date argument in this
                // method.
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEventDate)) {
                    _tmp_1 = null;
                }
                else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfEventDate);
                }
                final Date _tmpEventDate = DateConverter.toDate(_tmp_1);
                final String _tmpEventType;
                if (_cursor.isNull(_cursorIndexOfEventType)) {
                    _tmpEventType = null;
                }
                else {
                    _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
                }
                final String _tmpJson;
                if (_cursor.isNull(_cursorIndexOfJson)) {
                    _tmpJson = null;
                }
                else {
                    _tmpJson = _cursor.getString(_cursorIndexOfJson);
                }
                _item = new EventLogsEntity(_tmpEventId, _tmpTenantId, _tmpDeviceId, _tmpAppId, _tmpAppEnvironmentId, _tmpAppVersion, _tmpEventTimeStamp, _tmpEventDate, _tmpEventType, _tmpJson);
                _result.add(_item);
            }
            return _result;
        }
        finally {
            // The cursor is closed and the pooled query released even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Deletes every row whose EventDate is strictly less than the converted date; a row stored
     * with exactly that value is kept. A null date binds NULL, so nothing is deleted.
     */
    @Override
    public void deleteBefore(final Date date) {
        __db.assertNotMainThread();
        // Acquired before the transaction starts and released in finally after endTransaction, so
        // the shared statement is returned even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBefore.acquire();
        int _argIndex = 1;
        final Long _tmp = DateConverter.toTimestamp(date);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        }
        else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of removed rows, which this method does not
            // pass on.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
            __preparedStmtOfDeleteBefore.release(_stmt);
        }
    }
}
