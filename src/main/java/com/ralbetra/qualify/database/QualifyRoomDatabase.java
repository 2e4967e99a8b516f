/*
 * Holds the app's single Room database and exposes the usage DAO through an abstract getter that a
 * concrete subclass supplies.
 */
package com.ralbetra.qualify.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class QualifyRoomDatabase extends RoomDatabase {

    private static volatile QualifyRoomDatabase instance;

    public abstract AppUsageDao getAppUsageDao();

    // Lazily builds the single database instance on first use.
    public static QualifyRoomDatabase getInstance(final Context context) {

        if (instance == null) {
            synchronized (QualifyRoomDatabase.class) {
                if (instance == null) {
                    // The application context is used so the cached instance does not keep the
                    // caller's context alive.
                    RoomDatabase.Builder<QualifyRoomDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), QualifyRoomDatabase.class, "qualify.db");
                    // Main-thread queries are allowed. A schema version change with no migration
                    // drops and recreates the tables, discarding stored usage rows.
                    builder.allowMainThreadQueries();
                    builder.fallbackToDestructiveMigration();
                    instance = builder.build();
                }
            }
        }
        return instance;
    }
}
