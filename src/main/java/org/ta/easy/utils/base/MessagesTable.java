/*
 * Describes the messages table, a key plus one text column, with the name, URI and schema steps
 * the content provider needs. It uses CompanyTable's authority, so both tables are reached through
 * the same provider.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Schema for the "messages" table.
 */
public final class MessagesTable extends SQLiteTableProvider {
    protected static final String TABLE_NAME = "messages";
    private static final String TAG = "MessagesTable";

    /**
     * Must equal SQLiteContentProvider.AUTHORITY for CONTENT_URI to reach that provider.
     */
    public static final String AUTHORITY = "taxi.motor.provider";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    public static String getTableName(){return TABLE_NAME;}

    public interface Columns{
        String ID = SQLiteContentProvider.GLOB_TABLES_ID;
        String TEXT = "text";
    }

    /**
     * Package-private like CompanyTable's constructor; true marks it as a table.
     */
    MessagesTable(){super(TABLE_NAME, true);}

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes this rerunnable. Because the key column aliases the rowid, an insert
        // that omits it is assigned the next one.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS ["+TABLE_NAME+"] " +
                "(" +
                    "["+Columns.ID+"] INTEGER PRIMARY KEY," +
                    "["+Columns.TEXT+"] TEXT" +
            ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // A database from before this table gets it at its first step.
        onCreate(db);
    }

    @NonNull
    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }
}
