/*
 * Defines the user table, which holds names, email, phone, a pin code, a picture blob and a token,
 * along with its upgrade steps for the shared provider. getProjection lists the columns callers
 * read without the key or the picture. onUpgrade rebuilds the table at versions 20 and 21 and only
 * logs at versions 0 to 2.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

public class UserTable extends SQLiteTableProvider {
    protected static final String TABLE_NAME = "user";
    private static final String TAG = "UserTable";
    private static final String TRIGGER = "prevent_duplicate_keys";

    public static final String AUTHORITY = "taxi.motor.provider";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    public static String getTableName(){return TABLE_NAME;}

    /**
     * Returns a new array on each call, listing seven columns; srv_id and the ava picture column
     * are left out.
     */
    public static String[] getProjection(){
        return new String[]{
                Columns.PHONE,
                Columns.CODE,
                Columns.TOKEN,
                Columns.FNAME,
                Columns.LNAME,
                Columns.MNAME,
                Columns.EMAIL
        };
    }

    public interface Columns{
        String ROWID = SQLiteContentProvider.GLOB_TABLES_ROWID;
        String ID = "srv_id";
        String FNAME = "fname";
        String LNAME = "lname";
        String MNAME = "mname";
        String EMAIL = "email";
        String PHONE = "phone";
        String CODE = "code";
        String PICTURE = "ava";
        String TOKEN = "token";
    }

    /**
     * The constructor is package-private; only the provider's SCHEMA block creates the registered
     * instance.
     */
    UserTable(){super(TABLE_NAME, true);}

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Besides the srv_id key, phone is the only NOT NULL column, so an insert without a phone
        // value fails. IF NOT EXISTS makes a repeated call a no-op.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS ["+TABLE_NAME+"] " +
            "(" +
                "["+Columns.ID+"]"+  " INTEGER NOT NULL PRIMARY KEY UNIQUE," +//Индификатор клиента
                "["+Columns.FNAME+"]" +   " TEXT,"+//Фамилия
                "["+Columns.LNAME+"]" +   " TEXT,"+//Имя
                "["+Columns.MNAME+"]" +   " TEXT,"+//Отчество
                    "["+Columns.EMAIL+"]" +   " TEXT,"+//Электронная почта
                    "["+Columns.PHONE+"]" +   " TEXT NOT NULL,"+//Телефон пользователя
                    "["+Columns.CODE+"]" +    " CHAR(8),"+//Пин-код устройства
                    "["+Columns.PICTURE+"]" + " BLOB,"+//Аватар клиента
                    "["+Columns.TOKEN+"]" +   " TEXT" +//Токин
            ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // The provider calls this once per step. Steps 20 and 21 each drop the table and recreate
        // the same layout as onCreate, losing every row, so an upgrade from 19 to 23 rebuilds the
        // table twice. Steps 0 to 2 only log, and steps 22 and 23 do nothing.
        switch (newVer){
            case 21 :
            case 20 : {
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME+";");
                db.execSQL(
                    "CREATE TABLE ["+TABLE_NAME+"] " +
                    "(" +
                        "["+Columns.ID+"]"+  " INTEGER NOT NULL PRIMARY KEY UNIQUE," +
                            "["+Columns.FNAME+"]" +   " TEXT,"+
                            "["+Columns.LNAME+"]" +   " TEXT,"+
                            "["+Columns.MNAME+"]" +   " TEXT,"+
                            "["+Columns.EMAIL+"]" +   " TEXT,"+
                            "["+Columns.PHONE+"]" +   " TEXT NOT NULL,"+
                            "["+Columns.CODE+"]" +    " CHAR(8),"+
                            "["+Columns.PICTURE+"]" + " BLOB,"+
                            "["+Columns.TOKEN+"]" +   " TEXT" +
                    ");"
                );
                break;
            }case 2: {
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            }
            case 1 :
            case 0 :{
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
