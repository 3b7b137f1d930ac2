/*
 * Implements TenantDatabaseV1 for Room: it hands out one shared instance of each DAO
 * implementation, creates and validates a twenty-table SQLite schema, and empties those tables on
 * request. Each accessor builds its DAO on first call with double-checked locking on this object
 * and passes this database in, so all DAOs run through the same open helper and transactions.
 * createOpenHelper() wraps a RoomOpenHelper delegate whose createAllTables(), dropAllTables() and
 * onValidateSchema() must agree table for table, with hashes matching the row written to
 * room_master_table. clearAllTables(), createInvalidationTracker() and getRequiredTypeConverters()
 * each list the same twenty tables or DAO types, so a schema change touches all of them.
 */
package net.quaritor.snap.database.room.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.snap.database.room.dao.appandtenantspecific.AnnouncementRoomDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppAccessTypeTimeStampDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.BusinessAppRolePermissionsInfoDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.BusinessAppRolePermissionsInfoDaoImpl;
import net.quaritor.snap.database.room.dao.appandtenantspecific.PermissionViewsInfoDaoImpl;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppConfigRoomDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppConfigurationsDaoImpl;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppElementAccessTypeDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppAccessTypeTimeStampDaoImpl;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppElementAccessTypeDaoImpl;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppFontDetailsDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceLocalStorageDaoImpl;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppFontDetailsDaoImpl;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppMasterConfigurationDaoImpl;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppMasterConfigurationsDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppVariablesDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppVariablesDaoImpl;
import net.quaritor.snap.database.room.dao.appandtenantspecific.BusinessAppEnvironmentRolesDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.BusinessAppEnvironmentRolesDaoImpl;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppAnnouncementsDaoImpl;
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceLocalStorageDaoV1;
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceMessagesDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceMessagesDaoImpl;
import net.quaritor.snap.database.room.dao.appandtenantspecific.PermissionViewsInfoDao;
import net.quaritor.snap.database.room.dao.datasource.DataSourceReplicationsMetaDao;
import net.quaritor.snap.database.room.dao.datasource.DataSourceReplicationsMetaDaoImpl;
import net.quaritor.snap.database.room.dao.formapps.AppReplicationsMetaDao;
import net.quaritor.snap.database.room.dao.formapps.AppReplicationsMetaDaoImpl;
import net.quaritor.snap.database.room.dao.formapps.AssetStateDao;
import net.quaritor.snap.database.room.dao.formapps.AssetStateDaoImpl;
import net.quaritor.snap.database.room.dao.lockdown.McLockdownAppDetailDao;
import net.quaritor.snap.database.room.dao.lockdown.McLockdownAppDetailDaoImpl;
import net.quaritor.snap.database.room.dao.workflowapps.UserInfoDao;
import net.quaritor.snap.database.room.dao.workflowapps.UserInfoDaoImpl;
import net.quaritor.snap.database.room.dao.workflowapps.WorkFlowReplicationsDao;
import net.quaritor.snap.database.room.dao.workflowapps.WorkFlowReplicationsDaoImpl;
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowPermissionsDao;
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowPermissionsDaoImpl;
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowViewsDao;
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowViewsDaoImpl;

