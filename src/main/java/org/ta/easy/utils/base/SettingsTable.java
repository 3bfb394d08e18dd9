/*
 * Defines the settings table, which stores a text value under a unique short type string, together
 * with the upgrade steps that rebuild the table at certain versions.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

public class SettingsTable extends SQLiteTableProvider {
    protected static final String TABLE_NAME = "settings";
    private static final String TAG = "SettingsTable";
    private static final String TRIGGER = "prevent_duplicate_keys";

    public static final String AUTHORITY = "taxi.motor.provider";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    public static String getTableName(){return TABLE_NAME;}
    /**
     * Selects only the title column, which holds the stored text value.
     */
    public static String[] getProjection(){return new String[] {Columns.JSON};}

    public interface Columns{
        String ROWID = SQLiteContentProvider.GLOB_TABLES_ROWID;
        /**
         * This column is not in the current layout; only the version 7 and version 9 upgrade
         * statements still create it.
         */
        @Deprecated String ID = "srv_id";
        String TYPE = "val";
        String JSON = "title";
    }

    SettingsTable(){super(TABLE_NAME, true);}

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on val allows at most one row per type string.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS ["+TABLE_NAME+"] " +
                "(" +
                    "["+Columns.TYPE+"]" + " CHAR (10) NOT NULL UNIQUE," +
                    "["+Columns.JSON+"]" + " TEXT" +
            ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // The cases rely on fall-through. Version 9 drops the table and creates a srv_id layout,
        // then continues into case 11, which drops it again and creates the current layout.
        // Versions 1 and 0 log and then continue into case 7. An upgrade from 8 to 23 therefore
        // rebuilds the table at steps 9 and 11 and discards its rows.
        switch (newVer){
            case 9 : {
                // A plain DROP TABLE needs the table to exist; otherwise execSQL throws and the
                // whole upgrade transaction rolls back.
                db.execSQL("DROP TABLE "+TABLE_NAME+";");
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS ["+TABLE_NAME+"] " +
                                "(" +
                                    "["+Columns.ID+"]"+  "  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
                                    "["+Columns.TYPE+"]" + " CHAR (10) NOT NULL ," +
                                    "["+Columns.JSON+"]" + " TEXT" +
                                ");"
                );
            }
            case 11 : {
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME+";");
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS ["+TABLE_NAME+"] " +
                    "(" +
                        "["+Columns.TYPE+"]" + " CHAR (10) NOT NULL UNIQUE," +
                        "["+Columns.JSON+"]" + " TEXT" +
                    ");"
                );
                break;
            }
            case 1 : case 0 :{
                Log.i(TAG, "Database version 1 or less is not updatable.");
            }
            case 7 : {
                // IF NOT EXISTS leaves an existing settings table untouched, so this creates the
                // srv_id layout only when no table is present.
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS ["+TABLE_NAME+"] " +
                        "(" +
                        "["+Columns.ID+"]"+  "  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
                        "["+Columns.JSON+"]" + " TEXT" +
                        ");"
                );
                break;
            }
        }
    }

    @NonNull
    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }
}
