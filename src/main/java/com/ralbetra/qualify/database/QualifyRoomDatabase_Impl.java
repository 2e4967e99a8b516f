/*
 * Supplies the concrete database. createOpenHelper gives Room an open callback that creates the
 * three usage tables plus room_master_table and drops them on destructive migration. On open, the
 * callback checks each table's columns against the expected layout. The DAO is built lazily, once
 * per database instance, and shares that instance. The invalidation tracker watches the same three
 * tables so observers are told of writes. clearAllTables empties the tables in one transaction
 * without dropping them.
 */
package com.ralbetra.qualify.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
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

@SuppressWarnings("unchecked")
public final class QualifyRoomDatabase_Impl extends QualifyRoomDatabase {
  /**
   * Declared volatile so that a DAO published under the lock in getAppUsageDao is seen fully built
   * by other threads.
   */
  private volatile AppUsageDao appUsageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. When a stored file has another version and no
    // migration exists, the builder's destructive fallback runs dropAllTables and then
    // createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only timeUsed is NOT NULL; every other column accepts null, which matches the null
        // branches in the DAO's bind methods.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps_weekly_details` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `packageName` TEXT, `timeUsed` INTEGER NOT NULL, `startTime` INTEGER, `startTimeMid` INTEGER, `startDate` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps_weekly_aggregation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `packageName` TEXT, `timeUsed` INTEGER NOT NULL, `startTime` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apps_monthly_aggregation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `packageName` TEXT, `timeUsed` INTEGER NOT NULL, `startTime` INTEGER)");
        // The master table keeps one row, under id 42, holding the schema identity string. When an
        // existing file is opened, this value is compared with the strings passed to
        // RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bece20509f71b9aa464c5ea7e82ecad4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three usage tables, then notifies each registered callback of the
        // destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `apps_weekly_details`");
        _db.execSQL("DROP TABLE IF EXISTS `apps_weekly_aggregation`");
        _db.execSQL("DROP TABLE IF EXISTS `apps_monthly_aggregation`");
        // The callback list can be null, so this notification loop and the ones in onCreate and
        // onOpen are guarded.
        if (QualifyRoomDatabase_Impl.this.mCallbacks != null) {
          int _size = QualifyRoomDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            QualifyRoomDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (QualifyRoomDatabase_Impl.this.mCallbacks != null) {
          int _size = QualifyRoomDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            QualifyRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker set up before any user callback
        // runs.
        QualifyRoomDatabase_Impl.this.mDatabase = _db;
        QualifyRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (QualifyRoomDatabase_Impl.this.mCallbacks != null) {
          int _size = QualifyRoomDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            QualifyRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Post-migration cleanup step; none of the tables created here are FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column gives its name, SQL type, NOT NULL flag and primary-key position.
        // Here id is at position 1 and only timeUsed is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsAppsWeeklyDetails = new HashMap<String, TableInfo.Column>(6);
        _columnsAppsWeeklyDetails.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsAppsWeeklyDetails.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0, null, 1));
        _columnsAppsWeeklyDetails.put("timeUsed", new TableInfo.Column("timeUsed", "INTEGER", true, 0, null, 1));
        _columnsAppsWeeklyDetails.put("startTime", new TableInfo.Column("startTime", "INTEGER", false, 0, null, 1));
        _columnsAppsWeeklyDetails.put("startTimeMid", new TableInfo.Column("startTimeMid", "INTEGER", false, 0, null, 1));
        _columnsAppsWeeklyDetails.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppsWeeklyDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppsWeeklyDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppsWeeklyDetails = new TableInfo("apps_weekly_details", _columnsAppsWeeklyDetails, _foreignKeysAppsWeeklyDetails, _indicesAppsWeeklyDetails);
        // Reads the live table definition from the file. Any difference in columns, foreign keys
        // or indices fails validation with both layouts in the message, and opening the database
        // then fails.
        final TableInfo _existingAppsWeeklyDetails = TableInfo.read(_db, "apps_weekly_details");
        if (! _infoAppsWeeklyDetails.equals(_existingAppsWeeklyDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "apps_weekly_details(com.ralbetra.qualify.database.models.AppsWeeklyDetailsModel).\n"
                  + " Expected:\n" + _infoAppsWeeklyDetails + "\n"
                  + " Found:\n" + _existingAppsWeeklyDetails);
        }
        // The weekly and monthly aggregation tables share the same four-column layout, so this
        // block and the next check identical columns.
        final HashMap<String, TableInfo.Column> _columnsAppsWeeklyAggregation = new HashMap<String, TableInfo.Column>(4);
        _columnsAppsWeeklyAggregation.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsAppsWeeklyAggregation.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0, null, 1));
        _columnsAppsWeeklyAggregation.put("timeUsed", new TableInfo.Column("timeUsed", "INTEGER", true, 0, null, 1));
        _columnsAppsWeeklyAggregation.put("startTime", new TableInfo.Column("startTime", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppsWeeklyAggregation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppsWeeklyAggregation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppsWeeklyAggregation = new TableInfo("apps_weekly_aggregation", _columnsAppsWeeklyAggregation, _foreignKeysAppsWeeklyAggregation, _indicesAppsWeeklyAggregation);
        final TableInfo _existingAppsWeeklyAggregation = TableInfo.read(_db, "apps_weekly_aggregation");
        if (! _infoAppsWeeklyAggregation.equals(_existingAppsWeeklyAggregation)) {
          return new RoomOpenHelper.ValidationResult(false, "apps_weekly_aggregation(com.ralbetra.qualify.database.models.AppsWeeklyAggregationModel).\n"
                  + " Expected:\n" + _infoAppsWeeklyAggregation + "\n"
                  + " Found:\n" + _existingAppsWeeklyAggregation);
        }
        final HashMap<String, TableInfo.Column> _columnsAppsMonthlyAggregation = new HashMap<String, TableInfo.Column>(4);
        _columnsAppsMonthlyAggregation.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsAppsMonthlyAggregation.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0, null, 1));
        _columnsAppsMonthlyAggregation.put("timeUsed", new TableInfo.Column("timeUsed", "INTEGER", true, 0, null, 1));
        _columnsAppsMonthlyAggregation.put("startTime", new TableInfo.Column("startTime", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppsMonthlyAggregation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppsMonthlyAggregation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppsMonthlyAggregation = new TableInfo("apps_monthly_aggregation", _columnsAppsMonthlyAggregation, _foreignKeysAppsMonthlyAggregation, _indicesAppsMonthlyAggregation);
        final TableInfo _existingAppsMonthlyAggregation = TableInfo.read(_db, "apps_monthly_aggregation");
        if (! _infoAppsMonthlyAggregation.equals(_existingAppsMonthlyAggregation)) {
          return new RoomOpenHelper.ValidationResult(false, "apps_monthly_aggregation(com.ralbetra.qualify.database.models.AppsMonthlyAggregationModel).\n"
                  + " Expected:\n" + _infoAppsMonthlyAggregation + "\n"
                  + " Found:\n" + _existingAppsMonthlyAggregation);
        }
        // Reached only when all three tables match their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bece20509f71b9aa464c5ea7e82ecad4", "2a32fec7bde36b2a030e8e25f7fcc3ae");
    // Wraps the Room callback in a platform open-helper configuration that uses the database name
    // from the builder.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Deletes rows rather than dropping tables, inside one transaction so that either all three
    // tables are emptied or none are.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `apps_weekly_details`");
      _db.execSQL("DELETE FROM `apps_weekly_aggregation`");
      _db.execSQL("DELETE FROM `apps_monthly_aggregation`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty and only the three named
    // tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "apps_weekly_details","apps_weekly_aggregation","apps_monthly_aggregation");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by the DAO interface; its list is empty because the DAO uses no converters.
    _typeConvertersMap.put(AppUsageDao.class, AppUsageDaoImpl.getTypeConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared, so both of these methods return
    // empty collections.
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      final Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList(new androidx.room.migration.Migration[0]);
  }

  @Override
  public AppUsageDao getAppUsageDao() {
    // Returns without locking once the DAO exists. The second null check under the lock stops two
    // threads from each building a DAO.
    if (appUsageDao != null) {
      return appUsageDao;
    } else {
      synchronized(this) {
        if(appUsageDao == null) {
          appUsageDao = new AppUsageDaoImpl(this);
        }
        return appUsageDao;
      }
    }
  }
}