/**
 * Concrete TenantDatabaseV1 over twenty tables at schema version 5. It creates each DAO lazily and
 * at most once, builds and checks the schema when the file opens, and empties every table in clearAllTables().
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TenantDatabaseV1_Impl extends TenantDatabaseV1 {
  // Each field is read and written only by the accessor of the same name; for example,
  // appFontDetailsDao holds the AppFontDetailsDao built in appFontDetailsDao(). Each starts null
  // and is set once, under the lock.
  private volatile AppFontDetailsDao appFontDetailsDao;

  // The field name uses appElements, plural, to match the accessor appElementsAccessTypeDao(),
  // while its declared type is AppElementAccessTypeDao and the object stored in it is an
  // AppElementAccessTypeDaoImpl.
  private volatile AppElementAccessTypeDao appElementsAccessTypeDao;

  private volatile AppAccessTypeTimeStampDao appAccessTypeTimeStampDao;

  // Declared as AnnouncementRoomDao, but appAnnouncementsDao() fills it with an
  // AppAnnouncementsDaoImpl. getRequiredTypeConverters() pairs the same interface and class, so
  // changing the class built here means changing that entry too.
  private volatile AnnouncementRoomDao appAnnouncementsDao;

  // Typed AppConfigRoomDao and filled with AppConfigurationsDaoImpl. The interface and
  // implementation names differ, so trace calls through the implementation class rather than by
  // name.
  private volatile AppConfigRoomDao appConfigurationsDao;

  private volatile BusinessAppRolePermissionsInfoDao businessAppRolePermissionsInfoDaoV1;

  // Holds a PermissionViewsInfoDaoImpl; callers see it only through the PermissionViewsInfoDao
  // type, whatever the longer field and accessor names say.
  private volatile PermissionViewsInfoDao businessAppPermissionsViewsInfoDaoV1;

  private volatile BusinessAppEnvironmentRolesDao businessAppEnvironmentRolesDaoV1;

  private volatile McLockdownAppDetailDao mcLockdownAppDetailDaoV1;

  // Typed DeviceLocalStorageDaoV1 and filled with DeviceLocalStorageDaoImpl; the V1 suffix is on
  // the interface only.
  private volatile DeviceLocalStorageDaoV1 deviceLocalStorageDao;

  // The implementation stored here is AppMasterConfigurationDaoImpl, singular, while the interface
  // is AppMasterConfigurationsDao, plural; both spellings appear again in
  // getRequiredTypeConverters().
  private volatile AppMasterConfigurationsDao appMasterConfigurationsDao;

  private volatile DataSourceReplicationsMetaDao dataSourceReplicationsMetaDao;

  private volatile DeviceMessagesDao deviceMessagesDao;

  // Typed AssetStateDao and built as AssetStateDaoImpl by appReplicationsAssetStateDao(); the
  // field and accessor carry an AppReplications prefix that neither type has.
  private volatile AssetStateDao appReplicationsAssetStateDao;

  private volatile AppReplicationsMetaDao appReplicationsMetaDao;

  private volatile AppVariablesDao appVariablesDao;

  private volatile WorkflowPermissionsDao workflowPermissionsInfoDao;

  private volatile WorkflowViewsDao workflowViewsInfoDao;

  private volatile WorkFlowReplicationsDao workFlowReplicationsDao;

  private volatile UserInfoDao userInfoDao;

  // Every DAO accessor below follows this scheme. The unlocked read of the volatile field serves
  // all calls after the first without taking a lock. On a miss the thread locks this database
  // object, checks the field again, and builds the implementation only if it is still null.
  // Example: two threads call this at once while the field is null; both pass the first test, one
  // enters the lock and constructs, the other then enters, finds the field set, and returns that
  // same object. All twenty accessors lock the same monitor.
  @Override
  public AppAccessTypeTimeStampDao appAccessTypeTimeStampDao() {
    // A volatile read: a non-null value seen here is a fully constructed implementation, because
    // the write made inside the lock happens before any read that observes it.
    if (appAccessTypeTimeStampDao != null) {
      return appAccessTypeTimeStampDao;
    } else {
      // Holding the lock on this while constructing means a slow constructor briefly blocks any
      // other accessor that misses at the same moment, not only callers of this one.
      synchronized(this) {
        // This second check keeps the instance single: without it, a thread that waited on the
        // lock would build a second implementation and store it over the first.
        if(appAccessTypeTimeStampDao == null) {
          // The implementation receives this database, so its statements go through this object's
          // open helper and transaction methods rather than through a connection of its own.
          appAccessTypeTimeStampDao = new AppAccessTypeTimeStampDaoImpl(this);
        }
        // Returning the field here still yields the one stored instance, because no code in this
        // class writes the field anywhere else.
        return appAccessTypeTimeStampDao;
      }
    }
  }

  // Same lazy, locked creation as appAccessTypeTimeStampDao(). Callers receive the
  // AppAnnouncementsDaoImpl only as AnnouncementRoomDao, so any method they use must be declared
  // on that interface.
  @Override
  public AnnouncementRoomDao appAnnouncementsDao() {
    if (appAnnouncementsDao != null) {
      return appAnnouncementsDao;
    } else {
      synchronized(this) {
        if(appAnnouncementsDao == null) {
          appAnnouncementsDao = new AppAnnouncementsDaoImpl(this);
        }
        return appAnnouncementsDao;
      }
    }
  }

  // Returns the one AppConfigurationsDaoImpl of this database object. The instance is kept for the
  // object's whole life; clearAllTables() empties rows but leaves every cached DAO in place.
  @Override
  public AppConfigRoomDao appConfigurationsDao() {
    if (appConfigurationsDao != null) {
      return appConfigurationsDao;
    } else {
      synchronized(this) {
        if(appConfigurationsDao == null) {
          appConfigurationsDao = new AppConfigurationsDaoImpl(this);
        }
        return appConfigurationsDao;
      }
    }
  }

  // Same check, lock and re-check steps. If the constructor throws, the field stays null and the
  // exception reaches the caller, so the next call simply tries to construct again.
  @Override
  public AppElementAccessTypeDao appElementsAccessTypeDao() {
    if (appElementsAccessTypeDao != null) {
      return appElementsAccessTypeDao;
    } else {
      synchronized(this) {
        if(appElementsAccessTypeDao == null) {
          appElementsAccessTypeDao = new AppElementAccessTypeDaoImpl(this);
        }
        return appElementsAccessTypeDao;
      }
    }
  }

  // Threads that miss before the first construction finishes wait on this object's monitor and
  // then all receive the same AppFontDetailsDaoImpl.
  @Override
  public AppFontDetailsDao appFontDetailsDao() {
    if (appFontDetailsDao != null) {
      return appFontDetailsDao;
    } else {
      synchronized(this) {
        if(appFontDetailsDao == null) {
          appFontDetailsDao = new AppFontDetailsDaoImpl(this);
        }
        return appFontDetailsDao;
      }
    }
  }

  // The implementation is AppMasterConfigurationDaoImpl, singular; getRequiredTypeConverters()
  // names the same class for this interface, and the two must stay in step.
  @Override
  public AppMasterConfigurationsDao appMasterConfigurationsDao() {
    if (appMasterConfigurationsDao != null) {
      return appMasterConfigurationsDao;
    } else {
      synchronized(this) {
        if(appMasterConfigurationsDao == null) {
          appMasterConfigurationsDao = new AppMasterConfigurationDaoImpl(this);
        }
        return appMasterConfigurationsDao;
      }
    }
  }

  // Returns an AssetStateDaoImpl through the AssetStateDao interface, created on first call and
  // reused afterwards.
  @Override
  public AssetStateDao appReplicationsAssetStateDao() {
    if (appReplicationsAssetStateDao != null) {
      return appReplicationsAssetStateDao;
    } else {
      synchronized(this) {
        if(appReplicationsAssetStateDao == null) {
          appReplicationsAssetStateDao = new AssetStateDaoImpl(this);
        }
        return appReplicationsAssetStateDao;
      }
    }
  }

  // A null test, not a separate flag, decides whether construction is needed, and nothing in this
  // class sets the field back to null, so the AppReplicationsMetaDaoImpl is never rebuilt for this
  // database object.
  @Override
  public AppReplicationsMetaDao appReplicationsMetaDao() {
    if (appReplicationsMetaDao != null) {
      return appReplicationsMetaDao;
    } else {
      synchronized(this) {
        if(appReplicationsMetaDao == null) {
          appReplicationsMetaDao = new AppReplicationsMetaDaoImpl(this);
        }
        return appReplicationsMetaDao;
      }
    }
  }

  // Builds AppVariablesDaoImpl with this database on first use; every later call returns it from
  // the unlocked fast path.
  @Override
  public AppVariablesDao appVariablesDao() {
    if (appVariablesDao != null) {
      return appVariablesDao;
    } else {
      synchronized(this) {
        if(appVariablesDao == null) {
          appVariablesDao = new AppVariablesDaoImpl(this);
        }
        return appVariablesDao;
      }
    }
  }

  // V1 appears only in the method and field names; the class created is
  // BusinessAppEnvironmentRolesDaoImpl and the type returned is BusinessAppEnvironmentRolesDao.
  @Override
  public BusinessAppEnvironmentRolesDao businessAppEnvironmentRolesDaoV1() {
    if (businessAppEnvironmentRolesDaoV1 != null) {
      return businessAppEnvironmentRolesDaoV1;
    } else {
      synchronized(this) {
        if(businessAppEnvironmentRolesDaoV1 == null) {
          businessAppEnvironmentRolesDaoV1 = new BusinessAppEnvironmentRolesDaoImpl(this);
        }
        return businessAppEnvironmentRolesDaoV1;
      }
    }
  }

  // Creates a PermissionViewsInfoDaoImpl once; the field and method carry longer names than the
  // interface they return.
  @Override
  public PermissionViewsInfoDao businessAppPermissionsViewsInfoDaoV1() {
    if (businessAppPermissionsViewsInfoDaoV1 != null) {
      return businessAppPermissionsViewsInfoDaoV1;
    } else {
      synchronized(this) {
        if(businessAppPermissionsViewsInfoDaoV1 == null) {
          businessAppPermissionsViewsInfoDaoV1 = new PermissionViewsInfoDaoImpl(this);
        }
        return businessAppPermissionsViewsInfoDaoV1;
      }
    }
  }

  // Creates BusinessAppRolePermissionsInfoDaoImpl on the first call and returns that same object
  // on every later one.
  @Override
  public BusinessAppRolePermissionsInfoDao businessAppRolePermissionsInfoDaoV1() {
    if (businessAppRolePermissionsInfoDaoV1 != null) {
      return businessAppRolePermissionsInfoDaoV1;
    } else {
      synchronized(this) {
        if(businessAppRolePermissionsInfoDaoV1 == null) {
          businessAppRolePermissionsInfoDaoV1 = new BusinessAppRolePermissionsInfoDaoImpl(this);
        }
        return businessAppRolePermissionsInfoDaoV1;
      }
    }
  }

  // The DataSourceReplicationsMetaDaoImpl built here shares this database object, and so its
  // transactions and open helper, with every other DAO handed out by this class.
  @Override
  public DataSourceReplicationsMetaDao dataSourceReplicationsMetaDao() {
    if (dataSourceReplicationsMetaDao != null) {
      return dataSourceReplicationsMetaDao;
    } else {
      synchronized(this) {
        if(dataSourceReplicationsMetaDao == null) {
          dataSourceReplicationsMetaDao = new DataSourceReplicationsMetaDaoImpl(this);
        }
        return dataSourceReplicationsMetaDao;
      }
    }
  }

  // Returns DeviceLocalStorageDaoImpl through the DeviceLocalStorageDaoV1 interface, the same
  // pairing registered for converters in getRequiredTypeConverters().
  @Override
  public DeviceLocalStorageDaoV1 deviceLocalStorageDao() {
    if (deviceLocalStorageDao != null) {
      return deviceLocalStorageDao;
    } else {
      synchronized(this) {
        if(deviceLocalStorageDao == null) {
          deviceLocalStorageDao = new DeviceLocalStorageDaoImpl(this);
        }
        return deviceLocalStorageDao;
      }
    }
  }

  // Double-checked creation of DeviceMessagesDaoImpl; the unlocked first read depends on the field
  // being declared volatile.
  @Override
  public DeviceMessagesDao deviceMessagesDao() {
    if (deviceMessagesDao != null) {
      return deviceMessagesDao;
    } else {
      synchronized(this) {
        if(deviceMessagesDao == null) {
          deviceMessagesDao = new DeviceMessagesDaoImpl(this);
        }
        return deviceMessagesDao;
      }
    }
  }

  // Same lock and re-check as the other accessors; the stored McLockdownAppDetailDaoImpl is
  // returned unchanged on every later call.
  @Override
  public McLockdownAppDetailDao mcLockdownAppDetailDaoV1() {
    if (mcLockdownAppDetailDaoV1 != null) {
      return mcLockdownAppDetailDaoV1;
    } else {
      synchronized(this) {
        if(mcLockdownAppDetailDaoV1 == null) {
          mcLockdownAppDetailDaoV1 = new McLockdownAppDetailDaoImpl(this);
        }
        return mcLockdownAppDetailDaoV1;
      }
    }
  }

  // Creates WorkflowPermissionsDaoImpl and returns it as WorkflowPermissionsDao; the accessor and
  // field names add Info, which the types do not have.
  @Override
  public WorkflowPermissionsDao workflowPermissionsInfoDao() {
    if (workflowPermissionsInfoDao != null) {
      return workflowPermissionsInfoDao;
    } else {
      synchronized(this) {
        if(workflowPermissionsInfoDao == null) {
          workflowPermissionsInfoDao = new WorkflowPermissionsDaoImpl(this);
        }
        return workflowPermissionsInfoDao;
      }
    }
  }

  // Lazily builds WorkflowViewsDaoImpl; constructing it under the lock means two threads never
  // both run its constructor for this database object.
  @Override
  public WorkflowViewsDao workflowViewsInfoDao() {
    if (workflowViewsInfoDao != null) {
      return workflowViewsInfoDao;
    } else {
      synchronized(this) {
        if(workflowViewsInfoDao == null) {
          workflowViewsInfoDao = new WorkflowViewsDaoImpl(this);
        }
        return workflowViewsInfoDao;
      }
    }
  }

  // Note the capital F in WorkFlowReplicationsDao, unlike WorkflowViewsDao and
  // WorkflowPermissionsDao; Java names are case-sensitive, so each spelling must be kept exactly
  // as written.
  @Override
  public WorkFlowReplicationsDao workFlowReplicationsDao() {
    if (workFlowReplicationsDao != null) {
      return workFlowReplicationsDao;
    } else {
      synchronized(this) {
        if(workFlowReplicationsDao == null) {
          workFlowReplicationsDao = new WorkFlowReplicationsDaoImpl(this);
        }
        return workFlowReplicationsDao;
      }
    }
  }

  // Last of the twenty accessors; it builds UserInfoDaoImpl on the same terms as the rest.
  @Override
  public UserInfoDao userInfoDao() {
    if (userInfoDao != null) {
      return userInfoDao;
    } else {
      synchronized(this) {
        if(userInfoDao == null) {
          userInfoDao = new UserInfoDaoImpl(this);
        }
        return userInfoDao;
      }
    }
  }

  // Empties all twenty tables in one call and then compacts the file. Every table created in createAllTables()
  // has a DELETE here, and a table added there without a matching line here keeps its rows through
  // this call. No table declares a foreign key, so the order of the DELETE statements carries no
  // constraint.
  @Override
  public void clearAllTables() {
    // Room throws here when the call comes from the main thread, unless main-thread queries were
    // allowed when the database was built; the check runs before the file is opened.
    super.assertNotMainThread();
    // Getting the writable database opens the file if it is not yet open, which can run the
    // create, migrate and validate steps set up in createOpenHelper() before any row is deleted.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // If any DELETE throws, setTransactionSuccessful() is never reached, so endTransaction() rolls
    // back the deletes already done and every table keeps its rows instead of being half emptied.
    // The transaction goes through super rather than _db so Room's own transaction handling,
    // including change tracking, sees it.
    try {
      // The DELETE statements run between beginTransaction() and setTransactionSuccessful(). endTransaction() sits in finally, so it runs whether
      // every delete completes or one of them throws.
      super.beginTransaction();
      // DELETE without a WHERE clause removes every row but keeps the table and its indexes.
      // room_master_table is never touched here, so the check in onValidateSchema() still passes on the next
      // open.
      _db.execSQL("DELETE FROM `DeviceLocalStorageEntity`");
      _db.execSQL("DELETE FROM `AppConfigurationsEntity`");
      _db.execSQL("DELETE FROM `AppVariablesEntity`");
      _db.execSQL("DELETE FROM `DeviceMessagesEntity`");
      _db.execSQL("DELETE FROM `AppAnnouncementsEntity`");
      _db.execSQL("DELETE FROM `AppReplicationsMetaEntity`");
      _db.execSQL("DELETE FROM `AppReplicationsAssetStateEntity`");
      _db.execSQL("DELETE FROM `DataSourceReplicationsMetaEntity`");
      _db.execSQL("DELETE FROM `AppMasterConfigurationsEntity`");
      // UserInfoEntity has no AUTOINCREMENT counter, so after this delete nothing remains of its
      // previous Id values except what callers insert afresh.
      _db.execSQL("DELETE FROM `UserInfoEntity`");
      _db.execSQL("DELETE FROM `WorkflowPermissionsInfoEntity`");
      _db.execSQL("DELETE FROM `WorkflowViewsInfoEntity`");
      _db.execSQL("DELETE FROM `WorkFlowReplicationsEntity`");
      _db.execSQL("DELETE FROM `AppFontDetailsEntity`");
      // This and the next four tables have no Entity suffix in their SQL names. Every name in this
      // list must match createAllTables() letter for letter; a wrong name makes execSQL throw, and
      // the whole clear rolls back.
      _db.execSQL("DELETE FROM `AppAccessTypeTimeStamp`");
      _db.execSQL("DELETE FROM `AppElementAccessType`");
      // BusinessAppRolePermissionsInfo and the next two tables use AUTOINCREMENT ids. DELETE
      // leaves their counters in sqlite_sequence untouched, so ids keep rising after a clear: if
      // rows with ids 1 to 3 are deleted, the next insert gets id 4.
      _db.execSQL("DELETE FROM `BusinessAppRolePermissionsInfo`");
      _db.execSQL("DELETE FROM `BusinessAppPermissionViewsInfo`");
      _db.execSQL("DELETE FROM `BusinessAppEnvironmentRoles`");
      // The last delete. A new table needs a line here as well as in createAllTables(),
      // dropAllTables(), createInvalidationTracker() and onValidateSchema(), plus
      // getRequiredTypeConverters() if it has its own DAO.
      _db.execSQL("DELETE FROM `MCLockdownAppDetailEntity`");
      // Marks the deletes for commit; they become permanent only when endTransaction() runs in the
      // finally block.
      super.setTransactionSuccessful();
    } finally {
      // With nested transactions this ends only the innermost level; changes reach the file when
      // the outermost level ends, and any level ended without success rolls the whole nest back.
      super.endTransaction();
      // When the file uses write-ahead logging, the checkpoint copies logged pages back into the
      // main file. The returned cursor is closed at once because only the side effect is wanted.
      // Being in finally, it runs after a failed delete too.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM runs only when inTransaction() returns false. It rebuilds the whole file to give back the
      // space freed by the deletes, and SQLite rejects it inside an open transaction.
      if (!_db.inTransaction()) {
        // Example: if a caller wrapped clearAllTables() in its own transaction, that transaction
        // is still open here, inTransaction() returns true, and the rows go when the outer
        // transaction commits while the file keeps its size.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // An empty map: no tracked table is mapped to another table name for change tracking.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    // Empty because this schema defines no views, so no view name has to be expanded into the
    // tables beneath it.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can only watch the names listed here, and the tracker rejects an observer that
    // names any other table, so a table added to createAllTables() must be added here to be
    // observable. The order matches createAllTables().
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "DeviceLocalStorageEntity","AppConfigurationsEntity","AppVariablesEntity","DeviceMessagesEntity","AppAnnouncementsEntity","AppReplicationsMetaEntity","AppReplicationsAssetStateEntity","DataSourceReplicationsMetaEntity","AppMasterConfigurationsEntity","UserInfoEntity","WorkflowPermissionsInfoEntity","WorkflowViewsInfoEntity","WorkFlowReplicationsEntity","AppFontDetailsEntity","AppAccessTypeTimeStamp","AppElementAccessType","BusinessAppRolePermissionsInfo","BusinessAppPermissionViewsInfo","BusinessAppEnvironmentRoles","MCLockdownAppDetailEntity");
  }

  // Room calls this while building the database. It only assembles the helper; the file is opened
  // later, on the first getWritableDatabase() or getReadableDatabase() call, as in
  // clearAllTables().
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 given to the delegate is the schema version. The first string after the delegate must
    // equal the identity_hash that createAllTables() inserts. Any change to a CREATE statement needs a new
    // version and new hashes together; otherwise a file built under the old schema no longer
    // agrees with what this class expects when opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      // Builds every table on a fresh database. Each column list, NOT NULL marker and primary key
      // order here must agree with the expected TableInfo in onValidateSchema(); a mismatch makes even a freshly
      // created file fail validation.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each CREATE uses IF NOT EXISTS, so running createAllTables() against a file that already
        // holds a table of the same name leaves that table, and its old column layout, untouched;
        // onValidateSchema() then reports any difference.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceLocalStorageEntity` (`DocId` TEXT NOT NULL, `DocType` TEXT NOT NULL, `Json` TEXT NOT NULL, PRIMARY KEY(`DocId`))");
        // The index repeats the primary key column. onValidateSchema() expects both the key and the index, so
        // removing one means removing it from both places. The same holds for the other unique
        // indexes below.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DeviceLocalStorageEntity_DocId` ON `DeviceLocalStorageEntity` (`DocId`)");
        // Keyed by Version alone, so two rows cannot share a Version string even for different
        // AppId or EnvironmentId values; those two are plain NOT NULL columns here. appTypeId is
        // the one lower-case column in this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppConfigurationsEntity` (`Version` TEXT NOT NULL, `AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `AppName` TEXT NOT NULL, `AnnouncementLastSyncTime` TEXT, `Json` TEXT NOT NULL, `Status` TEXT, `AppMode` TEXT, `AppGuid` TEXT, `EnvironmentGuid` TEXT, `appTypeId` INTEGER NOT NULL, PRIMARY KEY(`Version`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_AppConfigurationsEntity_Version` ON `AppConfigurationsEntity` (`Version`)");
        // Composite key: one row per (AppId, EnvironmentId) pair. The order of columns in PRIMARY
        // KEY matches positions 1 and 2 given in onValidateSchema().
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppVariablesEntity` (`AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `Json` TEXT NOT NULL, PRIMARY KEY(`AppId`, `EnvironmentId`))");
        // MessageReadStatus and MessageTime are INTEGER NOT NULL with no DEFAULT clause, so an
        // insert with null in either fails the constraint rather than storing a default.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceMessagesEntity` (`MessageId` TEXT NOT NULL, `MessageReadStatus` INTEGER NOT NULL, `MessageTime` INTEGER NOT NULL, `Json` TEXT NOT NULL, PRIMARY KEY(`MessageId`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DeviceMessagesEntity_MessageId` ON `DeviceMessagesEntity` (`MessageId`)");
        // Seven columns, all NOT NULL. DateTime is stored as TEXT here, while DeviceMessagesEntity
        // keeps its MessageTime as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppAnnouncementsEntity` (`AppAnnouncementId` TEXT NOT NULL, `AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `ReadStatus` INTEGER NOT NULL, `AnnouncementType` TEXT NOT NULL, `DateTime` TEXT NOT NULL, `Json` TEXT NOT NULL, PRIMARY KEY(`AppAnnouncementId`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_AppAnnouncementsEntity_AppAnnouncementId` ON `AppAnnouncementsEntity` (`AppAnnouncementId`)");
        // The widest table, 24 columns keyed by ReplicationId. FormId, LastError, LastBatch,
        // PushBatchInProgress, LastSyncTime and the five trailing status and name columns may be
        // null; all others are NOT NULL. There is no secondary index, so queries filtering on
        // AppId or EnvironmentId scan the table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppReplicationsMetaEntity` (`ReplicationId` TEXT NOT NULL, `AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `Version` TEXT NOT NULL, `FormId` TEXT, `TwoWaySync` INTEGER NOT NULL, `DeleteAfterSync` INTEGER NOT NULL, `SupportedAppPackageId` INTEGER NOT NULL, `TenantId` TEXT NOT NULL, `DeviceId` TEXT NOT NULL, `ReplicationState` INTEGER NOT NULL, `ReplicationType` INTEGER NOT NULL, `RestartRequested` INTEGER NOT NULL, `LastError` TEXT, `LastBatch` TEXT, `PushBatchInProgress` TEXT, `LastSyncTime` TEXT, `Priority` INTEGER NOT NULL, `ForcePush` INTEGER NOT NULL, `AppStatus` TEXT, `Name` TEXT, `EnvironmentName` TEXT, `EnvironmentType` TEXT, `VersionName` TEXT, PRIMARY KEY(`ReplicationId`))");
        // Keyed by AssetId alone. ReplicationId is an ordinary column with no foreign key, so
        // deleting a replication row does not remove asset rows here; they have to be deleted on
        // their own.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppReplicationsAssetStateEntity` (`AssetId` TEXT NOT NULL, `ReplicationId` TEXT NOT NULL, `Direction` TEXT NOT NULL, `Bytes` INTEGER NOT NULL, PRIMARY KEY(`AssetId`))");
        // Unlike AppReplicationsMetaEntity, this table lets TenantId be null, and it has fewer
        // columns: no Version, FormId or sync flags.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DataSourceReplicationsMetaEntity` (`ReplicationId` TEXT NOT NULL, `AppId` TEXT NOT NULL, `TenantId` TEXT, `DeviceId` TEXT NOT NULL, `ReplicationState` INTEGER NOT NULL, `RestartRequested` INTEGER NOT NULL, `LastError` TEXT, `LastBatch` TEXT, `LastSyncTime` TEXT, `Priority` INTEGER NOT NULL, PRIMARY KEY(`ReplicationId`))");
        // Composite key (AppId, EnvironmentId): ('a1','e1') and ('a1','e2') are two rows, while a
        // second ('a1','e1') breaks the key. Among the other ten columns only
        // IsGroupChangeSyncPending is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppMasterConfigurationsEntity` (`AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `AppName` TEXT, `AnnouncementLastSyncTime` TEXT, `LastBatch` TEXT, `AppStatus` TEXT, `IsGroupChangeSyncPending` INTEGER NOT NULL, `AppActiveVersion` TEXT, `AppActiveVersionForms` TEXT, `AppLastVersion` TEXT, `AppLastVersionForms` TEXT, `AppOldVersions` TEXT, PRIMARY KEY(`AppId`, `EnvironmentId`))");
        // Id is an INTEGER PRIMARY KEY without AUTOINCREMENT, which in SQLite makes it an alias of
        // the rowid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserInfoEntity` (`Id` INTEGER NOT NULL, `Email` TEXT NOT NULL, `FirstName` TEXT NOT NULL, `LastName` TEXT, `SysId` TEXT NOT NULL, PRIMARY KEY(`Id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_UserInfoEntity_Id` ON `UserInfoEntity` (`Id`)");
        // AppId and EnvironmentId are INTEGER here, while most other tables store them as TEXT.
        // Under SQLite's INTEGER affinity a numeric-looking string such as '12' is stored as the
        // number 12.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WorkflowPermissionsInfoEntity` (`ItemTypeId` TEXT NOT NULL, `FormId` TEXT NOT NULL, `AppId` INTEGER NOT NULL, `EnvironmentId` INTEGER NOT NULL, `PermissionNames` TEXT, PRIMARY KEY(`ItemTypeId`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_WorkflowPermissionsInfoEntity_ItemTypeId` ON `WorkflowPermissionsInfoEntity` (`ItemTypeId`)");
        // Same shape as WorkflowPermissionsInfoEntity, with the nullable ViewIds column in place
        // of PermissionNames.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WorkflowViewsInfoEntity` (`ItemTypeId` TEXT NOT NULL, `FormId` TEXT NOT NULL, `AppId` INTEGER NOT NULL, `EnvironmentId` INTEGER NOT NULL, `ViewIds` TEXT, PRIMARY KEY(`ItemTypeId`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_WorkflowViewsInfoEntity_ItemTypeId` ON `WorkflowViewsInfoEntity` (`ItemTypeId`)");
        // One row per (appId, environmentId, formId). Column names in this table start in lower
        // case, unlike most others. onValidateSchema() compares names exactly, so the case must stay as written.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WorkFlowReplicationsEntity` (`appId` TEXT NOT NULL, `appVersion` TEXT, `batchIdInProgress` TEXT, `deviceId` TEXT, `environmentId` TEXT NOT NULL, `environmentName` TEXT, `environmentType` TEXT, `formId` TEXT NOT NULL, `name` TEXT, `replicationState` INTEGER NOT NULL, `restartRequested` INTEGER NOT NULL, `versionName` TEXT, `workFlowReplicationId` TEXT, `entityId` TEXT, PRIMARY KEY(`appId`, `environmentId`, `formId`))");
        // Three-part key (AppId, EnvironmentId, FontId): one row per font for each app and
        // environment pair. IsLatest and IsDownload are INTEGER NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppFontDetailsEntity` (`AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `IsLatest` INTEGER NOT NULL, `FontId` TEXT NOT NULL, `TimeStamp` TEXT NOT NULL, `IsDownload` INTEGER NOT NULL, PRIMARY KEY(`AppId`, `EnvironmentId`, `FontId`))");
        // One row per appId holding accessTypeModifiedOn as TEXT; both columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppAccessTypeTimeStamp` (`appId` TEXT NOT NULL, `accessTypeModifiedOn` TEXT NOT NULL, PRIMARY KEY(`appId`))");
        // Keyed by entityId only; appId is not part of the key, so the same entityId cannot be
        // stored twice under two different appId values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppElementAccessType` (`appId` TEXT NOT NULL, `entityId` TEXT NOT NULL, `accessType` INTEGER NOT NULL, `entityType` INTEGER NOT NULL, `dataGenyId` TEXT NOT NULL, PRIMARY KEY(`entityId`))");
        // id is declared last but is the key. INTEGER PRIMARY KEY AUTOINCREMENT makes SQLite
        // choose the next id when null is inserted and never reuse an id after deletes; the first
        // AUTOINCREMENT table also makes SQLite create its sqlite_sequence table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BusinessAppRolePermissionsInfo` (`entityId` TEXT NOT NULL, `appId` TEXT NOT NULL, `entityType` INTEGER NOT NULL, `roleId` INTEGER NOT NULL, `permissions` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // isDefault and orderBy are declared TEXT, not INTEGER. onValidateSchema() checks the declared type, so
        // changing either one means a new schema version.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BusinessAppPermissionViewsInfo` (`roleId` INTEGER NOT NULL, `viewId` TEXT NOT NULL, `isDefault` TEXT NOT NULL, `entityId` TEXT NOT NULL, `orderBy` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // appId and environmentId are INTEGER here. Rows are told apart only by the generated id,
        // so nothing in the schema stops two rows sharing the same appId and environmentId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BusinessAppEnvironmentRoles` (`appId` INTEGER NOT NULL, `environmentId` INTEGER NOT NULL, `roleIds` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Composite key (AppGuid, EnvironmentGuid). AppId, EnvironmentId, AppVersionName and
        // WebViewSettings are the only nullable columns; CreatedAt is INTEGER NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MCLockdownAppDetailEntity` (`AppId` TEXT, `EnvironmentId` TEXT, `AppGuid` TEXT NOT NULL, `EnvironmentGuid` TEXT NOT NULL, `AppVersion` TEXT NOT NULL, `HomeScreenId` TEXT NOT NULL, `IsLockdownAppInstall` INTEGER NOT NULL, `IsLockdownApplied` INTEGER NOT NULL, `LockdownType` INTEGER NOT NULL, `TenantId` TEXT NOT NULL, `AppVersionName` TEXT, `RequireMinimumSnapAgentVersion` TEXT NOT NULL, `WebViewSettings` TEXT, `CreatedAt` INTEGER NOT NULL, PRIMARY KEY(`AppGuid`, `EnvironmentGuid`))");
        // Room's bookkeeping table. It is absent from the invalidation list, clearAllTables() and
        // dropAllTables(), so both a clear and a destructive drop leave it in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, so running createAllTables() again
        // after dropAllTables() overwrites the hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d4aea141caf60b8eddc2d9f8e627fd6')");
      }

      // Drops every table, then calls onDestructiveMigration(_db) on each entry of mCallbacks in list order. DROP IF EXISTS lets
      // this run on a file where some tables were never created. _size is read once, so entries
      // appended during the loop are not visited. A null mCallbacks skips the loop.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Same twenty tables in the same order as createAllTables(). Dropping a table also drops
        // its indexes, so the unique indexes need no DROP INDEX of their own.
        _db.execSQL("DROP TABLE IF EXISTS `DeviceLocalStorageEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `AppConfigurationsEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `AppVariablesEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceMessagesEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `AppAnnouncementsEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `AppReplicationsMetaEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `AppReplicationsAssetStateEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `DataSourceReplicationsMetaEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `AppMasterConfigurationsEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `UserInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `WorkflowPermissionsInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `WorkflowViewsInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `WorkFlowReplicationsEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `AppFontDetailsEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `AppAccessTypeTimeStamp`");
        _db.execSQL("DROP TABLE IF EXISTS `AppElementAccessType`");
        _db.execSQL("DROP TABLE IF EXISTS `BusinessAppRolePermissionsInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `BusinessAppPermissionViewsInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `BusinessAppEnvironmentRoles`");
        _db.execSQL("DROP TABLE IF EXISTS `MCLockdownAppDetailEntity`");
        if (TenantDatabaseV1_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TenantDatabaseV1_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            TenantDatabaseV1_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Calls onCreate(_db) on each entry of mCallbacks in list order. Nothing runs when mCallbacks is null.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (TenantDatabaseV1_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TenantDatabaseV1_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            TenantDatabaseV1_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is assigned before internalInitInvalidationTracker(_db) and before the
      // callbacks, so both run with mDatabase already pointing at this connection.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        TenantDatabaseV1_Impl.this.mDatabase = _db;
        TenantDatabaseV1_Impl.this.internalInitInvalidationTracker(_db);
        if (TenantDatabaseV1_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TenantDatabaseV1_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            // RoomOpenHelper checks the identity hash in room_master_table before delegating here,
            // so each callback's onOpen runs only on a file whose identity was accepted.
            TenantDatabaseV1_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Left empty: nothing needs restoring after a migration, since onPreMigrate() only drops FTS
      // sync triggers and no FTS table exists here to re-create them for.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Drops the FTS sync triggers Room keeps. No table created in createAllTables() is a virtual table, so
      // nothing has to be rebuilt afterwards.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares each of the twenty tables, in createAllTables() order, with what TableInfo.read()
      // finds in the file. The method returns at the first mismatch, so a report names only one
      // table even when several differ, and the next difference shows only on a later run. Only
      // when every block passes does the final line report success.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each map is presized to its column count; the size has no effect on the comparison. Keys
        // are column names, so the order of the put calls does not matter either.
        final HashMap<String, TableInfo.Column> _columnsDeviceLocalStorageEntity = new HashMap<String, TableInfo.Column>(3);
        // After the name come the declared type, the NOT NULL flag, the position in the primary
        // key and the default value (none). The position is 0 outside the key and 1, 2, 3 for key
        // columns in PRIMARY KEY order. A flag of true stands for NOT NULL in createAllTables().
        _columnsDeviceLocalStorageEntity.put("DocId", new TableInfo.Column("DocId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceLocalStorageEntity.put("DocType", new TableInfo.Column("DocType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceLocalStorageEntity.put("Json", new TableInfo.Column("Json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty foreign-key set: the table on file must declare no foreign keys for the
        // comparison to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceLocalStorageEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceLocalStorageEntity = new HashSet<TableInfo.Index>(1);
        // Unique ascending index on DocId. Its name and column must match the CREATE UNIQUE INDEX
        // in createAllTables() exactly.
        _indicesDeviceLocalStorageEntity.add(new TableInfo.Index("index_DeviceLocalStorageEntity_DocId", true, Arrays.asList("DocId"), Arrays.asList("ASC")));
        // The name, columns, foreign keys and indexes together form the expected description that
        // equals() compares with the one read from the file.
        final TableInfo _infoDeviceLocalStorageEntity = new TableInfo("DeviceLocalStorageEntity", _columnsDeviceLocalStorageEntity, _foreignKeysDeviceLocalStorageEntity, _indicesDeviceLocalStorageEntity);
        // Reads the live definition of the named table from this connection, including its
        // columns, key positions and indexes.
        final TableInfo _existingDeviceLocalStorageEntity = TableInfo.read(_db, "DeviceLocalStorageEntity");
        // On a mismatch the method returns at once with text naming the table, the entity class in
        // parentheses, then the expected and found descriptions. RoomOpenHelper turns a false
        // result into an exception, so the open fails.
        if (! _infoDeviceLocalStorageEntity.equals(_existingDeviceLocalStorageEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceLocalStorageEntity(net.quaritor.snap.database.room.entity.appandtenantspecific.DeviceLocalStorageEntityV1).\n"
                  + " Expected:\n" + _infoDeviceLocalStorageEntity + "\n"
                  + " Found:\n" + _existingDeviceLocalStorageEntity);
        }
        // Eleven columns; only Version has position 1, matching PRIMARY KEY(`Version`). The false
        // flags on AnnouncementLastSyncTime, Status, AppMode, AppGuid and EnvironmentGuid mirror
        // the columns declared without NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsAppConfigurationsEntity = new HashMap<String, TableInfo.Column>(11);
        _columnsAppConfigurationsEntity.put("Version", new TableInfo.Column("Version", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigurationsEntity.put("AppId", new TableInfo.Column("AppId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigurationsEntity.put("EnvironmentId", new TableInfo.Column("EnvironmentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigurationsEntity.put("AppName", new TableInfo.Column("AppName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigurationsEntity.put("AnnouncementLastSyncTime", new TableInfo.Column("AnnouncementLastSyncTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigurationsEntity.put("Json", new TableInfo.Column("Json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigurationsEntity.put("Status", new TableInfo.Column("Status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigurationsEntity.put("AppMode", new TableInfo.Column("AppMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigurationsEntity.put("AppGuid", new TableInfo.Column("AppGuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigurationsEntity.put("EnvironmentGuid", new TableInfo.Column("EnvironmentGuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // appTypeId is the only INTEGER column and the only lower-case name in this table; both
        // the map key and the Column name must match the CREATE statement.
        _columnsAppConfigurationsEntity.put("appTypeId", new TableInfo.Column("appTypeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppConfigurationsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppConfigurationsEntity = new HashSet<TableInfo.Index>(1);
        // Same pairing of primary key and unique index as DeviceLocalStorageEntity: both must be
        // present on file.
        _indicesAppConfigurationsEntity.add(new TableInfo.Index("index_AppConfigurationsEntity_Version", true, Arrays.asList("Version"), Arrays.asList("ASC")));
        final TableInfo _infoAppConfigurationsEntity = new TableInfo("AppConfigurationsEntity", _columnsAppConfigurationsEntity, _foreignKeysAppConfigurationsEntity, _indicesAppConfigurationsEntity);
        final TableInfo _existingAppConfigurationsEntity = TableInfo.read(_db, "AppConfigurationsEntity");
        if (! _infoAppConfigurationsEntity.equals(_existingAppConfigurationsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "AppConfigurationsEntity(net.quaritor.snap.database.room.entity.appandtenantspecific.AppConfigurationsEntityV1).\n"
                  + " Expected:\n" + _infoAppConfigurationsEntity + "\n"
                  + " Found:\n" + _existingAppConfigurationsEntity);
        }
        // Positions 1 and 2 fix the key order as AppId then EnvironmentId; a file built with
        // PRIMARY KEY(EnvironmentId, AppId) fails here.
        final HashMap<String, TableInfo.Column> _columnsAppVariablesEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsAppVariablesEntity.put("AppId", new TableInfo.Column("AppId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppVariablesEntity.put("EnvironmentId", new TableInfo.Column("EnvironmentId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppVariablesEntity.put("Json", new TableInfo.Column("Json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppVariablesEntity = new HashSet<TableInfo.ForeignKey>(0);
        // No index expected; this table relies on its composite key alone, and an index created on
        // it by any other statement would make the sets differ.
        final HashSet<TableInfo.Index> _indicesAppVariablesEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppVariablesEntity = new TableInfo("AppVariablesEntity", _columnsAppVariablesEntity, _foreignKeysAppVariablesEntity, _indicesAppVariablesEntity);
        final TableInfo _existingAppVariablesEntity = TableInfo.read(_db, "AppVariablesEntity");
        if (! _infoAppVariablesEntity.equals(_existingAppVariablesEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "AppVariablesEntity(net.quaritor.snap.database.room.entity.appandtenantspecific.AppVariablesEntityV1).\n"
                  + " Expected:\n" + _infoAppVariablesEntity + "\n"
                  + " Found:\n" + _existingAppVariablesEntity);
        }
        // Four columns keyed by MessageId, with a unique index on the same column, as in the
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsDeviceMessagesEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsDeviceMessagesEntity.put("MessageId", new TableInfo.Column("MessageId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceMessagesEntity.put("MessageReadStatus", new TableInfo.Column("MessageReadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceMessagesEntity.put("MessageTime", new TableInfo.Column("MessageTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceMessagesEntity.put("Json", new TableInfo.Column("Json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceMessagesEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceMessagesEntity = new HashSet<TableInfo.Index>(1);
        _indicesDeviceMessagesEntity.add(new TableInfo.Index("index_DeviceMessagesEntity_MessageId", true, Arrays.asList("MessageId"), Arrays.asList("ASC")));
        final TableInfo _infoDeviceMessagesEntity = new TableInfo("DeviceMessagesEntity", _columnsDeviceMessagesEntity, _foreignKeysDeviceMessagesEntity, _indicesDeviceMessagesEntity);
        final TableInfo _existingDeviceMessagesEntity = TableInfo.read(_db, "DeviceMessagesEntity");
        if (! _infoDeviceMessagesEntity.equals(_existingDeviceMessagesEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceMessagesEntity(net.quaritor.snap.database.room.entity.appandtenantspecific.DeviceMessagesEntityV1).\n"
                  + " Expected:\n" + _infoDeviceMessagesEntity + "\n"
                  + " Found:\n" + _existingDeviceMessagesEntity);
        }
        // All seven flags are true, matching seven NOT NULL columns; only AppAnnouncementId has a
        // key position.
        final HashMap<String, TableInfo.Column> _columnsAppAnnouncementsEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsAppAnnouncementsEntity.put("AppAnnouncementId", new TableInfo.Column("AppAnnouncementId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppAnnouncementsEntity.put("AppId", new TableInfo.Column("AppId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppAnnouncementsEntity.put("EnvironmentId", new TableInfo.Column("EnvironmentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppAnnouncementsEntity.put("ReadStatus", new TableInfo.Column("ReadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppAnnouncementsEntity.put("AnnouncementType", new TableInfo.Column("AnnouncementType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppAnnouncementsEntity.put("DateTime", new TableInfo.Column("DateTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppAnnouncementsEntity.put("Json", new TableInfo.Column("Json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppAnnouncementsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppAnnouncementsEntity = new HashSet<TableInfo.Index>(1);
        _indicesAppAnnouncementsEntity.add(new TableInfo.Index("index_AppAnnouncementsEntity_AppAnnouncementId", true, Arrays.asList("AppAnnouncementId"), Arrays.asList("ASC")));
        final TableInfo _infoAppAnnouncementsEntity = new TableInfo("AppAnnouncementsEntity", _columnsAppAnnouncementsEntity, _foreignKeysAppAnnouncementsEntity, _indicesAppAnnouncementsEntity);
        final TableInfo _existingAppAnnouncementsEntity = TableInfo.read(_db, "AppAnnouncementsEntity");
        if (! _infoAppAnnouncementsEntity.equals(_existingAppAnnouncementsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "AppAnnouncementsEntity(net.quaritor.snap.database.room.entity.appandtenantspecific.AppAnnouncementsEntityV1).\n"
                  + " Expected:\n" + _infoAppAnnouncementsEntity + "\n"
                  + " Found:\n" + _existingAppAnnouncementsEntity);
        }
        // Twenty-four entries, one per column of the CREATE statement; a column present on file
        // but absent from this map, or the reverse, fails the comparison.
        final HashMap<String, TableInfo.Column> _columnsAppReplicationsMetaEntity = new HashMap<String, TableInfo.Column>(24);
        _columnsAppReplicationsMetaEntity.put("ReplicationId", new TableInfo.Column("ReplicationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("AppId", new TableInfo.Column("AppId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("EnvironmentId", new TableInfo.Column("EnvironmentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("Version", new TableInfo.Column("Version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("FormId", new TableInfo.Column("FormId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("TwoWaySync", new TableInfo.Column("TwoWaySync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("DeleteAfterSync", new TableInfo.Column("DeleteAfterSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("SupportedAppPackageId", new TableInfo.Column("SupportedAppPackageId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // TenantId is NOT NULL here, while DataSourceReplicationsMetaEntity below marks its
        // TenantId nullable.
        _columnsAppReplicationsMetaEntity.put("TenantId", new TableInfo.Column("TenantId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("DeviceId", new TableInfo.Column("DeviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("ReplicationState", new TableInfo.Column("ReplicationState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("ReplicationType", new TableInfo.Column("ReplicationType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("RestartRequested", new TableInfo.Column("RestartRequested", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("LastError", new TableInfo.Column("LastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("LastBatch", new TableInfo.Column("LastBatch", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("PushBatchInProgress", new TableInfo.Column("PushBatchInProgress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("LastSyncTime", new TableInfo.Column("LastSyncTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("Priority", new TableInfo.Column("Priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("ForcePush", new TableInfo.Column("ForcePush", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("AppStatus", new TableInfo.Column("AppStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("EnvironmentName", new TableInfo.Column("EnvironmentName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("EnvironmentType", new TableInfo.Column("EnvironmentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsMetaEntity.put("VersionName", new TableInfo.Column("VersionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppReplicationsMetaEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppReplicationsMetaEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppReplicationsMetaEntity = new TableInfo("AppReplicationsMetaEntity", _columnsAppReplicationsMetaEntity, _foreignKeysAppReplicationsMetaEntity, _indicesAppReplicationsMetaEntity);
        final TableInfo _existingAppReplicationsMetaEntity = TableInfo.read(_db, "AppReplicationsMetaEntity");
        if (! _infoAppReplicationsMetaEntity.equals(_existingAppReplicationsMetaEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "AppReplicationsMetaEntity(net.quaritor.snap.database.room.entity.formapps.AppReplicationsMetaEntityV1).\n"
                  + " Expected:\n" + _infoAppReplicationsMetaEntity + "\n"
                  + " Found:\n" + _existingAppReplicationsMetaEntity);
        }
        // AssetId alone has position 1; ReplicationId keeps position 0 here even though it is the
        // key of the two replication meta tables.
        final HashMap<String, TableInfo.Column> _columnsAppReplicationsAssetStateEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsAppReplicationsAssetStateEntity.put("AssetId", new TableInfo.Column("AssetId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsAssetStateEntity.put("ReplicationId", new TableInfo.Column("ReplicationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsAssetStateEntity.put("Direction", new TableInfo.Column("Direction", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppReplicationsAssetStateEntity.put("Bytes", new TableInfo.Column("Bytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppReplicationsAssetStateEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppReplicationsAssetStateEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppReplicationsAssetStateEntity = new TableInfo("AppReplicationsAssetStateEntity", _columnsAppReplicationsAssetStateEntity, _foreignKeysAppReplicationsAssetStateEntity, _indicesAppReplicationsAssetStateEntity);
        final TableInfo _existingAppReplicationsAssetStateEntity = TableInfo.read(_db, "AppReplicationsAssetStateEntity");
        if (! _infoAppReplicationsAssetStateEntity.equals(_existingAppReplicationsAssetStateEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "AppReplicationsAssetStateEntity(net.quaritor.snap.database.room.entity.formapps.AppReplicationsAssetStateEntityV1).\n"
                  + " Expected:\n" + _infoAppReplicationsAssetStateEntity + "\n"
                  + " Found:\n" + _existingAppReplicationsAssetStateEntity);
        }
        // Ten columns keyed by ReplicationId, with no indexes expected.
        final HashMap<String, TableInfo.Column> _columnsDataSourceReplicationsMetaEntity = new HashMap<String, TableInfo.Column>(10);
        _columnsDataSourceReplicationsMetaEntity.put("ReplicationId", new TableInfo.Column("ReplicationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSourceReplicationsMetaEntity.put("AppId", new TableInfo.Column("AppId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // false here, matching the TenantId column that the CREATE statement leaves nullable.
        _columnsDataSourceReplicationsMetaEntity.put("TenantId", new TableInfo.Column("TenantId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSourceReplicationsMetaEntity.put("DeviceId", new TableInfo.Column("DeviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSourceReplicationsMetaEntity.put("ReplicationState", new TableInfo.Column("ReplicationState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSourceReplicationsMetaEntity.put("RestartRequested", new TableInfo.Column("RestartRequested", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSourceReplicationsMetaEntity.put("LastError", new TableInfo.Column("LastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSourceReplicationsMetaEntity.put("LastBatch", new TableInfo.Column("LastBatch", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSourceReplicationsMetaEntity.put("LastSyncTime", new TableInfo.Column("LastSyncTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSourceReplicationsMetaEntity.put("Priority", new TableInfo.Column("Priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataSourceReplicationsMetaEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataSourceReplicationsMetaEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataSourceReplicationsMetaEntity = new TableInfo("DataSourceReplicationsMetaEntity", _columnsDataSourceReplicationsMetaEntity, _foreignKeysDataSourceReplicationsMetaEntity, _indicesDataSourceReplicationsMetaEntity);
        final TableInfo _existingDataSourceReplicationsMetaEntity = TableInfo.read(_db, "DataSourceReplicationsMetaEntity");
        if (! _infoDataSourceReplicationsMetaEntity.equals(_existingDataSourceReplicationsMetaEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DataSourceReplicationsMetaEntity(net.quaritor.snap.database.room.entity.datasource.DataSourceReplicationsMetaEntityV1).\n"
                  + " Expected:\n" + _infoDataSourceReplicationsMetaEntity + "\n"
                  + " Found:\n" + _existingDataSourceReplicationsMetaEntity);
        }
        // Positions 1 and 2 on AppId and EnvironmentId follow PRIMARY KEY(`AppId`,
        // `EnvironmentId`).
        final HashMap<String, TableInfo.Column> _columnsAppMasterConfigurationsEntity = new HashMap<String, TableInfo.Column>(12);
        _columnsAppMasterConfigurationsEntity.put("AppId", new TableInfo.Column("AppId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppMasterConfigurationsEntity.put("EnvironmentId", new TableInfo.Column("EnvironmentId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppMasterConfigurationsEntity.put("AppName", new TableInfo.Column("AppName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppMasterConfigurationsEntity.put("AnnouncementLastSyncTime", new TableInfo.Column("AnnouncementLastSyncTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppMasterConfigurationsEntity.put("LastBatch", new TableInfo.Column("LastBatch", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppMasterConfigurationsEntity.put("AppStatus", new TableInfo.Column("AppStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // IsGroupChangeSyncPending is the only true flag outside the two key columns of this
        // table.
        _columnsAppMasterConfigurationsEntity.put("IsGroupChangeSyncPending", new TableInfo.Column("IsGroupChangeSyncPending", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppMasterConfigurationsEntity.put("AppActiveVersion", new TableInfo.Column("AppActiveVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppMasterConfigurationsEntity.put("AppActiveVersionForms", new TableInfo.Column("AppActiveVersionForms", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppMasterConfigurationsEntity.put("AppLastVersion", new TableInfo.Column("AppLastVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppMasterConfigurationsEntity.put("AppLastVersionForms", new TableInfo.Column("AppLastVersionForms", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppMasterConfigurationsEntity.put("AppOldVersions", new TableInfo.Column("AppOldVersions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppMasterConfigurationsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppMasterConfigurationsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppMasterConfigurationsEntity = new TableInfo("AppMasterConfigurationsEntity", _columnsAppMasterConfigurationsEntity, _foreignKeysAppMasterConfigurationsEntity, _indicesAppMasterConfigurationsEntity);
        final TableInfo _existingAppMasterConfigurationsEntity = TableInfo.read(_db, "AppMasterConfigurationsEntity");
        if (! _infoAppMasterConfigurationsEntity.equals(_existingAppMasterConfigurationsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "AppMasterConfigurationsEntity(net.quaritor.snap.database.room.entity.appandtenantspecific.AppMasterConfigurationsEntityV1).\n"
                  + " Expected:\n" + _infoAppMasterConfigurationsEntity + "\n"
                  + " Found:\n" + _existingAppMasterConfigurationsEntity);
        }
        // Id is INTEGER with position 1, matching the INTEGER PRIMARY KEY of the CREATE statement;
        // the unique index on Id is checked as well.
        final HashMap<String, TableInfo.Column> _columnsUserInfoEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsUserInfoEntity.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoEntity.put("Email", new TableInfo.Column("Email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoEntity.put("FirstName", new TableInfo.Column("FirstName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // LastName is the one nullable column in this table.
        _columnsUserInfoEntity.put("LastName", new TableInfo.Column("LastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoEntity.put("SysId", new TableInfo.Column("SysId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfoEntity = new HashSet<TableInfo.Index>(1);
        _indicesUserInfoEntity.add(new TableInfo.Index("index_UserInfoEntity_Id", true, Arrays.asList("Id"), Arrays.asList("ASC")));
        final TableInfo _infoUserInfoEntity = new TableInfo("UserInfoEntity", _columnsUserInfoEntity, _foreignKeysUserInfoEntity, _indicesUserInfoEntity);
        final TableInfo _existingUserInfoEntity = TableInfo.read(_db, "UserInfoEntity");
        if (! _infoUserInfoEntity.equals(_existingUserInfoEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "UserInfoEntity(net.quaritor.snap.database.room.entity.workflowapps.UserInfoEntityV1).\n"
                  + " Expected:\n" + _infoUserInfoEntity + "\n"
                  + " Found:\n" + _existingUserInfoEntity);
        }
        // AppId and EnvironmentId are expected as INTEGER here; a file where they were created as
        // TEXT fails validation.
        final HashMap<String, TableInfo.Column> _columnsWorkflowPermissionsInfoEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsWorkflowPermissionsInfoEntity.put("ItemTypeId", new TableInfo.Column("ItemTypeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflowPermissionsInfoEntity.put("FormId", new TableInfo.Column("FormId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflowPermissionsInfoEntity.put("AppId", new TableInfo.Column("AppId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflowPermissionsInfoEntity.put("EnvironmentId", new TableInfo.Column("EnvironmentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflowPermissionsInfoEntity.put("PermissionNames", new TableInfo.Column("PermissionNames", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkflowPermissionsInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkflowPermissionsInfoEntity = new HashSet<TableInfo.Index>(1);
        _indicesWorkflowPermissionsInfoEntity.add(new TableInfo.Index("index_WorkflowPermissionsInfoEntity_ItemTypeId", true, Arrays.asList("ItemTypeId"), Arrays.asList("ASC")));
        final TableInfo _infoWorkflowPermissionsInfoEntity = new TableInfo("WorkflowPermissionsInfoEntity", _columnsWorkflowPermissionsInfoEntity, _foreignKeysWorkflowPermissionsInfoEntity, _indicesWorkflowPermissionsInfoEntity);
        final TableInfo _existingWorkflowPermissionsInfoEntity = TableInfo.read(_db, "WorkflowPermissionsInfoEntity");
        if (! _infoWorkflowPermissionsInfoEntity.equals(_existingWorkflowPermissionsInfoEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "WorkflowPermissionsInfoEntity(net.quaritor.snap.database.room.entity.workflowapps.WorkflowPermissionsInfoEntityV1).\n"
                  + " Expected:\n" + _infoWorkflowPermissionsInfoEntity + "\n"
                  + " Found:\n" + _existingWorkflowPermissionsInfoEntity);
        }
        // Mirrors the WorkflowPermissionsInfoEntity block, with ViewIds as the nullable column and
        // its own unique index name.
        final HashMap<String, TableInfo.Column> _columnsWorkflowViewsInfoEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsWorkflowViewsInfoEntity.put("ItemTypeId", new TableInfo.Column("ItemTypeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflowViewsInfoEntity.put("FormId", new TableInfo.Column("FormId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflowViewsInfoEntity.put("AppId", new TableInfo.Column("AppId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflowViewsInfoEntity.put("EnvironmentId", new TableInfo.Column("EnvironmentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflowViewsInfoEntity.put("ViewIds", new TableInfo.Column("ViewIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkflowViewsInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkflowViewsInfoEntity = new HashSet<TableInfo.Index>(1);
        _indicesWorkflowViewsInfoEntity.add(new TableInfo.Index("index_WorkflowViewsInfoEntity_ItemTypeId", true, Arrays.asList("ItemTypeId"), Arrays.asList("ASC")));
        final TableInfo _infoWorkflowViewsInfoEntity = new TableInfo("WorkflowViewsInfoEntity", _columnsWorkflowViewsInfoEntity, _foreignKeysWorkflowViewsInfoEntity, _indicesWorkflowViewsInfoEntity);
        final TableInfo _existingWorkflowViewsInfoEntity = TableInfo.read(_db, "WorkflowViewsInfoEntity");
        if (! _infoWorkflowViewsInfoEntity.equals(_existingWorkflowViewsInfoEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "WorkflowViewsInfoEntity(net.quaritor.snap.database.room.entity.workflowapps.WorkflowViewsInfoEntityV1).\n"
                  + " Expected:\n" + _infoWorkflowViewsInfoEntity + "\n"
                  + " Found:\n" + _existingWorkflowViewsInfoEntity);
        }
        // Fourteen lower-case columns: five are NOT NULL, the three key columns plus
        // replicationState and restartRequested, and the other nine may be null.
        final HashMap<String, TableInfo.Column> _columnsWorkFlowReplicationsEntity = new HashMap<String, TableInfo.Column>(14);
        _columnsWorkFlowReplicationsEntity.put("appId", new TableInfo.Column("appId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowReplicationsEntity.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowReplicationsEntity.put("batchIdInProgress", new TableInfo.Column("batchIdInProgress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowReplicationsEntity.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Positions 1, 2 and 3 on appId, environmentId and formId follow the PRIMARY KEY order in
        // createAllTables(). Swapping two of the numbers fails validation even though the same columns still
        // form the key.
        _columnsWorkFlowReplicationsEntity.put("environmentId", new TableInfo.Column("environmentId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowReplicationsEntity.put("environmentName", new TableInfo.Column("environmentName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowReplicationsEntity.put("environmentType", new TableInfo.Column("environmentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowReplicationsEntity.put("formId", new TableInfo.Column("formId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowReplicationsEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowReplicationsEntity.put("replicationState", new TableInfo.Column("replicationState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowReplicationsEntity.put("restartRequested", new TableInfo.Column("restartRequested", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowReplicationsEntity.put("versionName", new TableInfo.Column("versionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowReplicationsEntity.put("workFlowReplicationId", new TableInfo.Column("workFlowReplicationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowReplicationsEntity.put("entityId", new TableInfo.Column("entityId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkFlowReplicationsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkFlowReplicationsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkFlowReplicationsEntity = new TableInfo("WorkFlowReplicationsEntity", _columnsWorkFlowReplicationsEntity, _foreignKeysWorkFlowReplicationsEntity, _indicesWorkFlowReplicationsEntity);
        final TableInfo _existingWorkFlowReplicationsEntity = TableInfo.read(_db, "WorkFlowReplicationsEntity");
        if (! _infoWorkFlowReplicationsEntity.equals(_existingWorkFlowReplicationsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "WorkFlowReplicationsEntity(net.quaritor.snap.database.room.entity.workflowapps.WorkFlowReplicationsEntityV1).\n"
                  + " Expected:\n" + _infoWorkFlowReplicationsEntity + "\n"
                  + " Found:\n" + _existingWorkFlowReplicationsEntity);
        }
        // Positions 1, 2 and 3 go to AppId, EnvironmentId and FontId. IsLatest sits between them
        // in the column list yet keeps position 0, since column order and key order are separate.
        final HashMap<String, TableInfo.Column> _columnsAppFontDetailsEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsAppFontDetailsEntity.put("AppId", new TableInfo.Column("AppId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppFontDetailsEntity.put("EnvironmentId", new TableInfo.Column("EnvironmentId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppFontDetailsEntity.put("IsLatest", new TableInfo.Column("IsLatest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppFontDetailsEntity.put("FontId", new TableInfo.Column("FontId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppFontDetailsEntity.put("TimeStamp", new TableInfo.Column("TimeStamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppFontDetailsEntity.put("IsDownload", new TableInfo.Column("IsDownload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppFontDetailsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppFontDetailsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppFontDetailsEntity = new TableInfo("AppFontDetailsEntity", _columnsAppFontDetailsEntity, _foreignKeysAppFontDetailsEntity, _indicesAppFontDetailsEntity);
        final TableInfo _existingAppFontDetailsEntity = TableInfo.read(_db, "AppFontDetailsEntity");
        if (! _infoAppFontDetailsEntity.equals(_existingAppFontDetailsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "AppFontDetailsEntity(net.quaritor.snap.database.room.entity.appandtenantspecific.AppFontDetailsEntityV1).\n"
                  + " Expected:\n" + _infoAppFontDetailsEntity + "\n"
                  + " Found:\n" + _existingAppFontDetailsEntity);
        }
        // Two columns, both NOT NULL, with appId as the key.
        final HashMap<String, TableInfo.Column> _columnsAppAccessTypeTimeStamp = new HashMap<String, TableInfo.Column>(2);
        _columnsAppAccessTypeTimeStamp.put("appId", new TableInfo.Column("appId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppAccessTypeTimeStamp.put("accessTypeModifiedOn", new TableInfo.Column("accessTypeModifiedOn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppAccessTypeTimeStamp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppAccessTypeTimeStamp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppAccessTypeTimeStamp = new TableInfo("AppAccessTypeTimeStamp", _columnsAppAccessTypeTimeStamp, _foreignKeysAppAccessTypeTimeStamp, _indicesAppAccessTypeTimeStamp);
        final TableInfo _existingAppAccessTypeTimeStamp = TableInfo.read(_db, "AppAccessTypeTimeStamp");
        if (! _infoAppAccessTypeTimeStamp.equals(_existingAppAccessTypeTimeStamp)) {
          return new RoomOpenHelper.ValidationResult(false, "AppAccessTypeTimeStamp(net.quaritor.snap.database.room.entity.appelementaccesstype.AppAccessTypeTimeStampEntityV1).\n"
                  + " Expected:\n" + _infoAppAccessTypeTimeStamp + "\n"
                  + " Found:\n" + _existingAppAccessTypeTimeStamp);
        }
        // appId is put first yet has position 0; entityId carries position 1, matching PRIMARY
        // KEY(`entityId`).
        final HashMap<String, TableInfo.Column> _columnsAppElementAccessType = new HashMap<String, TableInfo.Column>(5);
        _columnsAppElementAccessType.put("appId", new TableInfo.Column("appId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppElementAccessType.put("entityId", new TableInfo.Column("entityId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppElementAccessType.put("accessType", new TableInfo.Column("accessType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppElementAccessType.put("entityType", new TableInfo.Column("entityType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppElementAccessType.put("dataGenyId", new TableInfo.Column("dataGenyId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppElementAccessType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppElementAccessType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppElementAccessType = new TableInfo("AppElementAccessType", _columnsAppElementAccessType, _foreignKeysAppElementAccessType, _indicesAppElementAccessType);
        final TableInfo _existingAppElementAccessType = TableInfo.read(_db, "AppElementAccessType");
        if (! _infoAppElementAccessType.equals(_existingAppElementAccessType)) {
          return new RoomOpenHelper.ValidationResult(false, "AppElementAccessType(net.quaritor.snap.database.room.entity.appelementaccesstype.AppElementAccessTypeEntityV1).\n"
                  + " Expected:\n" + _infoAppElementAccessType + "\n"
                  + " Found:\n" + _existingAppElementAccessType);
        }
        // id is declared last in the CREATE statement and put last here, with position 1.
        // AUTOINCREMENT is not part of the compared description.
        final HashMap<String, TableInfo.Column> _columnsBusinessAppRolePermissionsInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsBusinessAppRolePermissionsInfo.put("entityId", new TableInfo.Column("entityId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppRolePermissionsInfo.put("appId", new TableInfo.Column("appId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppRolePermissionsInfo.put("entityType", new TableInfo.Column("entityType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppRolePermissionsInfo.put("roleId", new TableInfo.Column("roleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppRolePermissionsInfo.put("permissions", new TableInfo.Column("permissions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppRolePermissionsInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusinessAppRolePermissionsInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBusinessAppRolePermissionsInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBusinessAppRolePermissionsInfo = new TableInfo("BusinessAppRolePermissionsInfo", _columnsBusinessAppRolePermissionsInfo, _foreignKeysBusinessAppRolePermissionsInfo, _indicesBusinessAppRolePermissionsInfo);
        final TableInfo _existingBusinessAppRolePermissionsInfo = TableInfo.read(_db, "BusinessAppRolePermissionsInfo");
        if (! _infoBusinessAppRolePermissionsInfo.equals(_existingBusinessAppRolePermissionsInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "BusinessAppRolePermissionsInfo(net.quaritor.snap.database.room.entity.appelementaccesstype.BusinessAppRolePermissionsInfoEntityV1).\n"
                  + " Expected:\n" + _infoBusinessAppRolePermissionsInfo + "\n"
                  + " Found:\n" + _existingBusinessAppRolePermissionsInfo);
        }
        // Six columns with id as the key at position 1; the other five are all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsBusinessAppPermissionViewsInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsBusinessAppPermissionViewsInfo.put("roleId", new TableInfo.Column("roleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppPermissionViewsInfo.put("viewId", new TableInfo.Column("viewId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppPermissionViewsInfo.put("isDefault", new TableInfo.Column("isDefault", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppPermissionViewsInfo.put("entityId", new TableInfo.Column("entityId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppPermissionViewsInfo.put("orderBy", new TableInfo.Column("orderBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppPermissionViewsInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusinessAppPermissionViewsInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBusinessAppPermissionViewsInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBusinessAppPermissionViewsInfo = new TableInfo("BusinessAppPermissionViewsInfo", _columnsBusinessAppPermissionViewsInfo, _foreignKeysBusinessAppPermissionViewsInfo, _indicesBusinessAppPermissionViewsInfo);
        final TableInfo _existingBusinessAppPermissionViewsInfo = TableInfo.read(_db, "BusinessAppPermissionViewsInfo");
        if (! _infoBusinessAppPermissionViewsInfo.equals(_existingBusinessAppPermissionViewsInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "BusinessAppPermissionViewsInfo(net.quaritor.snap.database.room.entity.appelementaccesstype.BusinessAppPermissionViewsInfoEntityV1).\n"
                  + " Expected:\n" + _infoBusinessAppPermissionViewsInfo + "\n"
                  + " Found:\n" + _existingBusinessAppPermissionViewsInfo);
        }
        // Four columns, all NOT NULL, with the generated id as the only key column.
        final HashMap<String, TableInfo.Column> _columnsBusinessAppEnvironmentRoles = new HashMap<String, TableInfo.Column>(4);
        _columnsBusinessAppEnvironmentRoles.put("appId", new TableInfo.Column("appId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppEnvironmentRoles.put("environmentId", new TableInfo.Column("environmentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppEnvironmentRoles.put("roleIds", new TableInfo.Column("roleIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppEnvironmentRoles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusinessAppEnvironmentRoles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBusinessAppEnvironmentRoles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBusinessAppEnvironmentRoles = new TableInfo("BusinessAppEnvironmentRoles", _columnsBusinessAppEnvironmentRoles, _foreignKeysBusinessAppEnvironmentRoles, _indicesBusinessAppEnvironmentRoles);
        final TableInfo _existingBusinessAppEnvironmentRoles = TableInfo.read(_db, "BusinessAppEnvironmentRoles");
        if (! _infoBusinessAppEnvironmentRoles.equals(_existingBusinessAppEnvironmentRoles)) {
          return new RoomOpenHelper.ValidationResult(false, "BusinessAppEnvironmentRoles(net.quaritor.snap.database.room.entity.appelementaccesstype.BusinessAppEnvironmentRolesEntityV1).\n"
                  + " Expected:\n" + _infoBusinessAppEnvironmentRoles + "\n"
                  + " Found:\n" + _existingBusinessAppEnvironmentRoles);
        }
        // Fourteen columns; AppGuid and EnvironmentGuid take positions 1 and 2, in the order of
        // the PRIMARY KEY clause.
        final HashMap<String, TableInfo.Column> _columnsMCLockdownAppDetailEntity = new HashMap<String, TableInfo.Column>(14);
        // These are the only nullable columns in this table. Their false flags must stay in step
        // with the missing NOT NULL on them in createAllTables().
        _columnsMCLockdownAppDetailEntity.put("AppId", new TableInfo.Column("AppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMCLockdownAppDetailEntity.put("EnvironmentId", new TableInfo.Column("EnvironmentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMCLockdownAppDetailEntity.put("AppGuid", new TableInfo.Column("AppGuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMCLockdownAppDetailEntity.put("EnvironmentGuid", new TableInfo.Column("EnvironmentGuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMCLockdownAppDetailEntity.put("AppVersion", new TableInfo.Column("AppVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMCLockdownAppDetailEntity.put("HomeScreenId", new TableInfo.Column("HomeScreenId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMCLockdownAppDetailEntity.put("IsLockdownAppInstall", new TableInfo.Column("IsLockdownAppInstall", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMCLockdownAppDetailEntity.put("IsLockdownApplied", new TableInfo.Column("IsLockdownApplied", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMCLockdownAppDetailEntity.put("LockdownType", new TableInfo.Column("LockdownType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMCLockdownAppDetailEntity.put("TenantId", new TableInfo.Column("TenantId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMCLockdownAppDetailEntity.put("AppVersionName", new TableInfo.Column("AppVersionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // RequireMinimumSnapAgentVersion is NOT NULL, so its flag is true, unlike AppVersionName
        // and WebViewSettings on either side of it.
        _columnsMCLockdownAppDetailEntity.put("RequireMinimumSnapAgentVersion", new TableInfo.Column("RequireMinimumSnapAgentVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMCLockdownAppDetailEntity.put("WebViewSettings", new TableInfo.Column("WebViewSettings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMCLockdownAppDetailEntity.put("CreatedAt", new TableInfo.Column("CreatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMCLockdownAppDetailEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMCLockdownAppDetailEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMCLockdownAppDetailEntity = new TableInfo("MCLockdownAppDetailEntity", _columnsMCLockdownAppDetailEntity, _foreignKeysMCLockdownAppDetailEntity, _indicesMCLockdownAppDetailEntity);
        final TableInfo _existingMCLockdownAppDetailEntity = TableInfo.read(_db, "MCLockdownAppDetailEntity");
        if (! _infoMCLockdownAppDetailEntity.equals(_existingMCLockdownAppDetailEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "MCLockdownAppDetailEntity(net.quaritor.snap.database.room.entity.lockdown.MCLockdownAppDetailEntityV1).\n"
                  + " Expected:\n" + _infoMCLockdownAppDetailEntity + "\n"
                  + " Found:\n" + _existingMCLockdownAppDetailEntity);
        }
        // Reached only when all twenty comparisons pass; a valid result carries a null message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d4aea141caf60b8eddc2d9f8e627fd6", "03104b83853125dc24d90dded0e458fe");
    // Builds the helper configuration from the context and file name Room was given, with the
    // RoomOpenHelper as callback; in the SQLite support library a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory from the configuration picks the concrete helper class; this call does not open
    // the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder);
    return _helper;
  }

  // No auto migrations are declared, so this returns the same empty list whatever map is passed,
  // and moving a file from an older version depends on migrations or a destructive fallback given
  // to the database builder.
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Arrays.asList() with no arguments gives an empty fixed-size list.
    return Arrays.asList();
  }

  // Matches the empty migration list: Room is asked for no AutoMigrationSpec instances.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  // Pairs each DAO interface with the converters required by the implementation its accessor
  // creates. For example, DeviceLocalStorageDaoV1 is paired with DeviceLocalStorageDaoImpl, which is
  // what deviceLocalStorageDao() builds. Changing the class an accessor creates means changing its
  // entry here as well. All twenty DAO types appear once.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // A plain HashMap, so no order among the DAO types is kept or needed.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each getRequiredConverters() is a static call on the implementation class, so it runs here
    // even for DAOs whose accessor has never been called.
    _typeConvertersMap.put(DeviceLocalStorageDaoV1.class, DeviceLocalStorageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AppConfigRoomDao.class, AppConfigurationsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AppVariablesDao.class, AppVariablesDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DeviceMessagesDao.class, DeviceMessagesDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AnnouncementRoomDao.class, AppAnnouncementsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AppReplicationsMetaDao.class, AppReplicationsMetaDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AssetStateDao.class, AssetStateDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DataSourceReplicationsMetaDao.class, DataSourceReplicationsMetaDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AppMasterConfigurationsDao.class, AppMasterConfigurationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WorkflowPermissionsDao.class, WorkflowPermissionsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WorkFlowReplicationsDao.class, WorkFlowReplicationsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserInfoDao.class, UserInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WorkflowViewsDao.class, WorkflowViewsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AppFontDetailsDao.class, AppFontDetailsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AppElementAccessTypeDao.class, AppElementAccessTypeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AppAccessTypeTimeStampDao.class, AppAccessTypeTimeStampDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BusinessAppRolePermissionsInfoDao.class, BusinessAppRolePermissionsInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PermissionViewsInfoDao.class, PermissionViewsInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BusinessAppEnvironmentRolesDao.class, BusinessAppEnvironmentRolesDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(McLockdownAppDetailDao.class, McLockdownAppDetailDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
