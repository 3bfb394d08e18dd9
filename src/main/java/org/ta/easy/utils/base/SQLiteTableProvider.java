/*
 * Base class for each provider table. A subclass supplies its URI and schema steps, and the shared
 * methods forward query, insert, update and delete to SQLiteDatabase under the table's name. The
 * caller passes in the open database, so a table holds no connection of its own.
 */
package org.ta.easy.utils.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.sql.SQLException;

/**
 * Base of the provider's tables: the table's schema steps, and the operations that
 * SQLiteContentProvider runs on that table.
 */
public abstract class SQLiteTableProvider {
    private final String mName;
    /**
     * Set to true by CompanyTable and MessagesTable, and returned by isTable.
     */
    private final boolean mIsTable;

    public SQLiteTableProvider(String name, boolean isTable){
        mName = name;
        mIsTable = isTable;
    }

    public boolean isTable(){return mIsTable;}

    @NonNull
    public abstract Uri getBaseUri();

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVer, int newVer);

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        // No grouping or having is applied; a null projection returns all columns.
        return db.query(mName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public long insert(SQLiteDatabase db, ContentValues values) throws SQLException {
        // SQLiteDatabase.insert reports a failure, such as a duplicate key, by returning -1
        // instead of throwing; here that becomes a java.sql.SQLException, which is a checked
        // exception.
        final long id = db.insert(mName, null, values);
        if(id == -1) throw new SQLException("Failed to insert a row into " + mName);
        return id;
    }

    /**
     * All rows go in within one transaction: when one fails, none are kept.
     */
    public int bulkInsert(SQLiteDatabase db, ContentValues[] values) throws SQLException {
        // Nesting is allowed: inside an outer transaction, these rows are kept only if the outer
        // one succeeds as well.
        db.beginTransaction();
        try{
            for(ContentValues row : values) insert(db, row);
            // Reached only when every insert has returned; an empty array commits nothing and
            // returns 0.
            db.setTransactionSuccessful();
            return values.length;
        }finally {
            // Without setTransactionSuccessful, this rolls back every row already inserted.
            db.endTransaction();
        }
    }

    public int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs){
        // A null selection updates every row; the number of changed rows is returned.
        return db.update(mName, values, selection, selectionArgs);
    }

    public int delete(SQLiteDatabase db, String selection, String[] selectionArgs){
        // Likewise, a null selection deletes every row, and the number deleted is returned.
        return db.delete(mName, selection, selectionArgs);
    }
}
