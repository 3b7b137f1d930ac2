/*
 * Implements TopicDao on a RoomDatabase by pairing each method with a fixed SQL string. Inserts
 * and whole-entity deletes go through adapters that copy entity fields into statement slots.
 * Parameterised updates and deletes use SharedSQLiteStatement holders that are acquired, bound,
 * run and then released. Reads bind a RoomSQLiteQuery and map cursor rows back into
 * XSightTopicsEntity objects. Each write runs inside its own
 * beginTransaction/setTransactionSuccessful/endTransaction block, so a throw before
 * setTransactionSuccessful rolls back that call. All statement holders are built once in the
 * constructor and shared by every later call on this instance.
 */
package net.quaritor.snap.database.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.XSightTopicsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TopicDaoImpl implements TopicDao {
  /**
   * Runs every query and write, and opens and ends the transaction around each write.
   */
  private final RoomDatabase __db;

  /**
   * Writes all 15 columns of an entity through one INSERT OR REPLACE, so a row with a clashing key
   * is replaced rather than rejected.
   */
  private final EntityInsertionAdapter<XSightTopicsEntity> __insertionAdapterOfXSightTopicsEntity;

  /**
   * Deletes rows by TopicId only, and is used by deleteAll.
   */
  private final EntityDeletionOrUpdateAdapter<XSightTopicsEntity> __deletionAdapterOfXSightTopicsEntity;

  /**
   * This holder and the next three each carry one fixed parameterised write; every acquire in the
   * methods below is paired with a release in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTenant;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTopicId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTenantAppEnv;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTopicValue;

  /**
   * Only stores the database and builds the holders; each holder supplies its SQL through a
   * createQuery override.
   */
  public TopicDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfXSightTopicsEntity = new EntityInsertionAdapter<XSightTopicsEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list, the 15 placeholders and the bind indices in bind() must stay in step;
        // adding a column means changing all three.
        return "INSERT OR REPLACE INTO `XSightTopicsEntity` (`TopicId`,`TopicName`,`TopicDescription`,`TenantId`,`AppId`,`EnvId`,`TopicDataTypeId`,`TopicType`,`TopicDefaultValue`,`TopicValue`,`TopicCalculationCode`,`TopicInputArgumentValues`,`ExpectsRunningApp`,`isDeleted`,`LastUpdated`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, XSightTopicsEntity value) {
        // Each nullable string is bound as SQL NULL explicitly, so bindString is never handed
        // null.
        if (value.getTopicId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTopicId());
        }
        if (value.getTopicName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTopicName());
        }
        if (value.getTopicDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTopicDescription());
        }
        // The int fields need no null check and are widened to long for bindLong.
        stmt.bindLong(4, value.getTenantId());
        stmt.bindLong(5, value.getAppId());
        stmt.bindLong(6, value.getEnvId());
        stmt.bindLong(7, value.getTopicDataTypeId());
        stmt.bindLong(8, value.getTopicType());
        if (value.getTopicDefaultValue() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTopicDefaultValue());
        }
        if (value.getTopicValue() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTopicValue());
        }
        if (value.getTopicCalculationCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTopicCalculationCode());
        }
        if (value.getTopicInputArgumentValues() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTopicInputArgumentValues());
        }
        // Booleans are stored as 0/1 integers.
        final int _tmp;
        _tmp = value.getExpectsRunningApp() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        // LastUpdated is already a long and is bound as is.
        stmt.bindLong(15, value.getLastUpdated());
      }
    };
    // Only slot 1 exists, so an entity's other fields have no effect on which row is deleted.
    this.__deletionAdapterOfXSightTopicsEntity = new EntityDeletionOrUpdateAdapter<XSightTopicsEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `XSightTopicsEntity` WHERE `TopicId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, XSightTopicsEntity value) {
        // A null TopicId binds NULL, and TopicId = NULL matches no row in SQL, so such an entity
        // deletes nothing.
        if (value.getTopicId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTopicId());
        }
      }
    };
    // The SQL text of this holder and the next three matches the @Query on the interface method,
    // so a change to one must be copied to the other.
    this.__preparedStmtOfDeleteByTenant = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM XSightTopicsEntity WHERE TenantId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByTopicId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM XSightTopicsEntity WHERE TopicId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByTenantAppEnv = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM XSightTopicsEntity WHERE TenantId  = ? AND AppId = ? AND EnvId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTopicValue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE XSightTopicsEntity SET TopicValue = ? WHERE TopicId = ?";
        return _query;
      }
    };
  }

  /** Type converters needed by this DAO; there are none. */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public XSightTopicsEntity findByTopicId(final String topicId) {
    final String _sql = "SELECT * FROM XSightTopicsEntity WHERE TopicId = ?";
    // Asks for one bind slot; the statement goes back through release() in the finally block
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null topicId binds NULL, and because TopicId = NULL is never true in SQL, the query then
    // finds no row and the method returns null.
    if (topicId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, topicId);
    }
    // Rejects the call when a suspending transaction is running on this thread, before the cursor
    // is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter, and a missing
      // column throws instead of filling a field with the wrong data.
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicId");
      final int _cursorIndexOfTopicName = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicName");
      final int _cursorIndexOfTopicDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicDescription");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvId");
      final int _cursorIndexOfTopicDataTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicDataTypeId");
      final int _cursorIndexOfTopicType = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicType");
      final int _cursorIndexOfTopicDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicDefaultValue");
      final int _cursorIndexOfTopicValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicValue");
      final int _cursorIndexOfTopicCalculationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicCalculationCode");
      final int _cursorIndexOfTopicInputArgumentValues = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicInputArgumentValues");
      final int _cursorIndexOfExpectsRunningApp = CursorUtil.getColumnIndexOrThrow(_cursor, "ExpectsRunningApp");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdated");
      final XSightTopicsEntity _result;
      // Only the first row is read; if no row matches, the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpTopicId;
        if (_cursor.isNull(_cursorIndexOfTopicId)) {
          _tmpTopicId = null;
        } else {
          _tmpTopicId = _cursor.getString(_cursorIndexOfTopicId);
        }
        final String _tmpTopicName;
        if (_cursor.isNull(_cursorIndexOfTopicName)) {
          _tmpTopicName = null;
        } else {
          _tmpTopicName = _cursor.getString(_cursorIndexOfTopicName);
        }
        final String _tmpTopicDescription;
        if (_cursor.isNull(_cursorIndexOfTopicDescription)) {
          _tmpTopicDescription = null;
        } else {
          _tmpTopicDescription = _cursor.getString(_cursorIndexOfTopicDescription);
        }
        final int _tmpTenantId;
        _tmpTenantId = _cursor.getInt(_cursorIndexOfTenantId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpEnvId;
        _tmpEnvId = _cursor.getInt(_cursorIndexOfEnvId);
        final int _tmpTopicDataTypeId;
        _tmpTopicDataTypeId = _cursor.getInt(_cursorIndexOfTopicDataTypeId);
        final int _tmpTopicType;
        _tmpTopicType = _cursor.getInt(_cursorIndexOfTopicType);
        final String _tmpTopicDefaultValue;
        if (_cursor.isNull(_cursorIndexOfTopicDefaultValue)) {
          _tmpTopicDefaultValue = null;
        } else {
          _tmpTopicDefaultValue = _cursor.getString(_cursorIndexOfTopicDefaultValue);
        }
        final String _tmpTopicValue;
        if (_cursor.isNull(_cursorIndexOfTopicValue)) {
          _tmpTopicValue = null;
        } else {
          _tmpTopicValue = _cursor.getString(_cursorIndexOfTopicValue);
        }
        final String _tmpTopicCalculationCode;
        if (_cursor.isNull(_cursorIndexOfTopicCalculationCode)) {
          _tmpTopicCalculationCode = null;
        } else {
          _tmpTopicCalculationCode = _cursor.getString(_cursorIndexOfTopicCalculationCode);
        }
        final String _tmpTopicInputArgumentValues;
        if (_cursor.isNull(_cursorIndexOfTopicInputArgumentValues)) {
          _tmpTopicInputArgumentValues = null;
        } else {
          _tmpTopicInputArgumentValues = _cursor.getString(_cursorIndexOfTopicInputArgumentValues);
        }
        final boolean _tmpExpectsRunningApp;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfExpectsRunningApp);
        // Any nonzero stored value reads as true, for example 1 gives true and 0 gives false.
        _tmpExpectsRunningApp = _tmp != 0;
        // The constructor takes 13 of the 15 columns; isDeleted and LastUpdated are set afterwards
        // through setters.
        _result = new XSightTopicsEntity(_tmpTopicId,_tmpTopicName,_tmpTopicDescription,_tmpTenantId,_tmpAppId,_tmpEnvId,_tmpTopicDataTypeId,_tmpTopicType,_tmpTopicDefaultValue,_tmpTopicValue,_tmpTopicCalculationCode,_tmpTopicInputArgumentValues,_tmpExpectsRunningApp);
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        _result.setIsDeleted(_tmpIsDeleted);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _result.setLastUpdated(_tmpLastUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping throws, and _statement
      // must not be touched after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByTenant(final int tenantId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement; the finally block releases it whether or not the delete
    // succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTenant.acquire();
    int _argIndex = 1;
    // The int tenantId is widened to long for the single placeholder.
    _stmt.bindLong(_argIndex, tenantId);
    __db.beginTransaction();
    try {
      // The number of rows affected is returned here but discarded, so callers cannot tell whether
      // anything was deleted.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTenant.release(_stmt);
    }
  }

  @Override
  public void insertAll(final List<XSightTopicsEntity> xSightTopicsEntityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written inside one transaction, so a throw on any element rolls back the
      // rows already written in this call.
      __insertionAdapterOfXSightTopicsEntity.insert(xSightTopicsEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByTenantAppEnv(final int tenantId, final int appId, final int envId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTenantAppEnv.acquire();
    int _argIndex = 1;
    // Slots 1 to 3 follow the order of the placeholders in the WHERE clause: tenant, then app,
    // then env.
    _stmt.bindLong(_argIndex, tenantId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, appId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, envId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTenantAppEnv.release(_stmt);
    }
  }

  @Override
  public List<XSightTopicsEntity> findByTenantAppEnv(final int tenantId, final int appId,
      final int envId) {
    final String _sql = "SELECT * FROM XSightTopicsEntity WHERE TenantId  = ? AND AppId = ? AND EnvId = ?";
    // Three bind slots, filled in the same tenant, app, env order as the placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tenantId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, appId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, envId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicId");
      final int _cursorIndexOfTopicName = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicName");
      final int _cursorIndexOfTopicDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicDescription");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvId");
      final int _cursorIndexOfTopicDataTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicDataTypeId");
      final int _cursorIndexOfTopicType = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicType");
      final int _cursorIndexOfTopicDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicDefaultValue");
      final int _cursorIndexOfTopicValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicValue");
      final int _cursorIndexOfTopicCalculationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicCalculationCode");
      final int _cursorIndexOfTopicInputArgumentValues = CursorUtil.getColumnIndexOrThrow(_cursor, "TopicInputArgumentValues");
      final int _cursorIndexOfExpectsRunningApp = CursorUtil.getColumnIndexOrThrow(_cursor, "ExpectsRunningApp");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdated");
      // The list is sized from the row count and returned even when it stays empty, so callers get
      // an empty list rather than null.
      final List<XSightTopicsEntity> _result = new ArrayList<XSightTopicsEntity>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends after the last row.
      while(_cursor.moveToNext()) {
        final XSightTopicsEntity _item;
        final String _tmpTopicId;
        if (_cursor.isNull(_cursorIndexOfTopicId)) {
          _tmpTopicId = null;
        } else {
          _tmpTopicId = _cursor.getString(_cursorIndexOfTopicId);
        }
        final String _tmpTopicName;
        if (_cursor.isNull(_cursorIndexOfTopicName)) {
          _tmpTopicName = null;
        } else {
          _tmpTopicName = _cursor.getString(_cursorIndexOfTopicName);
        }
        final String _tmpTopicDescription;
        if (_cursor.isNull(_cursorIndexOfTopicDescription)) {
          _tmpTopicDescription = null;
        } else {
          _tmpTopicDescription = _cursor.getString(_cursorIndexOfTopicDescription);
        }
        final int _tmpTenantId;
        _tmpTenantId = _cursor.getInt(_cursorIndexOfTenantId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpEnvId;
        _tmpEnvId = _cursor.getInt(_cursorIndexOfEnvId);
        final int _tmpTopicDataTypeId;
        _tmpTopicDataTypeId = _cursor.getInt(_cursorIndexOfTopicDataTypeId);
        final int _tmpTopicType;
        _tmpTopicType = _cursor.getInt(_cursorIndexOfTopicType);
        final String _tmpTopicDefaultValue;
        if (_cursor.isNull(_cursorIndexOfTopicDefaultValue)) {
          _tmpTopicDefaultValue = null;
        } else {
          _tmpTopicDefaultValue = _cursor.getString(_cursorIndexOfTopicDefaultValue);
        }
        final String _tmpTopicValue;
        if (_cursor.isNull(_cursorIndexOfTopicValue)) {
          _tmpTopicValue = null;
        } else {
          _tmpTopicValue = _cursor.getString(_cursorIndexOfTopicValue);
        }
        final String _tmpTopicCalculationCode;
        if (_cursor.isNull(_cursorIndexOfTopicCalculationCode)) {
          _tmpTopicCalculationCode = null;
        } else {
          _tmpTopicCalculationCode = _cursor.getString(_cursorIndexOfTopicCalculationCode);
        }
        final String _tmpTopicInputArgumentValues;
        if (_cursor.isNull(_cursorIndexOfTopicInputArgumentValues)) {
          _tmpTopicInputArgumentValues = null;
        } else {
          _tmpTopicInputArgumentValues = _cursor.getString(_cursorIndexOfTopicInputArgumentValues);
        }
        final boolean _tmpExpectsRunningApp;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfExpectsRunningApp);
        _tmpExpectsRunningApp = _tmp != 0;
        // Same mapping as findByTopicId: 13 constructor arguments, then the two setters.
        _item = new XSightTopicsEntity(_tmpTopicId,_tmpTopicName,_tmpTopicDescription,_tmpTenantId,_tmpAppId,_tmpEnvId,_tmpTopicDataTypeId,_tmpTopicType,_tmpTopicDefaultValue,_tmpTopicValue,_tmpTopicCalculationCode,_tmpTopicInputArgumentValues,_tmpExpectsRunningApp);
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        _item.setIsDeleted(_tmpIsDeleted);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _item.setLastUpdated(_tmpLastUpdated);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll(final List<XSightTopicsEntity> xSightTopicsEntityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is deleted by its TopicId, and the whole list shares one transaction, so a
      // throw rolls back every delete in this call.
      __deletionAdapterOfXSightTopicsEntity.handleMultiple(xSightTopicsEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final XSightTopicsEntity xSightTopicsEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The same insertion adapter as insertAll, run for one entity inside its own transaction.
      __insertionAdapterOfXSightTopicsEntity.insert(xSightTopicsEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public String findValueByTopicId(final String topicId) {
    final String _sql = "SELECT TopicValue FROM XSightTopicsEntity WHERE TopicId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (topicId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, topicId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // Index 0 is used because only TopicValue is selected; null comes back both for a missing
        // row and for a row whose TopicValue is NULL, and findByTopicId is needed to tell the two
        // apart.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateTopicValue(final String topicId, final String topicData) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTopicValue.acquire();
    // topicData goes in slot 1 because the SET placeholder comes before the WHERE placeholder;
    // swapping them would write the id into TopicValue and match on the value.
    int _argIndex = 1;
    if (topicData == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, topicData);
    }
    _argIndex = 2;
    // A null topicId binds NULL, which matches no row, so the update then changes nothing and
    // raises no error.
    if (topicId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, topicId);
    }
    __db.beginTransaction();
    try {
      // The count of updated rows is discarded, so a missing TopicId goes unnoticed by the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTopicValue.release(_stmt);
    }
  }

  @Override
  public void deleteByTopicId(final String topicId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTopicId.acquire();
    int _argIndex = 1;
    // As with the update, a null topicId binds NULL and deletes no row.
    if (topicId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, topicId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction, so the shared holder can be acquired again
      // by the next call.
      __preparedStmtOfDeleteByTopicId.release(_stmt);
    }
  }
}
