/*
 * Application subclass that publishes itself through a static field and builds the one Room
 * database when the process starts. getInstance and getDatabase therefore return null until
 * Application.onCreate has run.
 */
package org.ta.easy;

import android.app.Application;

import androidx.room.Room;

import org.ta.easy.bd_data.AppDatabase;

import static org.ta.easy.bd_data.UpdateBDMigrate.*;

/**
 * The app's Application: it keeps itself as the instance and builds the Room database. A version
 * that no chain of migrations reaches fails to open; nothing is dropped.
 */
public class AppDB extends Application {
    public static final String DATABASE_NAME = "easy_taxi.db";
    private static AppDB instance;
    private AppDatabase database;

    public static AppDB getInstance() {return instance;}

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Room compares the stored version with the one declared on AppDatabase and runs the
        // listed migrations in order between them. Queries are also allowed on the main thread.
        database = Room.databaseBuilder(this, AppDatabase.class, DATABASE_NAME)
                .addMigrations(MIGRATION_21_22, MIGRATION_46_47, MIGRATION_47_48, MIGRATION_48_49,
                        MIGRATION_49_50, MIGRATION_50_51, MIGRATION_51_52, MIGRATION_52_53,
                        MIGRATION_53_54, MIGRATION_54_55, MIGRATION_55_56)
                .allowMainThreadQueries()
                .build();
    }

    public AppDatabase getDatabase() {return database;}
}
