/*
 * Describes the services table for the shared provider: its name, column constants, CREATE
 * statement and base URI. Its upgrade hook only logs, and only for the lowest versions.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

public final class ServicesTable extends SQLiteTableProvider {
    protected static final String TABLE_NAME = "services";
    private static final String TAG = "ServicesTable";
    private static final String TRIGGER = "prevent_duplicate_keys";

    public static final String AUTHORITY = "taxi.motor.provider";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    public static String getTableName(){return TABLE_NAME;}

    public interface Columns{
        String ROWID = SQLiteContentProvider.GLOB_TABLES_ROWID;
        String ID = "srv_id";
        String PROTOCOL = "web";
        String IP = "srv_ip";
        String FORMAT = "srv_f";
        String DETAIL = "srv_info";
    }

    /**
     * The constructor is package-private; the provider creates the one registered instance in its
     * SCHEMA block and passes true as the second argument.
     */
    ServicesTable(){super(TABLE_NAME, true);}

    @Override
    public void onCreate(SQLiteDatabase db) {
        // srv_id is declared INTEGER PRIMARY KEY, which SQLite treats as an alias for the rowid.
        // IF NOT EXISTS makes a repeated call a no-op.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS ["+TABLE_NAME+"] " +
                "(" +
                    "["+Columns.ID+"] INTEGER NOT NULL PRIMARY KEY UNIQUE," +
                    "["+Columns.PROTOCOL+"] CHAR (8) NOT NULL," +
                    "["+Columns.IP+"] TEXT NOT NULL," +
                    "["+Columns.FORMAT+"] CHAR(5) NOT NULL," +
                    "["+Columns.DETAIL+"] CHAR(6) NOT NULL" +
            ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // The provider calls this once per target version. Only the steps to versions 0, 1 and 2
        // log a message; every other version changes nothing.
        switch (newVer){
            case 2 : {
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            }
            case 1 :
            case 0 : {
                Log.i(TAG, "Database version 1 or less is not updatable.");
            }
        }
    }

    @NonNull
    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

}
