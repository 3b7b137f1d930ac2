package net.quaritor.snap.database.room.dao.appandtenantspecific;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.entity.DeviceLocalStorageEntity;

/**
 * Implements DeviceLocalStorageDaoV1 over the DeviceLocalStorageEntity table. TenantDatabaseV1_Impl
 * builds it under this name from appFontDetails' slot of the shuffled generated code.
 */
public final class DeviceLocalStorageDaoImpl implements DeviceLocalStorageDaoV1 {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeviceLocalStorageEntity> __insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<DeviceLocalStorageEntity> __updateAdapter;

  public DeviceLocalStorageDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapter = new EntityInsertionAdapter<DeviceLocalStorageEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DeviceLocalStorageEntity` (`DocId`,`DocType`,`Json`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DeviceLocalStorageEntity value) {
        bindString(stmt, 1, value.getDocId());
        bindString(stmt, 2, value.getDocType());
        bindString(stmt, 3, value.getJson());
      }
    };
    this.__updateAdapter = new EntityDeletionOrUpdateAdapter<DeviceLocalStorageEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `DeviceLocalStorageEntity` SET `DocId` = ?,`DocType` = ?,`Json` = ? WHERE `DocId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DeviceLocalStorageEntity value) {
        bindString(stmt, 1, value.getDocId());
        bindString(stmt, 2, value.getDocType());
        bindString(stmt, 3, value.getJson());
        bindString(stmt, 4, value.getDocId());
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private static void bindString(final SupportSQLiteStatement stmt, final int index, final String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final DeviceLocalStorageEntity entity) {
    upsert(entity);
  }

  @Override
  public void insertAll(final List<DeviceLocalStorageEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapter.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final DeviceLocalStorageEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapter.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DeviceLocalStorageEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapter.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DeviceLocalStorageEntity getByDocId(final String docId) {
    final List<DeviceLocalStorageEntity> rows =
        query("SELECT * FROM DeviceLocalStorageEntity WHERE DocId = ?", Collections.singletonList(docId));
    return rows.isEmpty() ? null : rows.get(0);
  }

  @Override
  public List<DeviceLocalStorageEntity> getByDocType(final String docType) {
    return query("SELECT * FROM DeviceLocalStorageEntity WHERE DocType = ?", Collections.singletonList(docType));
  }

  @Override
  public List<DeviceLocalStorageEntity> getByDocTypes(final List<String> docTypes) {
    return query(inQuery("SELECT * FROM DeviceLocalStorageEntity WHERE DocType IN (", docTypes.size()), docTypes);
  }

  @Override
  public List<DeviceLocalStorageEntity> getByDocIdPrefix(final String docIdPrefix) {
    return query("SELECT * FROM DeviceLocalStorageEntity WHERE instr(DocId, ?) = 1",
        Collections.singletonList(docIdPrefix));
  }

  @Override
  public void deleteByDocId(final String docId) {
    execute("DELETE FROM DeviceLocalStorageEntity WHERE DocId = ?", Collections.singletonList(docId));
  }

  @Override
  public void deleteByDocTypes(final List<String> docTypes) {
    execute(inQuery("DELETE FROM DeviceLocalStorageEntity WHERE DocType IN (", docTypes.size()), docTypes);
  }

  @Override
  public void deleteByDocIdPrefix(final String docIdPrefix) {
    execute("DELETE FROM DeviceLocalStorageEntity WHERE instr(DocId, ?) = 1",
        Collections.singletonList(docIdPrefix));
  }

  private static String inQuery(final String head, final int size) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(head);
    StringUtil.appendPlaceholders(_stringBuilder, size);
    _stringBuilder.append(")");
    return _stringBuilder.toString();
  }

  private void execute(final String sql, final List<String> args) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(sql);
    for (int i = 0; i < args.size(); i++) {
      bindString(_stmt, i + 1, args.get(i));
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private List<DeviceLocalStorageEntity> query(final String sql, final List<String> args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.size());
    for (int i = 0; i < args.size(); i++) {
      if (args.get(i) == null) {
        _statement.bindNull(i + 1);
      } else {
        _statement.bindString(i + 1, args.get(i));
      }
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DeviceLocalStorageEntity> _result = new ArrayList<DeviceLocalStorageEntity>(_cursor.getCount());
      final int _docId = _cursor.getColumnIndexOrThrow("DocId");
      final int _docType = _cursor.getColumnIndexOrThrow("DocType");
      final int _json = _cursor.getColumnIndexOrThrow("Json");
      while (_cursor.moveToNext()) {
        _result.add(new DeviceLocalStorageEntity(_cursor.getString(_docId), _cursor.getString(_docType),
            _cursor.getString(_json)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
