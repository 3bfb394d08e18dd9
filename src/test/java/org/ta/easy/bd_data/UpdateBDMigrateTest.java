/*
 * Checks the Room database's migration path by writing a raw SQLite file at an old user_version
 * where AppDB will look for it, then opening it through AppDB and reading what Room left.
 * writeVersion must run before AppDB is touched, so the file is already on disk at the old version
 * when Room opens it. One test checks that a fresh database opens at version 56. Another checks
 * that version 46 upgrades with its order and settings rows readable, and another that version 30,
 * with no path, fails and leaves the file alone. The last runs MIGRATION_21_22 on its own against
 * a version-21 table.
 */
package org.ta.easy.bd_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.AppDB;
import org.ta.easy.bd_data.clas.order.OrderDB;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateBDMigrateTest {
    /**
     * A cut-down OrderDB with only the columns the seeded row uses; the upgrade from 46 must add
     * the rest, such as auction, which carriesVersion46UpWithItsRows checks.
     */
    private static final String ORDERS = "CREATE TABLE OrderDB (id INTEGER NOT NULL, adress_j TEXT, canceledReason TEXT, PRIMARY KEY(id))";

    /**
     * Opens the same file Room uses, found through getDatabasePath and AppDB.DATABASE_NAME, so a
     * test can seed it before Room opens it and inspect it afterwards.
     */
    private static SQLiteDatabase openFile() {
        return SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath(AppDB.DATABASE_NAME), null);
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        final List<String> columns = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) columns.add(cursor.getString(1) + (cursor.getInt(3) == 1 ? " NOT NULL" : ""));
        }
        return columns;
    }

    /** A database file left at this version, with an order and the settings row. */
    private static void writeVersion(int version) {
        try (SQLiteDatabase db = openFile()) {
            db.execSQL(ORDERS);
            db.execSQL("CREATE TABLE SettingALL (id INTEGER NOT NULL, showCars INTEGER, PRIMARY KEY(id))");
            // adress_j holds a JSON array whose second entry has no lat or lon, which the test
            // expects getLocation(1) to turn into null.
            db.execSQL("INSERT INTO OrderDB (id, adress_j) VALUES (5, '[{\"address\":\"Home\",\"lat\":1.5,\"lon\":2.5},{\"address\":\"Work\"}]')");
            db.execSQL("INSERT INTO SettingALL (id, showCars) VALUES (1, 1)");
            db.setVersion(version);
        }
    }

    @Test
    public void opensAtCurrentVersion() {
        final AppDatabase database = AppDB.getInstance().getDatabase();
        assertTrue(database.activeJobDAO().getAll().isEmpty());
        // With no file written beforehand, Room creates the schema directly at its current
        // version, 56.
        assertEquals(56, database.getOpenHelper().getReadableDatabase().getVersion());
    }

    @Test
    public void carriesVersion46UpWithItsRows() {
        writeVersion(46);
        final AppDatabase database = AppDB.getInstance().getDatabase();
        final List<OrderDB> orders = database.activeJobDAO().getAll();
        assertEquals(1, orders.size());
        assertEquals(2, orders.get(0).getAdress_j().size());
        // Entry 0 carries lon 2.5 from the seeded JSON; entry 1 had no coordinates.
        assertEquals(2.5, orders.get(0).getLocation(0).longitude, 0);
        assertNull(orders.get(0).getLocation(1));
        // The settings row's showCars value 1 must survive the upgrade and read back as true.
        assertTrue(database.getSettingALL().getAll().get(0).getResponse().getService().getShowCars());

        // Reopened raw after Room's upgrade so the stored version and schema are checked directly,
        // not through the entities.
        try (SQLiteDatabase db = openFile()) {
            assertEquals(56, db.getVersion());
            assertTrue(columns(db, "OrderDB").contains("auction"));
            // The list must match column by column in order, so only timeGetMessageInSocket may
            // carry NOT NULL.
            assertEquals(List.of("id", "orderId", "cost", "distance", "time", "expiresVia", "driver",
                    "timeGetMessageInSocket NOT NULL", "timeProgressbar"), columns(db, "socketMessageAuctionData"));
            assertEquals(3, columns(db, "settingsservervoip").size());
        }
    }

    @Test
    public void refusesAVersionWithNoPathAndKeepsItsRows() {
        writeVersion(30);
        // Room throws IllegalStateException when no migration chain leads from 30 to 56; the rows
        // still being there afterwards shows that no destructive fallback is set.
        assertThrows(IllegalStateException.class, () -> AppDB.getInstance().getDatabase().activeJobDAO().getAll());
        try (SQLiteDatabase db = openFile()) {
            // The failed open must leave both user_version and the order row untouched.
            assertEquals(30, db.getVersion());
            try (Cursor cursor = db.rawQuery("SELECT id FROM OrderDB", null)) {
                assertEquals(1, cursor.getCount());
            }
        }
    }

    @Test
    public void version21GainsCanceledReason() {
        // A bare helper at version 21 with a minimal OrderDB lets MIGRATION_21_22 run without Room
        // or any later migration.
        final SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                        .callback(new SupportSQLiteOpenHelper.Callback(21) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                db.execSQL("CREATE TABLE OrderDB (id INTEGER NOT NULL, adress_j TEXT, PRIMARY KEY(id))");
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        }).build());
        final SupportSQLiteDatabase db = helper.getWritableDatabase();
        UpdateBDMigrate.MIGRATION_21_22.migrate(db);
        // The query succeeds with one column only if the migration added canceledReason.
        try (Cursor cursor = db.query("SELECT canceledReason FROM OrderDB")) {
            assertEquals(1, cursor.getColumnCount());
        }
    }
}
