package com.ralbetra.qualify.database;

import androidx.room.g0;
import androidx.room.o0;
import androidx.room.q0;
import androidx.room.z;

import d.o.a.g_2;
import d.o.a.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database for the three usage tables. It holds the schema text, the open checks and the
 * lazily made DAO.
 */
@SuppressWarnings("unchecked")
public final class QualifyRoomDatabase_Impl extends QualifyRoomDatabase {
  /**
   * Volatile lets getAppUsageDao read the field outside the lock and still see a fully built DAO.
   */
  private volatile AppUsageDao appUsageDao;

  @Override
  protected h_2 f(z configuration) {
    // The version number 1 and the two hash strings passed below are compared with what is stored
    // in the file on open. If the entity schema changes, they must change with it.
    final q0 _openCallback = new q0(configuration, new q0.a(1) {
      @Override
      public void a(g_2 _db) {
        // id is AUTOINCREMENT, so a row inserted with a null id gets a new key that is never
        // reused. timeUsed is the only NOT NULL data column.
        _db.s("CREATE TABLE IF NOT EXISTS `apps_weekly_details` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `packageName` TEXT, `timeUsed` INTEGER NOT NULL, `startTime` INTEGER, `startTimeMid` INTEGER, `startDate` TEXT)");
        _db.s("CREATE TABLE IF NOT EXISTS `apps_weekly_aggregation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `packageName` TEXT, `timeUsed` INTEGER NOT NULL, `startTime` INTEGER)");
        _db.s("CREATE TABLE IF NOT EXISTS `apps_monthly_aggregation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `packageName` TEXT, `timeUsed` INTEGER NOT NULL, `startTime` INTEGER)");
        // The master table keeps one row with id 42 holding the identity hash, so a later open can
        // tell whether the stored schema matches.
        _db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE rewrites the single row rather than adding a second one when the hash
        // is written again.
        _db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bece20509f71b9aa464c5ea7e82ecad4')");
      }

      @Override
      public void b(g_2 _db) {
        _db.s("DROP TABLE IF EXISTS `apps_weekly_details`");
        _db.s("DROP TABLE IF EXISTS `apps_weekly_aggregation`");
        _db.s("DROP TABLE IF EXISTS `apps_monthly_aggregation`");
        // The callback list may be null when none were given, so every loop over it is guarded.
        if (QualifyRoomDatabase_Impl.this.f != null) {
          int _size = QualifyRoomDatabase_Impl.this.f.size();
          for (int _i = 0; _i < _size; _i++) {
            QualifyRoomDatabase_Impl.this.f.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(g_2 _db) {
        if (QualifyRoomDatabase_Impl.this.f != null) {
          int _size = QualifyRoomDatabase_Impl.this.f.size();
          for (int _i = 0; _i < _size; _i++) {
            QualifyRoomDatabase_Impl.this.f.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        // Keeps the opened handle before the callbacks run, so they see the database as already
        // open.
        QualifyRoomDatabase_Impl.this.a_4 = _db;
        QualifyRoomDatabase_Impl.this.r(_db);
        if (QualifyRoomDatabase_Impl.this.f != null) {
          int _size = QualifyRoomDatabase_Impl.this.f.size();
          for (int _i = 0; _i < _size; _i++) {
            QualifyRoomDatabase_Impl.this.f.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        androidx.room.x0.c_2.a(_db);
      }

      @Override
      protected q0.b g(g_2 _db) {
        final HashMap<String, androidx.room.x0.g_2.a> _columnsAppsWeeklyDetails = new HashMap<String, androidx.room.x0.g_2.a>(6);
        // The fourth argument marks primary key position. Here id is key column 1, and every other
        // column uses 0.
        _columnsAppsWeeklyDetails.put("id", new androidx.room.x0.g_2.a("id", "INTEGER", false, 1, null, 1));
        _columnsAppsWeeklyDetails.put("packageName", new androidx.room.x0.g_2.a("packageName", "TEXT", false, 0, null, 1));
        // true for timeUsed matches its NOT NULL in the create statement. The two places must
        // agree, or the check fails on a fresh file.
        _columnsAppsWeeklyDetails.put("timeUsed", new androidx.room.x0.g_2.a("timeUsed", "INTEGER", true, 0, null, 1));
        _columnsAppsWeeklyDetails.put("startTime", new androidx.room.x0.g_2.a("startTime", "INTEGER", false, 0, null, 1));
        _columnsAppsWeeklyDetails.put("startTimeMid", new androidx.room.x0.g_2.a("startTimeMid", "INTEGER", false, 0, null, 1));
        _columnsAppsWeeklyDetails.put("startDate", new androidx.room.x0.g_2.a("startDate", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are expected. Adding an index to a table would make this
        // comparison fail.
        final HashSet<androidx.room.x0.g_2.b> _foreignKeysAppsWeeklyDetails = new HashSet<androidx.room.x0.g_2.b>(0);
        final HashSet<androidx.room.x0.g_2.d_2> _indicesAppsWeeklyDetails = new HashSet<androidx.room.x0.g_2.d_2>(0);
        final androidx.room.x0.g_2 _infoAppsWeeklyDetails = new androidx.room.x0.g_2("apps_weekly_details", _columnsAppsWeeklyDetails, _foreignKeysAppsWeeklyDetails, _indicesAppsWeeklyDetails);
        // Reads the live table shape from the open database to compare it with the expected shape.
        final androidx.room.x0.g_2 _existingAppsWeeklyDetails = androidx.room.x0.g_2.a(_db, "apps_weekly_details");
        if (! _infoAppsWeeklyDetails.equals(_existingAppsWeeklyDetails)) {
          return new q0.b(false, "apps_weekly_details(com.ralbetra.qualify.database.models.AppsWeeklyDetailsModel).\n"
                  + " Expected:\n" + _infoAppsWeeklyDetails + "\n"
                  + " Found:\n" + _existingAppsWeeklyDetails);
        }
        final HashMap<String, androidx.room.x0.g_2.a> _columnsAppsWeeklyAggregation = new HashMap<String, androidx.room.x0.g_2.a>(4);
        _columnsAppsWeeklyAggregation.put("id", new androidx.room.x0.g_2.a("id", "INTEGER", false, 1, null, 1));
        _columnsAppsWeeklyAggregation.put("packageName", new androidx.room.x0.g_2.a("packageName", "TEXT", false, 0, null, 1));
        _columnsAppsWeeklyAggregation.put("timeUsed", new androidx.room.x0.g_2.a("timeUsed", "INTEGER", true, 0, null, 1));
        _columnsAppsWeeklyAggregation.put("startTime", new androidx.room.x0.g_2.a("startTime", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.x0.g_2.b> _foreignKeysAppsWeeklyAggregation = new HashSet<androidx.room.x0.g_2.b>(0);
        final HashSet<androidx.room.x0.g_2.d_2> _indicesAppsWeeklyAggregation = new HashSet<androidx.room.x0.g_2.d_2>(0);
        final androidx.room.x0.g_2 _infoAppsWeeklyAggregation = new androidx.room.x0.g_2("apps_weekly_aggregation", _columnsAppsWeeklyAggregation, _foreignKeysAppsWeeklyAggregation, _indicesAppsWeeklyAggregation);
        final androidx.room.x0.g_2 _existingAppsWeeklyAggregation = androidx.room.x0.g_2.a(_db, "apps_weekly_aggregation");
        if (! _infoAppsWeeklyAggregation.equals(_existingAppsWeeklyAggregation)) {
          return new q0.b(false, "apps_weekly_aggregation(com.ralbetra.qualify.database.models.AppsWeeklyAggregationModel).\n"
                  + " Expected:\n" + _infoAppsWeeklyAggregation + "\n"
                  + " Found:\n" + _existingAppsWeeklyAggregation);
        }
        final HashMap<String, androidx.room.x0.g_2.a> _columnsAppsMonthlyAggregation = new HashMap<String, androidx.room.x0.g_2.a>(4);
        _columnsAppsMonthlyAggregation.put("id", new androidx.room.x0.g_2.a("id", "INTEGER", false, 1, null, 1));
        _columnsAppsMonthlyAggregation.put("packageName", new androidx.room.x0.g_2.a("packageName", "TEXT", false, 0, null, 1));
        _columnsAppsMonthlyAggregation.put("timeUsed", new androidx.room.x0.g_2.a("timeUsed", "INTEGER", true, 0, null, 1));
        _columnsAppsMonthlyAggregation.put("startTime", new androidx.room.x0.g_2.a("startTime", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.x0.g_2.b> _foreignKeysAppsMonthlyAggregation = new HashSet<androidx.room.x0.g_2.b>(0);
        final HashSet<androidx.room.x0.g_2.d_2> _indicesAppsMonthlyAggregation = new HashSet<androidx.room.x0.g_2.d_2>(0);
        final androidx.room.x0.g_2 _infoAppsMonthlyAggregation = new androidx.room.x0.g_2("apps_monthly_aggregation", _columnsAppsMonthlyAggregation, _foreignKeysAppsMonthlyAggregation, _indicesAppsMonthlyAggregation);
        final androidx.room.x0.g_2 _existingAppsMonthlyAggregation = androidx.room.x0.g_2.a(_db, "apps_monthly_aggregation");
        if (! _infoAppsMonthlyAggregation.equals(_existingAppsMonthlyAggregation)) {
          return new q0.b(false, "apps_monthly_aggregation(com.ralbetra.qualify.database.models.AppsMonthlyAggregationModel).\n"
                  + " Expected:\n" + _infoAppsMonthlyAggregation + "\n"
                  + " Found:\n" + _existingAppsMonthlyAggregation);
        }
        // Reached only when all three tables matched.
        return new q0.b(true, null);
      }
    }, "bece20509f71b9aa464c5ea7e82ecad4", "2a32fec7bde36b2a030e8e25f7fcc3ae");
    final h_2.b.a _sqliteConfigBuilder = h_2.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final h_2.b _sqliteConfig = _sqliteConfigBuilder.a();
    final h_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g0 e() {
    // Empty maps, since no virtual or view tables are declared. Only the three plain tables listed
    // are tracked for change notices.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new g0(this, _shadowTablesMap, _viewTables, "apps_weekly_details","apps_weekly_aggregation","apps_monthly_aggregation");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> m() {
    // The DAO reports an empty converter list, so no column needs conversion.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppUsageDao.class, AppUsageDaoImpl.getTypeConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends androidx.room.w0.a>> l() {
    // Empty set with no automatic migrations, so only version 1 is described here.
    final HashSet<Class<? extends androidx.room.w0.a>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.w0.a>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<androidx.room.w0.b> h(
      final Map<Class<? extends androidx.room.w0.a>, androidx.room.w0.a> autoMigrationSpecsMap) {
    return Arrays.asList(new androidx.room.w0.b[0]);
  }

  @Override
  public AppUsageDao getAppUsageDao() {
    // Fast path without the lock once the DAO exists.
    if (appUsageDao != null) {
      return appUsageDao;
    } else {
      // Locks on this database so only one DAO is created per instance.
      synchronized(this) {
        if(appUsageDao == null) {
          appUsageDao = new AppUsageDaoImpl(this);
        }
        return appUsageDao;
      }
    }
  }
}
