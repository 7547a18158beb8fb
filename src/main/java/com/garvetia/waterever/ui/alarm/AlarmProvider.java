/*
 * Serves the reminder rows of one SQLite table, named "alarms", to content resolvers, and Alarms
 * reaches it only through CONTENT_URI. The static UriMatcher sorts each URI into the whole-table
 * form or the one-row form; any other URI makes match throw. For a one-row URI, query, update and
 * delete add an "_id=?" test bound to the row's id. The helper is created in onCreate, and the
 * database file is opened on the first getReadableDatabase or getWritableDatabase call.
 */
package com.garvetia.waterever.ui.alarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the reminders in the SQLite table "alarms". content://com.garvetia.waterever.alarm/alarm
 * is the whole table, .../alarm/ID one row.
 */
public class AlarmProvider extends ContentProvider {

    /**
     * insert builds its result URI from this constant, so its authority and path have to stay the
     * same as the ones registered in sURLMatcher.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.garvetia.waterever.alarm/alarm");

    public static final String _ID = "_id";
    public static final String HOUR = "hour";
    public static final String MINUTES = "minutes";
    public static final String DAYS_OF_WEEK = "daysofweek";
    public static final String ALARM_TIME = "alarmtime";
    public static final String ENABLED = "enabled";
    public static final String VIBRATE = "vibrate";
    public static final String LABEL = "label";
    public static final String ALERT = "alert";
    public static final String TIMES = "times";

    /**
     * Evaluates to "hour, minutes ASC". ASC binds only to minutes, but SQLite sorts hour ascending
     * by default, so rows come back in time-of-day order.
     */
    public static final String DEFAULT_SORT_ORDER = HOUR + ", " + MINUTES + " ASC";

    private static final String TABLE = "alarms";
    private static final int ALARMS = 1;
    private static final int ALARMS_ID = 2;
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURLMatcher.addURI("com.garvetia.waterever.alarm", "alarm", ALARMS);
        // The "#" part matches only a numeric segment, so alarm/5 gives ALARMS_ID while alarm/abc
        // gives NO_MATCH and makes match throw.
        sURLMatcher.addURI("com.garvetia.waterever.alarm", "alarm/#", ALARMS_ID);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "alarms.db";
        /**
         * Raising this number runs onUpgrade on existing installs.
         */
        private static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Because _id is declared INTEGER PRIMARY KEY, it is the SQLite rowid, so the id that
            // db.insert returns is the row's _id.
            db.execSQL("CREATE TABLE " + TABLE + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    HOUR + " INTEGER, " +
                    MINUTES + " INTEGER, " +
                    DAYS_OF_WEEK + " INTEGER, " +
                    ALARM_TIME + " INTEGER, " +
                    ENABLED + " INTEGER, " +
                    VIBRATE + " INTEGER, " +
                    LABEL + " TEXT, " +
                    ALERT + " TEXT, " +
                    TIMES + " INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every stored reminder is lost here, because the table is dropped and recreated empty
            // rather than migrated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (match(uri) == ALARMS_ID) {
            // The caller's selection is ANDed with the id test, and the id argument is appended
            // last to match the final placeholder. For example, "enabled=1" on .../alarm/3 becomes
            // "(enabled=1) AND (_id=?)" with "3" as the last argument.
            selection = DatabaseUtils.concatenateWhere(selection, _ID + "=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Any URI that passes match but is not the table form is the one-row form, so it gets the
        // item type.
        if (match(uri) == ALARMS) {
            return "vnd.android.cursor.dir/alarms";
        }
        return "vnd.android.cursor.item/alarms";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows can be added only through the table URI, because the id comes from SQLite and not
        // from the caller.
        if (match(uri) != ALARMS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be written.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (match(uri) == ALARMS_ID) {
            selection = DatabaseUtils.concatenateWhere(selection, _ID + "=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // For the table URI the selection is passed through unchanged, so a null selection deletes
        // every row; deleteAlarmAll relies on this.
        if (match(uri) == ALARMS_ID) {
            selection = DatabaseUtils.concatenateWhere(selection, _ID + "=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        return db.delete(TABLE, selection, selectionArgs);
    }

    /**
     * Throwing here means query, getType, insert, update and delete never go on with a NO_MATCH
     * code.
     */
    private static int match(Uri uri) {
        int match = sURLMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return match;
    }
}
