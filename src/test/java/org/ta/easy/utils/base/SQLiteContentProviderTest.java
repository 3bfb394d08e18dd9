/*
 * Drives the app's SQLiteContentProvider through the Robolectric ContentResolver and inspects its
 * file taxiadmin.db directly with SQLiteDatabase. The tests cover creating the five tables at
 * version 23 on first use, upgrading a version 20 file, and insert and bulkInsert with their
 * change notifications. They also cover rolling back a failing bulkInsert, reading, updating and
 * deleting by id Uri, and getType for each table. observe records every Uri it is notified of, so
 * it must be registered before the calls whose notifications a test compares.
 */
package org.ta.easy.utils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteContentProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Opens the provider's own database file, so a test can write an old schema before the
     * provider runs or check what it left behind.
     */
    private SQLiteDatabase openFile() {
        return SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("taxiadmin.db"), null);
    }

    /**
     * Meant for single-value queries such as count(*), which always return exactly one row.
     */
    private int count(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Counts how many of the five expected tables exist, so 5 means all were created.
     */
    private static final String TABLES = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN ('services','user','messages','settings','company')";

    private List<Uri> observe(Uri uri) {
        final List<Uri> heard = new ArrayList<>();
        // notifyForDescendants is true, so a change on CONTENT_URI/2 reaches an observer of
        // CONTENT_URI, and with a null Handler onChange is called directly instead of being
        // posted.
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                heard.add(changed);
            }
        });
        return heard;
    }

    private static ContentValues company(int id, String map) {
        final ContentValues values = new ContentValues();
        values.put(CompanyTable.Columns.ID, id);
        values.put(CompanyTable.Columns.MAP, map);
        return values;
    }

    @Test
    public void firstUseCreatesTheDatabaseWithItsTables() {
        // Any query makes the provider open its database, which creates it on first use; the
        // cursor is closed at once because only that side effect matters.
        resolver.query(MessagesTable.CONTENT_URI, null, null, null, null).close();
        try (SQLiteDatabase db = openFile()) {
            // 23 is the version the provider's schema is expected to reach.
            assertEquals(23, db.getVersion());
            assertEquals(5, count(db, TABLES));
        }
    }

    @Test
    public void olderDatabaseIsUpgradedByEveryTable() {
        try (SQLiteDatabase db = openFile()) {
            // Only three of the five tables exist at version 20, with one user row, so the upgrade
            // must both create the missing tables and rebuild the old ones.
            new ServicesTable().onCreate(db);
            new UserTable().onCreate(db);
            new SettingsTable().onCreate(db);
            db.execSQL("INSERT INTO user (srv_id, phone) VALUES (1, '+100')");
            db.setVersion(20);
        }
        // The company table does not exist yet, so this query succeeds only because opening runs
        // the upgrade from 20 to 23 first.
        resolver.query(CompanyTable.CONTENT_URI, null, null, null, null).close();
        try (SQLiteDatabase db = openFile()) {
            assertEquals(23, db.getVersion());
            assertEquals(5, count(db, TABLES));
            // Steps 20 and 21 rebuild the user table without its rows.
            assertEquals(0, count(db, "SELECT count(*) FROM user"));
        }
    }

    @Test
    public void insertsRowsAndQueriesThem() {
        final List<Uri> heard = observe(CompanyTable.CONTENT_URI);
        final ContentValues message = new ContentValues();
        message.put(MessagesTable.Columns.TEXT, "hello");
        // insert returns the table Uri itself, not one with the new row id appended.
        assertEquals(MessagesTable.CONTENT_URI, resolver.insert(MessagesTable.CONTENT_URI, message));
        assertEquals(2, resolver.bulkInsert(CompanyTable.CONTENT_URI,
                new ContentValues[]{company(1, "GOOGLE"), company(2, "YANDEX")}));
        // The two-row bulkInsert yields a single notification on the company Uri, and the message
        // insert is not heard because observe watches only the company Uri and its descendants.
        assertEquals(List.of(CompanyTable.CONTENT_URI), heard);

        // Projection, selection with its argument and sort order all pass through: id > 0 sorted
        // descending gives YANDEX (id 2) before GOOGLE (id 1), in one column.
        try (Cursor cursor = resolver.query(CompanyTable.CONTENT_URI, new String[]{CompanyTable.Columns.MAP},
                CompanyTable.Columns.ID + ">?", new String[]{"0"}, CompanyTable.Columns.ID + " DESC")) {
            assertEquals(1, cursor.getColumnCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("YANDEX", cursor.getString(0));
            assertTrue(cursor.moveToNext());
            assertEquals("GOOGLE", cursor.getString(0));
        }
        try (Cursor cursor = resolver.query(MessagesTable.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void bulkInsertKeepsNoRowWhenOneFails() {
        final List<Uri> heard = observe(CompanyTable.CONTENT_URI);
        // Both rows use id 1, so the second clashes on id; the count of 0, the absence of a
        // notification and the empty table show that the whole batch is rolled back.
        assertEquals(0, resolver.bulkInsert(CompanyTable.CONTENT_URI,
                new ContentValues[]{company(1, "GOOGLE"), company(1, "YANDEX")}));
        assertTrue(heard.isEmpty());
        try (Cursor cursor = resolver.query(CompanyTable.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void readsUpdatesAndDeletesOneRowById() {
        resolver.bulkInsert(CompanyTable.CONTENT_URI, new ContentValues[]{company(1, "GOOGLE"), company(2, "GOOGLE")});
        // An id appended to the table Uri addresses that single row.
        final Uri second = ContentUris.withAppendedId(CompanyTable.CONTENT_URI, 2);
        final List<Uri> heard = observe(CompanyTable.CONTENT_URI);

        assertEquals(1, resolver.update(second, company(2, "YANDEX"), null, null));
        try (Cursor cursor = resolver.query(second, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("YANDEX", cursor.getString(cursor.getColumnIndexOrThrow(CompanyTable.Columns.MAP)));
        }
        assertEquals(1, resolver.delete(second, null, null));
        // Row 2 is already gone, so the second delete matches nothing and returns 0.
        assertEquals(0, resolver.delete(second, null, null));
        // Three changes through the id Uri give two notifications, each on the id Uri itself
        // rather than the table Uri.
        assertEquals(List.of(second, second), heard);

        // On the table Uri the selection picks the rows: only row 1 is still GOOGLE, and after
        // this update only row 1 is YANDEX.
        assertEquals(1, resolver.update(CompanyTable.CONTENT_URI, company(1, "YANDEX"),
                CompanyTable.Columns.MAP + "=?", new String[]{"GOOGLE"}));
        assertEquals(1, resolver.delete(CompanyTable.CONTENT_URI, CompanyTable.Columns.MAP + "=?", new String[]{"YANDEX"}));
    }

    @Test
    public void tellsEachTablesTypeAndRefusesAnUnknownUri() {
        assertEquals(SQLiteContentProvider.SERVICES_MIME_TYPE, resolver.getType(ServicesTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.USERS_MIME_TYPE, resolver.getType(UserTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.MESSAGES_MIME_TYPE, resolver.getType(MessagesTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.SETTINGS_MIME_TYPE, resolver.getType(SettingsTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.COMPANY_MIME_TYPE, resolver.getType(CompanyTable.CONTENT_URI));
        // A path the provider does not match makes getType throw IllegalStateException instead of
        // returning null.
        assertThrows(IllegalStateException.class,
                () -> resolver.getType(Uri.parse("content://" + SQLiteContentProvider.AUTHORITY + "/orders")));
    }
}
