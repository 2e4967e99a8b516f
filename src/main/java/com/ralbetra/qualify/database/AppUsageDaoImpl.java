/*
 * Implements the usage DAO on top of a RoomDatabase. The constructor prepares one insertion
 * adapter and one reusable delete statement per table, and the insert and delete methods run these
 * inside a transaction. Each query method builds its SQL at call time with one placeholder per
 * package name, then binds the time bounds before the names. It maps each cursor row into a new
 * entity, then closes the cursor and releases the pooled query. Rows written to
 * apps_weekly_details feed the four windowed queries, while the two aggregation tables are read
 * only as per-package sums.
 */
package com.ralbetra.qualify.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.ralbetra.qualify.database.entity.AppUsageEntry;
import com.ralbetra.qualify.database.entity.InstalledApp;
import com.ralbetra.qualify.database.entity.UsageSummary;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class AppUsageDaoImpl implements AppUsageDao {
  /**
   * Every adapter and shared statement below is built on this database, and all transactions and
   * queries run against it.
   */
  private final RoomDatabase database;

  /**
   * Each inserter pairs one INSERT OR ABORT statement with a bind method that maps entity getters
   * onto the ? positions in column order.
   */
  private final EntityInsertionAdapter<UsageSummary> weeklyDetailsInserter;

  private final EntityInsertionAdapter<AppUsageEntry> weeklyAggregationInserter;

  private final EntityInsertionAdapter<InstalledApp> monthlyAggregationInserter;

  /**
   * Compiled once and reused across calls, so each delete method must acquire it and then release
   * it, even when the delete fails.
   */
  private final SharedSQLiteStatement weeklyDetailsDeleter;

  private final SharedSQLiteStatement weeklyAggregationDeleter;

  private final SharedSQLiteStatement monthlyAggregationDeleter;

  public AppUsageDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    // A null id is bound as NULL so the AUTOINCREMENT key assigns a fresh id. A non-null id that
    // already exists makes INSERT OR ABORT fail with a constraint error.
    this.weeklyDetailsInserter = new EntityInsertionAdapter<UsageSummary>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `apps_weekly_details` (`id`,`packageName`,`timeUsed`,`startTime`,`startTimeMid`,`startDate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final UsageSummary entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        // timeUsed is NOT NULL in the schema, and the count is bound directly with no null branch.
        statement.bindLong(3, entity.getCount());
        if (entity.getStart() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getStart());
        }
        // startTimeMid is the column the by-day queries group on; rows where it is null fall into
        // one shared null group per package.
        if (entity.getStartTimeMid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getStartTimeMid());
        }
        if (entity.getStartDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getStartDate());
        }
      }
    };
    // Uses the same binding order as above, with the timestamp stored in startTime; this table has
    // no startTimeMid or startDate columns.
    this.weeklyAggregationInserter = new EntityInsertionAdapter<AppUsageEntry>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `apps_weekly_aggregation` (`id`,`packageName`,`timeUsed`,`startTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AppUsageEntry entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        statement.bindLong(3, entity.getCount());
        if (entity.getTimestamp() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getTimestamp());
        }
      }
    };
    // Matches the weekly aggregation inserter except for the target table and the entity type.
    this.monthlyAggregationInserter = new EntityInsertionAdapter<InstalledApp>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `apps_monthly_aggregation` (`id`,`packageName`,`timeUsed`,`startTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final InstalledApp entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        statement.bindLong(3, entity.getCount());
        if (entity.getTimestamp() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getTimestamp());
        }
      }
    };
    // DELETE with no WHERE clause empties the whole table. New ids still keep counting up
    // afterwards because the key is AUTOINCREMENT.
    this.weeklyDetailsDeleter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM apps_weekly_details";
        return _query;
      }
    };
    this.weeklyAggregationDeleter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM apps_weekly_aggregation";
        return _query;
      }
    };
    this.monthlyAggregationDeleter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM apps_monthly_aggregation";
        return _query;
      }
    };
  }

  /**
   * Feeds the database's type-converter map; the empty list means no column handled here needs a
   * converter.
   */
  public static List<Class<?>> getTypeConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertWeeklyDetails(final UsageSummary usageSummary) {
    // Rejects the call if it is made from inside a suspending transaction, before any work starts.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so a
      // failed insert leaves the table unchanged.
      weeklyDetailsInserter.insert(usageSummary);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteWeeklyDetails() {
    database.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released in finally after endTransaction, so the
    // shared statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = weeklyDetailsDeleter.acquire();
    database.beginTransaction();
    try {
      // Removes every row; the returned count of deleted rows is discarded.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      weeklyDetailsDeleter.release(_stmt);
    }
  }

  @Override
  public void insertWeeklyAggregation(final AppUsageEntry appUsageEntry) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Uses the same transaction pattern as insertWeeklyDetails, so a constraint failure rolls
      // the insert back.
      weeklyAggregationInserter.insert(appUsageEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteWeeklyAggregation() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = weeklyAggregationDeleter.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      weeklyAggregationDeleter.release(_stmt);
    }
  }

  @Override
  public void insertMonthlyAggregation(final InstalledApp installedApp) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Uses the same rollback-on-failure pattern, targeting apps_monthly_aggregation.
      monthlyAggregationInserter.insert(installedApp);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteMonthlyAggregation() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = monthlyAggregationDeleter.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      monthlyAggregationDeleter.release(_stmt);
    }
  }

  /**
   * Sums timeUsed per package over every row of apps_weekly_aggregation, with no time filter.
   * Example: rows (a,10), (a,5) and (b,7) with packageNames {a,c} give one entry, a with count 15;
   * c has no rows, so it gets no entry.
   */
  @Override
  public List<AppUsageEntry> getWeeklyAggregationTotals(final String[] packageNames) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select packageName,sum(timeUsed) as timeUsed from apps_weekly_aggregation where packageName in (");
    // packageNames must not be null, because its length sets the placeholder count. An empty array
    // yields in (), which SQLite treats as matching nothing, so the result list is empty.
    final int _inputSize = packageNames.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") group by packageName");
    final String _sql = _stringBuilder.toString();
    // No fixed parameters come before the list, so the argument count is just the number of names.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : packageNames) {
      // A null name is bound as NULL, and since packageName IN (NULL) is never true, it matches no
      // row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    // false passes the cursor through without copying it, and null means there is no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Presized to the number of result rows; each row becomes one entity.
      final List<AppUsageEntry> _result = new ArrayList<AppUsageEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppUsageEntry _item_1;
        _item_1 = new AppUsageEntry();
        final String _tmpPackageName;
        // Columns are read by position in the select list: 0 is packageName and 1 is the summed
        // timeUsed.
        if (_cursor.isNull(0)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(0);
        }
        _item_1.setName(_tmpPackageName);
        final int _tmpTimeUsed;
        // The sum is read as an int; this query sets no fields other than name and count.
        _tmpTimeUsed = _cursor.getInt(1);
        _item_1.setCount(_tmpTimeUsed);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run even when mapping throws, which
      // returns the statement for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sums timeUsed per package over apps_weekly_details rows whose startTime lies strictly between
   * the two bounds. Example: with bounds 100 and 200, rows at startTime 100, 150 and 200 leave
   * only the 150 row counted.
   */
  @Override
  public List<UsageSummary> getWeeklyTotals(final long startTime, final long endTime,
      final String[] packageNames) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select packageName,sum(timeUsed) as timeUsed from apps_weekly_details where startTime > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and startTime < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and packageName in (");
    final int _inputSize = packageNames.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") group by packageName");
    final String _sql = _stringBuilder.toString();
    // The argument count is two time parameters plus one per name. For three names the statement
    // has five arguments: startTime at 1, endTime at 2, and the names at 3 to 5.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The bind order must follow the placeholder order in the SQL: both bounds first, then the IN
    // list.
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 3;
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<UsageSummary> _result = new ArrayList<UsageSummary>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UsageSummary _item_1;
        _item_1 = new UsageSummary();
        final String _tmpPackageName;
        if (_cursor.isNull(0)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(0);
        }
        _item_1.setName(_tmpPackageName);
        final int _tmpTimeUsed;
        _tmpTimeUsed = _cursor.getInt(1);
        _item_1.setCount(_tmpTimeUsed);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Applies the same window and package filter as getWeeklyTotals but counts rows instead of
   * summing them. The count is aliased timeUsed so it lands in the entity's count field. Example:
   * three rows for one package in the window give count 3, whatever their timeUsed values.
   */
  @Override
  public List<UsageSummary> getWeeklyCounts(final long startTime, final long endTime,
      final String[] packageNames) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select packageName,count(*) as timeUsed from apps_weekly_details where startTime > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and startTime < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and packageName in (");
    final int _inputSize = packageNames.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") group by packageName");
    final String _sql = _stringBuilder.toString();
    // Same layout as getWeeklyTotals: two bounds, then one slot per name.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 3;
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<UsageSummary> _result = new ArrayList<UsageSummary>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UsageSummary _item_1;
        _item_1 = new UsageSummary();
        final String _tmpPackageName;
        if (_cursor.isNull(0)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(0);
        }
        _item_1.setName(_tmpPackageName);
        final int _tmpTimeUsed;
        _tmpTimeUsed = _cursor.getInt(1);
        _item_1.setCount(_tmpTimeUsed);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows per package for each distinct startTimeMid in the window, so one package can yield
   * several entries. Example: package a with two rows at one startTimeMid and one row at another
   * gives two entries, with counts 2 and 1.
   */
  @Override
  public List<UsageSummary> getWeeklyCountsByDay(final long startTime, final long endTime,
      final String[] packageNames) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select packageName,count(*) as timeUsed,startDate from apps_weekly_details where startTime > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and startTime < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and packageName in (");
    final int _inputSize = packageNames.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Groups on startTimeMid, but the returned label is startDate, which is not aggregated. SQLite
    // fills it from one row of each group, so the label is meaningful only when rows sharing a
    // startTimeMid carry the same startDate.
    _stringBuilder.append(") group by startTimeMid,packageName");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 3;
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<UsageSummary> _result = new ArrayList<UsageSummary>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UsageSummary _item_1;
        _item_1 = new UsageSummary();
        final String _tmpPackageName;
        if (_cursor.isNull(0)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(0);
        }
        _item_1.setName(_tmpPackageName);
        final int _tmpTimeUsed;
        _tmpTimeUsed = _cursor.getInt(1);
        _item_1.setCount(_tmpTimeUsed);
        final String _tmpStartDate;
        // Column 2 is startDate; a null stored date stays null on the entity.
        if (_cursor.isNull(2)) {
          _tmpStartDate = null;
        } else {
          _tmpStartDate = _cursor.getString(2);
        }
        _item_1.setStartDate(_tmpStartDate);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Works like getWeeklyCountsByDay but sums timeUsed within each startTimeMid and package group.
   * Example: rows (a, mid X, 30) and (a, mid X, 20) in the window give one entry for a, with count
   * 50 and that group's startDate.
   */
  @Override
  public List<UsageSummary> getWeeklyTotalsByDay(final long startTime, final long endTime,
      final String[] packageNames) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select packageName,sum(timeUsed) as timeUsed,startDate from apps_weekly_details where startTime > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and startTime < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and packageName in (");
    final int _inputSize = packageNames.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The grouping and startDate labelling here follow the same rule as in getWeeklyCountsByDay.
    _stringBuilder.append(") group by startTimeMid,packageName");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 3;
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<UsageSummary> _result = new ArrayList<UsageSummary>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UsageSummary _item_1;
        _item_1 = new UsageSummary();
        final String _tmpPackageName;
        if (_cursor.isNull(0)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(0);
        }
        _item_1.setName(_tmpPackageName);
        final int _tmpTimeUsed;
        _tmpTimeUsed = _cursor.getInt(1);
        _item_1.setCount(_tmpTimeUsed);
        final String _tmpStartDate;
        if (_cursor.isNull(2)) {
          _tmpStartDate = null;
        } else {
          _tmpStartDate = _cursor.getString(2);
        }
        _item_1.setStartDate(_tmpStartDate);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sums timeUsed per package over all of apps_monthly_aggregation, mirroring
   * getWeeklyAggregationTotals but mapping rows into InstalledApp.
   */
  @Override
  public List<InstalledApp> getMonthlyAggregationTotals(final String[] packageNames) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select packageName,sum(timeUsed) as timeUsed from apps_monthly_aggregation where packageName in (");
    final int _inputSize = packageNames.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") group by packageName");
    final String _sql = _stringBuilder.toString();
    // Only the package names are bound; for two names the statement takes exactly two arguments.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<InstalledApp> _result = new ArrayList<InstalledApp>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final InstalledApp _item_1;
        _item_1 = new InstalledApp();
        final String _tmpPackageName;
        if (_cursor.isNull(0)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(0);
        }
        _item_1.setName(_tmpPackageName);
        final int _tmpTimeUsed;
        // Only name and count are filled in; no other field of InstalledApp comes from this query.
        _tmpTimeUsed = _cursor.getInt(1);
        _item_1.setCount(_tmpTimeUsed);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
