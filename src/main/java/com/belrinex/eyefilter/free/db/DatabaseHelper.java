/*
 * Keeps one writable SQLiteDatabase handle, opened by openDatabase, that every query and write
 * method below uses; before that call db is null and each of them throws a NullPointerException.
 * Alarm rows are written through one shared ContentValues builder, so insert and update always set
 * the same six columns. Reads hand back raw Cursors that the caller must close. The except table
 * has no key, so it holds whatever package names are added, duplicates included.
 */
package com.belrinex.eyefilter.free.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store: the alarm table (one row per alarm, read by FilterService,
 * AlarmScheduler and the alarm screens) and the except table (one package name per row, read by
 * the except screens and services). openDatabase must run before any query.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The tests delete this file by name to start from an empty store, so renaming it needs the
     * same change there.
     */
    private static final String DATABASE_NAME = "eyefilter.db";
    /**
     * Raising it makes SQLiteOpenHelper call onUpgrade instead of onCreate on an existing store,
     * so schema changes made in onCreate reach only new installs.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String ALARM_TABLE = "alram";
    private static final String EXCEPT_TABLE = "apptask";

    /**
     * Set by openDatabase and shared by every method below; null before that call.
     */
    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * alramCycle holds seven "Y"/"N" entries joined by ";", one per weekday from Sunday.
     * The filter columns the alarm screens do not set stay 0.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps alramIdx values from being reused after a delete, which
        // selectAlarmIdx relies on to find the newest row.
        db.execSQL("CREATE TABLE " + ALARM_TABLE + " (alramIdx INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "alramTitle TEXT, alramCycle TEXT, alramHour INTEGER, alramMinute INTEGER, "
                + "alramFilterSwitch TEXT, alramFilterIntensity INTEGER DEFAULT 0, "
                + "alramFilterScreenDim INTEGER DEFAULT 0, alramFilterType INTEGER DEFAULT 0, "
                + "alramFilterColor INTEGER DEFAULT 0, alramFilterMode INTEGER DEFAULT 0, alramFlag TEXT)");
        // No key or UNIQUE constraint, so the same package can be stored more than once.
        db.execSQL("CREATE TABLE " + EXCEPT_TABLE + " (taskPackageName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version, so there is nothing to migrate.
    }

    /**
     * getWritableDatabase creates the file and runs onCreate on first use; calling it again
     * returns the open handle.
     */
    public void openDatabase() {
        db = getWritableDatabase();
    }

    /**
     * Closes the helper's database while the db field still points at it, so openDatabase must run
     * again before further queries.
     */
    public void closeDatabase() {
        close();
    }

    /**
     * Every alarm row with all its columns, oldest first.
     */
    public Cursor getAlarmCursor() {
        // Null columns means all columns; ordering by alramIdx gives insertion order because ids
        // only grow.
        return db.query(ALARM_TABLE, null, null, null, null, null, "alramIdx");
    }

    /**
     * At most one row: the alramIdx of the newest alarm.
     */
    public Cursor selectAlarmIdx() {
        // Descending order with limit "1" yields the highest id; an empty table gives a Cursor
        // with no rows rather than null.
        return db.query(ALARM_TABLE, new String[]{"alramIdx"}, null, null, null, null, "alramIdx DESC", "1");
    }

    /**
     * Fills only the six columns the alarm screens edit, so the intensity, dim, type, colour and
     * mode columns take their DEFAULT 0 on insert and keep their stored value on update.
     */
    private ContentValues alarmValues(String title, String cycle, int hour, int minute, String filterSwitch, String flag) {
        ContentValues values = new ContentValues();
        values.put("alramTitle", title);
        values.put("alramCycle", cycle);
        values.put("alramHour", hour);
        values.put("alramMinute", minute);
        values.put("alramFilterSwitch", filterSwitch);
        values.put("alramFlag", flag);
        return values;
    }

    /**
     * Returns the new row's alramIdx, or -1 on failure.
     */
    public long insertAlarm(String title, String cycle, int hour, int minute, String filterSwitch, String flag) {
        return db.insert(ALARM_TABLE, null, alarmValues(title, cycle, hour, minute, filterSwitch, flag));
    }

    /**
     * idx arrives as text; bound against the INTEGER column it is converted, so "1" matches row 1.
     * Returns the number of rows changed, 0 when no row has that idx.
     */
    public int updateAlarm(String idx, String title, String cycle, int hour, int minute, String filterSwitch, String flag) {
        return db.update(ALARM_TABLE, alarmValues(title, cycle, hour, minute, filterSwitch, flag), "alramIdx = ?", new String[]{idx});
    }

    public Cursor queryExceptPackages() {
        // No ORDER BY, so callers get no promised row order.
        return db.query(EXCEPT_TABLE, new String[]{"taskPackageName"}, null, null, null, null, null);
    }

    /**
     * Same query under a second name; both return a Cursor the caller closes.
     */
    public Cursor getExceptTasks() { return queryExceptPackages(); }

    /**
     * Adding a package that is already present adds a second row.
     */
    public void addExceptPackage(String packageName) {
        ContentValues values = new ContentValues();
        values.put("taskPackageName", packageName);
        db.insert(EXCEPT_TABLE, null, values);
    }

    public void removeExceptPackage(String packageName) {
        // Deletes every row with that name, so duplicates go together; an absent name deletes
        // nothing.
        db.delete(EXCEPT_TABLE, "taskPackageName = ?", new String[]{packageName});
    }
}
