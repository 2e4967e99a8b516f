package com.ralbetra.qualify.database;

import android.database.Cursor;

import androidx.room.b0;
import androidx.room.o0;
import androidx.room.r0;
import androidx.room.u0;
import androidx.room.x0.f_2;

import com.ralbetra.qualify.database.entity.AppUsageEntry;
import com.ralbetra.qualify.database.entity.InstalledApp;
import com.ralbetra.qualify.database.entity.UsageSummary;

import d.o.a.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class AppUsageDaoImpl implements AppUsageDao {
  private final o0 database;

  /**
   * Each inserter holds the fixed SQL and the binding for one entity type.
   */
  private final b0<UsageSummary> weeklyDetailsInserter;

  private final b0<AppUsageEntry> weeklyAggregationInserter;

  private final b0<InstalledApp> monthlyAggregationInserter;

  private final u0 weeklyDetailsDeleter;

  private final u0 weeklyAggregationDeleter;

  private final u0 monthlyAggregationDeleter;

  public AppUsageDaoImpl(final o0 __db) {
    this.database = __db;
    this.weeklyDetailsInserter = new b0<UsageSummary>(__db) {
      @Override
      public String d() {
        // OR ABORT makes an insert with an id that already exists fail instead of replacing the
        // row.
        return "INSERT OR ABORT INTO `apps_weekly_details` (`id`,`packageName`,`timeUsed`,`startTime`,`startTimeMid`,`startDate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void g(final k_2 statement, final UsageSummary entity) {
        // A null id is bound as NULL, so the AUTOINCREMENT key picks the id. A set id is stored as
        // given.
        if (entity.getId() == null) {
          statement.K(1);
        } else {
          statement.x(1, entity.getId());
        }
        if (entity.getPackageName() == null) {
          statement.K(2);
        } else {
          statement.u(2, entity.getPackageName());
        }
        // timeUsed is a primitive and is always bound, matching the NOT NULL column.
        statement.x(3, entity.getTimeUsed());
        if (entity.getStartTime() == null) {
          statement.K(4);
        } else {
          statement.x(4, entity.getStartTime());
        }
        if (entity.getStartTimeMid() == null) {
          statement.K(5);
        } else {
          statement.x(5, entity.getStartTimeMid());
        }
        if (entity.getStartDate() == null) {
          statement.K(6);
        } else {
          statement.u(6, entity.getStartDate());
        }
      }
    };
    this.weeklyAggregationInserter = new b0<AppUsageEntry>(__db) {
      @Override
      public String d() {
        // The column order here must match the parameter indexes 1 to 4 bound below.
        return "INSERT OR ABORT INTO `apps_weekly_aggregation` (`id`,`packageName`,`timeUsed`,`startTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void g(final k_2 statement, final AppUsageEntry entity) {
        if (entity.getId() == null) {
          statement.K(1);
        } else {
          statement.x(1, entity.getId());
        }
        if (entity.getPackageName() == null) {
          statement.K(2);
        } else {
          statement.u(2, entity.getPackageName());
        }
        statement.x(3, entity.getTimeUsed());
        if (entity.getStartTime() == null) {
          statement.K(4);
        } else {
          statement.x(4, entity.getStartTime());
        }
      }
    };
    this.monthlyAggregationInserter = new b0<InstalledApp>(__db) {
      @Override
      public String d() {
        // Same layout as the weekly aggregation insert, but for the monthly table.
        return "INSERT OR ABORT INTO `apps_monthly_aggregation` (`id`,`packageName`,`timeUsed`,`startTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void g(final k_2 statement, final InstalledApp entity) {
        if (entity.getId() == null) {
          statement.K(1);
        } else {
          statement.x(1, entity.getId());
        }
        if (entity.getPackageName() == null) {
          statement.K(2);
        } else {
          statement.u(2, entity.getPackageName());
        }
        statement.x(3, entity.getTimeUsed());
        if (entity.getStartTime() == null) {
          statement.K(4);
        } else {
          statement.x(4, entity.getStartTime());
        }
      }
    };
    this.weeklyDetailsDeleter = new u0(__db) {
      @Override
      public String d() {
        // No WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM apps_weekly_details";
        return _query;
      }
    };
    this.weeklyAggregationDeleter = new u0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM apps_weekly_aggregation";
        return _query;
      }
    };
    this.monthlyAggregationDeleter = new u0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM apps_monthly_aggregation";
        return _query;
      }
    };
  }

  public static List<Class<?>> getTypeConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertWeeklyDetails(final UsageSummary usageSummary) {
    database.b();
    database.c();
    try {
      // If the insert throws, the success mark below is skipped and the transaction is not
      // committed.
      weeklyDetailsInserter.h(usageSummary);
      database.A();
    } finally {
      // Always ends the transaction, even when the insert fails.
      database.g();
    }
  }

  @Override
  public void deleteWeeklyDetails() {
    database.b();
    // The statement is taken before the transaction and handed back in the finally block, so it is
    // returned even on failure.
    final k_2 _stmt = weeklyDetailsDeleter.a();
    database.c();
    try {
      _stmt.B();
      database.A();
    } finally {
      database.g();
      // Returned only after the transaction has ended.
      weeklyDetailsDeleter.f(_stmt);
    }
  }

  @Override
  public void insertWeeklyAggregation(final AppUsageEntry appUsageEntry) {
    database.b();
    database.c();
    try {
      weeklyAggregationInserter.h(appUsageEntry);
      database.A();
    } finally {
      database.g();
    }
  }

  @Override
  public void deleteWeeklyAggregation() {
    database.b();
    final k_2 _stmt = weeklyAggregationDeleter.a();
    database.c();
    try {
      _stmt.B();
      database.A();
    } finally {
      database.g();
      weeklyAggregationDeleter.f(_stmt);
    }
  }

  @Override
  public void insertMonthlyAggregation(final InstalledApp installedApp) {
    database.b();
    database.c();
    try {
      monthlyAggregationInserter.h(installedApp);
      database.A();
    } finally {
      database.g();
    }
  }

  @Override
  public void deleteMonthlyAggregation() {
    database.b();
    final k_2 _stmt = monthlyAggregationDeleter.a();
    database.c();
    try {
      _stmt.B();
      database.A();
    } finally {
      database.g();
      monthlyAggregationDeleter.f(_stmt);
    }
  }

  @Override
  public List<AppUsageEntry> getWeeklyAggregationTotals(final String[] packageNames) {
    final StringBuilder _stringBuilder = f_2.b();
    // The IN list is grown to one placeholder per array element, so the SQL text varies with the
    // array length.
    _stringBuilder.append("select packageName,sum(timeUsed) as timeUsed from apps_weekly_aggregation where packageName in (");
    // A null array throws here, before any SQL runs.
    final int _inputSize = packageNames.length;
    f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") group by packageName");
    final String _sql = _stringBuilder.toString();
    // No fixed parameters come before the package names, so the count is just the array length.
    // With 3 names, 3 parameters are bound, at indexes 1 to 3.
    final int _argCount = 0 + _inputSize;
    final r0 _statement = r0.k(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : packageNames) {
      // A null element is bound as NULL. Under SQL IN rules it never matches a row.
      if (_item == null) {
        _statement.K(_argIndex);
      } else {
        _statement.u(_argIndex, _item);
      }
      _argIndex++;
    }
    database.b();
    final Cursor _cursor = androidx.room.x0.c_2.b(database, _statement, false, null);
    try {
      // Rows are returned only for packages that have at least one stored row. A name with no rows
      // is absent, not reported as zero.
      final List<AppUsageEntry> _result = new ArrayList<AppUsageEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppUsageEntry _item_1;
        _item_1 = new AppUsageEntry();
        final String _tmpPackageName;
        if (_cursor.isNull(0)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(0);
        }
        _item_1.setPackageName(_tmpPackageName);
        final int _tmpTimeUsed;
        // The sum is read as an int, narrowing whatever SQLite's integer sum returns.
        _tmpTimeUsed = _cursor.getInt(1);
        _item_1.setTimeUsed(_tmpTimeUsed);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Closes the cursor and releases the statement whether reading succeeds or throws.
      _cursor.close();
      _statement.J();
    }
  }

  @Override
  public List<UsageSummary> getWeeklyTotals(final long startTime, final long endTime,
      final String[] packageNames) {
    final StringBuilder _stringBuilder = f_2.b();
    // Both bounds use strict comparison, and rows with a NULL startTime never pass them.
    _stringBuilder.append("select packageName,sum(timeUsed) as timeUsed from apps_weekly_details where startTime > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and startTime < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and packageName in (");
    final int _inputSize = packageNames.length;
    f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") group by packageName");
    final String _sql = _stringBuilder.toString();
    // Two time bounds come first, then the names. With 3 names that makes 5 parameters: start at
    // 1, end at 2, and names at 3 to 5.
    final int _argCount = 2 + _inputSize;
    final r0 _statement = r0.k(_sql, _argCount);
    int _argIndex = 1;
    _statement.x(_argIndex, startTime);
    _argIndex = 2;
    _statement.x(_argIndex, endTime);
    _argIndex = 3;
    // Package names start binding at index 3, after the two bounds.
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.K(_argIndex);
      } else {
        _statement.u(_argIndex, _item);
      }
      _argIndex++;
    }
    database.b();
    final Cursor _cursor = androidx.room.x0.c_2.b(database, _statement, false, null);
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
        _item_1.setPackageName(_tmpPackageName);
        final int _tmpTimeUsed;
        _tmpTimeUsed = _cursor.getInt(1);
        _item_1.setTimeUsed(_tmpTimeUsed);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.J();
    }
  }

  @Override
  public List<UsageSummary> getWeeklyCounts(final long startTime, final long endTime,
      final String[] packageNames) {
    final StringBuilder _stringBuilder = f_2.b();
    // count(*) is aliased to timeUsed so it fills the same field of UsageSummary. Callers receive
    // a row count in that field.
    _stringBuilder.append("select packageName,count(*) as timeUsed from apps_weekly_details where startTime > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and startTime < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and packageName in (");
    final int _inputSize = packageNames.length;
    f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") group by packageName");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 2 + _inputSize;
    final r0 _statement = r0.k(_sql, _argCount);
    int _argIndex = 1;
    _statement.x(_argIndex, startTime);
    _argIndex = 2;
    _statement.x(_argIndex, endTime);
    _argIndex = 3;
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.K(_argIndex);
      } else {
        _statement.u(_argIndex, _item);
      }
      _argIndex++;
    }
    database.b();
    final Cursor _cursor = androidx.room.x0.c_2.b(database, _statement, false, null);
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
        _item_1.setPackageName(_tmpPackageName);
        final int _tmpTimeUsed;
        _tmpTimeUsed = _cursor.getInt(1);
        _item_1.setTimeUsed(_tmpTimeUsed);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.J();
    }
  }

  @Override
  public List<UsageSummary> getWeeklyCountsByDay(final long startTime, final long endTime,
      final String[] packageNames) {
    final StringBuilder _stringBuilder = f_2.b();
    _stringBuilder.append("select packageName,count(*) as timeUsed,startDate from apps_weekly_details where startTime > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and startTime < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and packageName in (");
    final int _inputSize = packageNames.length;
    f_2.a(_stringBuilder, _inputSize);
    // Groups on startTimeMid as well as the package. startDate is not grouped, so SQLite takes its
    // value from one row of each group.
    _stringBuilder.append(") group by startTimeMid,packageName");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 2 + _inputSize;
    final r0 _statement = r0.k(_sql, _argCount);
    int _argIndex = 1;
    _statement.x(_argIndex, startTime);
    _argIndex = 2;
    _statement.x(_argIndex, endTime);
    _argIndex = 3;
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.K(_argIndex);
      } else {
        _statement.u(_argIndex, _item);
      }
      _argIndex++;
    }
    database.b();
    final Cursor _cursor = androidx.room.x0.c_2.b(database, _statement, false, null);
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
        _item_1.setPackageName(_tmpPackageName);
        final int _tmpTimeUsed;
        // For this query the value is a count of rows in the group, not a duration.
        _tmpTimeUsed = _cursor.getInt(1);
        _item_1.setTimeUsed(_tmpTimeUsed);
        final String _tmpStartDate;
        // startDate is read from column 2, the third selected column. It may be null when the
        // source rows hold no date.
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
      _statement.J();
    }
  }

  @Override
  public List<UsageSummary> getWeeklyTotalsByDay(final long startTime, final long endTime,
      final String[] packageNames) {
    final StringBuilder _stringBuilder = f_2.b();
    _stringBuilder.append("select packageName,sum(timeUsed) as timeUsed,startDate from apps_weekly_details where startTime > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and startTime < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and packageName in (");
    final int _inputSize = packageNames.length;
    f_2.a(_stringBuilder, _inputSize);
    // Same grouping as getWeeklyCountsByDay, but with timeUsed summed rather than counted.
    _stringBuilder.append(") group by startTimeMid,packageName");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 2 + _inputSize;
    final r0 _statement = r0.k(_sql, _argCount);
    int _argIndex = 1;
    _statement.x(_argIndex, startTime);
    _argIndex = 2;
    _statement.x(_argIndex, endTime);
    _argIndex = 3;
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.K(_argIndex);
      } else {
        _statement.u(_argIndex, _item);
      }
      _argIndex++;
    }
    database.b();
    final Cursor _cursor = androidx.room.x0.c_2.b(database, _statement, false, null);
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
        _item_1.setPackageName(_tmpPackageName);
        final int _tmpTimeUsed;
        _tmpTimeUsed = _cursor.getInt(1);
        _item_1.setTimeUsed(_tmpTimeUsed);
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
      _statement.J();
    }
  }

  @Override
  public List<InstalledApp> getMonthlyAggregationTotals(final String[] packageNames) {
    final StringBuilder _stringBuilder = f_2.b();
    // Same shape as the weekly aggregation total, run against the monthly table.
    _stringBuilder.append("select packageName,sum(timeUsed) as timeUsed from apps_monthly_aggregation where packageName in (");
    final int _inputSize = packageNames.length;
    f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") group by packageName");
    final String _sql = _stringBuilder.toString();
    // Only the package names are parameters, so binding starts at index 1.
    final int _argCount = 0 + _inputSize;
    final r0 _statement = r0.k(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.K(_argIndex);
      } else {
        _statement.u(_argIndex, _item);
      }
      _argIndex++;
    }
    database.b();
    final Cursor _cursor = androidx.room.x0.c_2.b(database, _statement, false, null);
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
        _item_1.setPackageName(_tmpPackageName);
        final int _tmpTimeUsed;
        _tmpTimeUsed = _cursor.getInt(1);
        _item_1.setTimeUsed(_tmpTimeUsed);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.J();
    }
  }
}
