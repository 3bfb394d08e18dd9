/*
 * Routes content URIs under one authority to per-table handler objects, and runs every query,
 * insert, update and delete against one shared SQLite database. A URI is matched to a code, the
 * code to a table name, and the name to the handler stored in SCHEMA. That handler runs the SQL,
 * while this class adds row-id selection and change notifications. The static helper is built in
 * onCreate, which the platform runs before the data methods. Its create and upgrade hooks walk the
 * same five tables inside one transaction.
 */
package org.ta.easy.utils.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SQLiteContentProvider extends ContentProvider {
    /**
     * The same literal is repeated in each table class to build its CONTENT_URI, and bulkInsert
     * and insert notify that URI.
     */
    public static final String AUTHORITY = "taxi.motor.provider";
    static final String GLOB_TABLES_ID = "_id";
    static final String GLOB_TABLES_ROWID = "rowid";
    public static final String SERVICES_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.services", AUTHORITY);
    public static final String USERS_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.user", AUTHORITY);
    public static final String MESSAGES_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.msg", AUTHORITY);
    public static final String SETTINGS_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.prefs", AUTHORITY);
    public static final String COMPANY_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.company", AUTHORITY);

    private static final String TAG = "SQLiteContentProvider";
    private static final int DATABASE_VERSION = 23;
    private static final String DATABASE_NAME = "taxiadmin.db";

    /**
     * These are the match codes that uriMatcher returns for the five registered tables. Each one
     * maps to a single table name in getTableName and to a single MIME type in getType.
     */
    private static final int SERVICES = 101;
    private static final int USER = 102;
    private static final int MESSAGES = 103;
    private static final int SETTINGS = 104;
    private static final int COMPANIES = 105;
    private static final int AUTH = 100;

    /**
     * Keyed by the name that each table class returns from getTableName. The map is filled once in
     * the static block, and the shown code only reads it afterwards.
     */
    private static final Map<String, SQLiteTableProvider> SCHEMA;
    private static final UriMatcher uriMatcher;

    private Context mContext;
    /**
     * The helper is static, so every instance of this provider shares it, and each run of onCreate
     * replaces it. Every data method needs onCreate to have set it first.
     */
    private static SQLiteOpenHelper mHelper;

    static {
        SCHEMA = new ConcurrentHashMap<>();
        SCHEMA.put(ServicesTable.getTableName(), new ServicesTable());
        SCHEMA.put(UserTable.getTableName(), new UserTable());
        SCHEMA.put(MessagesTable.getTableName(), new MessagesTable());
        SCHEMA.put(SettingsTable.getTableName(), new SettingsTable());
        SCHEMA.put(CompanyTable.getTableName(), new CompanyTable());
    }

    static {
        // Each table is registered by its bare path such as "services" and by "services/<id>",
        // under the same code; any other path gets NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, ServicesTable.getTableName(), SERVICES);
        uriMatcher.addURI(AUTHORITY, UserTable.getTableName(), USER);
        uriMatcher.addURI(AUTHORITY, MessagesTable.getTableName(), MESSAGES);
        uriMatcher.addURI(AUTHORITY, SettingsTable.getTableName(), SETTINGS);
        uriMatcher.addURI(AUTHORITY, CompanyTable.getTableName(), COMPANIES);
        uriMatcher.addURI(AUTHORITY, ServicesTable.getTableName() + "/#", SERVICES);
        uriMatcher.addURI(AUTHORITY, UserTable.getTableName() + "/#", USER);
        uriMatcher.addURI(AUTHORITY, MessagesTable.getTableName() + "/#", MESSAGES);
        uriMatcher.addURI(AUTHORITY, SettingsTable.getTableName() + "/#", SETTINGS);
        uriMatcher.addURI(AUTHORITY, CompanyTable.getTableName() + "/#", COMPANIES);
    }

    private static String getTableName(@NonNull Uri uri) {
        int match;
        switch (match = uriMatcher.match(uri)) {
            case SERVICES   : return ServicesTable.getTableName();
            case USER       : return UserTable.getTableName();
            case MESSAGES   : return MessagesTable.getTableName();
            case SETTINGS   : return SettingsTable.getTableName();
            case COMPANIES  : return CompanyTable.getTableName();
        }
        throw new SQLiteException("Unknown URI " + uri + " with match " + match);
    }

    /**
     * Returns true only for exactly two path segments whose second one is all digits, as in
     * services/12. A bare table path has one segment and returns false.
     */
    private static boolean hasID(@NonNull Uri uri) {
        if(uri.getPathSegments() != null && uri.getPathSegments().size() == 2)
            return TextUtils.isDigitsOnly(uri.getPathSegments().get(1));
        return false;
    }

    /**
     * Both the bare URI and the single-row "/<id>" URI of a table report the same dir MIME type.
     * An unknown URI throws IllegalStateException rather than returning null.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        int match;
        switch (match = uriMatcher.match(uri)) {
            case SERVICES   : return SERVICES_MIME_TYPE;
            case USER       : return USERS_MIME_TYPE;
            case MESSAGES   : return MESSAGES_MIME_TYPE;
            case SETTINGS   : return SETTINGS_MIME_TYPE;
            case COMPANIES  : return COMPANY_MIME_TYPE;
        }
        throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
    }

    /**
     * Any failure while building the helper is rethrown as SQLiteException, keeping only the
     * original message. Constructing an SQLiteOpenHelper does not open the database; the database
     * is first opened by the getReadableDatabase or getWritableDatabase calls in the data methods.
     */
    @Override
    public boolean onCreate() {
        try {
            mContext = getContext();
            mHelper = new SQLiteOpenHelperImpl(getContext());
            return true;
       }catch (Exception e){throw new SQLiteException(e.getMessage());}
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        final String tableName = getTableName(uri);
        final SQLiteTableProvider provider = SCHEMA.get(tableName);
        if(provider == null) throw new SQLiteException("No such table " + tableName);
        if(hasID(uri)){
            selectionArgs = new String[]{uri.getLastPathSegment()};
            selection = GLOB_TABLES_ID + "=?";
        }
        final Cursor cursor = provider.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs, sortOrder);
        // Registers the cursor on the URI that was requested, so a later notifyChange on that URI
        // tells the cursor its data changed.
        cursor.setNotificationUri(mContext.getContentResolver(), uri);
        return  cursor;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        final String tableName = getTableName(uri);
        final SQLiteTableProvider provider = SCHEMA.get(tableName);
        if (provider == null) {
            throw new SQLiteException("No such table " + tableName);
        }
        // A handler whose isTable() returns false cannot be written through this provider. Insert,
        // delete and update repeat this check; query does not.
        if (!provider.isTable()) {
            throw new SQLiteException("The action 'bulkInsert' is unacceptable on " + tableName);
        }

        try{
            // Observers are notified only when at least one row was inserted, and on the table's
            // base URI rather than on the URI passed in. Only java.sql.SQLException is caught,
            // logged and turned into a count of 0; any other exception reaches the caller.
            int returnCount = provider.bulkInsert(mHelper.getWritableDatabase(), values);
            if (returnCount > 0)
                mContext.getContentResolver().notifyChange(provider.getBaseUri(), null);
            return returnCount;
        }catch (SQLException e){Log.e(TAG, e.getMessage() + "");}
        return 0;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        final String tableName = getTableName(uri);
        final SQLiteTableProvider provider = SCHEMA.get(tableName);
        if(provider == null) {throw new SQLiteException("No such table " + tableName);}
        if(!provider.isTable()){throw new SQLiteException("The action 'insert' is unacceptable on " + tableName);}
        try {
            // The row id is discarded; on success the method returns the URI it was given, with no
            // row id appended, and notifies observers. A failed insert returns null.
            provider.insert(mHelper.getWritableDatabase(), values);
            mContext.getContentResolver().notifyChange(provider.getBaseUri(), null);
            return uri;
        }catch (SQLException e){Log.e(TAG, e.getMessage() + "");}
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        final String tableName = getTableName(uri);
        final SQLiteTableProvider provider = SCHEMA.get(tableName);
        if(provider == null) throw new SQLiteException("No such table " + tableName);
        if(!provider.isTable()) throw new SQLiteException("The action 'delete' is unacceptable on " + tableName);
        // Uses the same id override as query: a delete on user/3 removes rows by "_id=?" with
        // {"3"} and ignores the selection passed in.
        if(hasID(uri)){
            selectionArgs = new String[]{uri.getLastPathSegment()};
            selection = GLOB_TABLES_ID + "=?";
        }
        int deleted = provider.delete(mHelper.getWritableDatabase(), selection, selectionArgs);
        // Unlike the two insert paths, this notifies the URI that was given. An observer of the
        // bare table URI hears about a single-row delete only if it registered to be notified for
        // descendants.
        if(deleted > 0)
            mContext.getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        final String tableName = getTableName(uri);
        final SQLiteTableProvider provider = SCHEMA.get(tableName);
        if(provider == null) throw new SQLiteException("No such table " + tableName);
        if(!provider.isTable()) throw new SQLiteException("The action 'update' is unacceptable on " + tableName);
        // Uses the same id override as query and delete; the values are passed through unchanged.
        if(hasID(uri)){
            selectionArgs = new String[]{uri.getLastPathSegment()};
            selection = GLOB_TABLES_ID + "=?";
        }
        int updated = provider.update(mHelper.getWritableDatabase(), values, selection, selectionArgs);
        // When zero rows are affected, no notification is sent.
        if(updated > 0)
            mContext.getContentResolver().notifyChange(uri, null);
        return updated;
    }

    /**
     * Opens the single database file named by DATABASE_NAME at DATABASE_VERSION. Both hooks hand
     * off to each registered table handler in a fixed order.
     */
    private static final class SQLiteOpenHelperImpl extends SQLiteOpenHelper {

        SQLiteOpenHelperImpl(Context context){super(context, DATABASE_NAME, null, DATABASE_VERSION);}

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All five creations share one transaction, so a failure in any table rolls back the
            // others. endTransaction commits only if setTransactionSuccessful was reached.
            db.beginTransaction();
            try{
                doTableCreate(ServicesTable.getTableName(), db);
                doTableCreate(UserTable.getTableName(), db);
                doTableCreate(MessagesTable.getTableName(), db);
                doTableCreate(SettingsTable.getTableName(), db);
                doTableCreate(CompanyTable.getTableName(), db);
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("TEST", "onUpgrade: ver:"+oldVersion+" to: "+newVersion);
            // For the same reason as in onCreate, the whole multi-table upgrade either commits or
            // rolls back as one unit.
            db.beginTransaction();
            try{
                doTableUpgrade(ServicesTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(UserTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(MessagesTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(SettingsTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(CompanyTable.getTableName(), db, oldVersion, newVersion);
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }

        /**
         * Looks up the handler by name and lets it run its own CREATE statement. A name with no
         * handler is silently skipped.
         */
        private void doTableCreate(@NonNull final  String tableName, @NonNull final  SQLiteDatabase db){
            if(SCHEMA.containsKey(tableName)){
                final SQLiteTableProvider provider = SCHEMA.get(tableName);
                if(provider != null) provider.onCreate(db);
            }
        }


        // Runs every intermediate upgrade step from oldV up to newV
        private void doTableUpgrade(@NonNull final  String tableName, @NonNull final  SQLiteDatabase db, final int oldV, final  int newV){
            if(SCHEMA.containsKey(tableName)){
                final SQLiteTableProvider provider = SCHEMA.get(tableName);
                // oldV is passed unchanged while i walks from oldV up to newV inclusive, so
                // handlers must switch on the second argument. For example, an upgrade from 21 to
                // 23 calls onUpgrade(db,21,21), then (db,21,22), then (db,21,23).
                if(provider != null)
                    for(int i = oldV; i <= newV; i++) provider.onUpgrade(db, oldV, i);
            }
        }

    }
}
