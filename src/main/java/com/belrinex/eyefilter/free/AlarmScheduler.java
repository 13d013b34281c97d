/*
 * Registers an exact wake-up broadcast to EventReceiver for each row that
 * DatabaseHelper.getAlarmCursor returns, with that row's filter settings as intent extras.
 * scheduleAlarms is the only entry point. It opens the helper, walks the cursor, and works out the
 * next time the row's hour and minute occur. It then builds a one-time or repeating intent
 * depending on whether any weekday flag is set. The helper and cursor sit in public static fields
 * that each call replaces and closes before returning. Because each PendingIntent is keyed by
 * alramIdx, running it again reschedules rows instead of adding copies.
 */
package com.belrinex.eyefilter.free;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.belrinex.eyefilter.free.db.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Lazily created singleton; scheduleAlarms reads no instance state apart from the log tag.
 */
public class AlarmScheduler {
    private static AlarmScheduler instance;
    public static DatabaseHelper database;
    public static Cursor alarmCursor = null;
    private final String tag = "AlramRepeat";

    public static AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }
        return instance;
    }

    /**
     * Works row by row and returns only after every row has been handed to AlarmManager and both
     * the cursor and the database have been closed.
     */
    public void scheduleAlarms(Context context) {
        Log.d(tag, "startAlramRepeat");
        database = new DatabaseHelper(context);
        database.openDatabase();
        alarmCursor = null;
        boolean bAlramRepeat = false;
        alarmCursor = database.getAlarmCursor();
        long i64AlramTime = 0;
        // On an empty table moveToFirst is false, so nothing is scheduled, but the cursor and
        // database are still closed below.
        if (alarmCursor.moveToFirst()) {
            // The loop counts rows but moves the cursor itself with moveToNext at the end of the
            // body, so that call must stay last or every pass reads the same row.
            for (int iCount = 0; iCount < alarmCursor.getCount(); iCount++) {
                // getColumnIndex returns -1 for a column the cursor lacks, and the getter then
                // throws, so the query must return every column named here.
                int mAlramIdx = alarmCursor.getInt(alarmCursor.getColumnIndex("alramIdx"));
                alarmCursor.getString(alarmCursor.getColumnIndex("alramTitle"));

                String alramCycle = alarmCursor.getString(alarmCursor.getColumnIndex("alramCycle"));
                String alramHour = alarmCursor.getString(alarmCursor.getColumnIndex("alramHour"));
                String alramMinute = alarmCursor.getString(alarmCursor.getColumnIndex("alramMinute"));
                String alramFilterSwitch =
                        alarmCursor.getString(alarmCursor.getColumnIndex("alramFilterSwitch"));
                int _dbAlramFilterIntensity =
                        alarmCursor.getInt(alarmCursor.getColumnIndex("alramFilterIntensity"));
                int _dbAlramFilterScreenDim =
                        alarmCursor.getInt(alarmCursor.getColumnIndex("alramFilterScreenDim"));
                int _dbAlramFilterType =
                        alarmCursor.getInt(alarmCursor.getColumnIndex("alramFilterType"));
                int _dbAlramFilterColor =
                        alarmCursor.getInt(alarmCursor.getColumnIndex("alramFilterColor"));
                int _dbAlramFilterMode =
                        alarmCursor.getInt(alarmCursor.getColumnIndex("alramFilterMode"));
                String alramFlag = alarmCursor.getString(alarmCursor.getColumnIndex("alramFlag"));

                // Only the exact string "Y" counts as on; a null value in either column throws
                // NullPointerException here.
                boolean bAlramFilterSwitch = alramFilterSwitch.equals("Y");
                bAlramRepeat = alramFlag.equals("Y");

                long time = System.currentTimeMillis();
                // The calendar starts at the current moment, so the fields set below give today's
                // date at the stored hour and minute with seconds cleared.
                Calendar calendar = Calendar.getInstance();

                // parseInt throws NumberFormatException if the stored hour or minute is not a
                // plain integer.
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alramHour));
                calendar.set(Calendar.MINUTE, Integer.parseInt(alramMinute));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                i64AlramTime = calendar.getTimeInMillis();

                // Pushes a time already past today onto tomorrow. At 22:00 with a stored time of
                // 07:30, today's 07:30 is earlier, so 86,400,000 ms are added, giving 07:30 the
                // next day. A time exactly equal to now stays today.
                if (time > i64AlramTime) {
                    i64AlramTime = i64AlramTime + (1000 * 60 * 60 * 24);
                }

                // String.split drops trailing empty fields, and fewer than seven fields make the
                // array reads below throw ArrayIndexOutOfBoundsException.
                String[] split_data = alramCycle.split(";");
                // Slot 0 is padding, so fields 0 to 6 land at indexes 1 to 7, the same range as
                // Calendar.DAY_OF_WEEK values. For "Y;N;N;N;N;N;Y" only week[1] and week[7] are
                // true.
                boolean[] week =
                        new boolean[]{
                                false,
                                split_data[0].equals("Y"),
                                split_data[1].equals("Y"),
                                split_data[2].equals("Y"),
                                split_data[3].equals("Y"),
                                split_data[4].equals("Y"),
                                split_data[5].equals("Y"),
                                split_data[6].equals("Y")
                        };

                // Whether a row repeats is decided only by the weekday flags: one marked day is
                // enough.
                bAlramRepeat = false;

                // week[0] is always false, so the padding slot never makes a row repeating.
                for (boolean isAlarmSet : week) {
                    if (isAlarmSet) {
                        bAlramRepeat = true;
                        break;
                    }
                }

                Log.d(tag, "AlramUpdateList : " + bAlramRepeat);


                // Both branches schedule the same trigger time, the next occurrence of hour and
                // minute, without checking that day's flag. They differ only in the alramOneTime
                // extra.
                if (bAlramRepeat) {
                    // 반복 알람
                    Intent receiverIntent = new Intent(context, EventReceiver.class);
                    receiverIntent.setAction("ACTION.Alram.FilterService");
                    receiverIntent.putExtra("alramOneTime", false);
                    receiverIntent.putExtra("alramFilterFlag", bAlramFilterSwitch);
                    receiverIntent.putExtra("alramDayOfWeek", week);
                    receiverIntent.putExtra("alramFilterIntensity", _dbAlramFilterIntensity);
                    receiverIntent.putExtra("alramFilterScreenDim", _dbAlramFilterScreenDim);
                    receiverIntent.putExtra("alramFilterType", _dbAlramFilterType);
                    receiverIntent.putExtra("alramFilterMode", _dbAlramFilterMode);
                    receiverIntent.putExtra("alramIdx", mAlramIdx);

                    // alramIdx is the request code, so each alarm has one PendingIntent. Setting
                    // an alarm with the same PendingIntent replaces its earlier schedule instead
                    // of adding another, and FLAG_UPDATE_CURRENT gives it this row's extras.
                    PendingIntent pendingIntent =
                            PendingIntent.getBroadcast(context,
                                    mAlramIdx,
                                    receiverIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager alarmManager =
                            (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // setExactAndAllowWhileIdle can fire while the device is in Doze from API 23.
                    // From API 19 plain set may be deferred by the system, so setExact is used to
                    // keep the time exact.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                i64AlramTime, pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, i64AlramTime,
                                pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, i64AlramTime, pendingIntent);
                    }

                    // Formats the trigger in the device's default time zone for the log.
                    Log.i("cube",
                            "triggertime : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                                    i64AlramTime));

                } else {
                    // Same component and action as the repeating branch. Extras do not count
                    // toward PendingIntent matching.
                    Intent receiverIntent = new Intent(context, EventReceiver.class);
                    receiverIntent.setAction("ACTION.Alram.FilterService");
                    receiverIntent.putExtra("alramOneTime", true);
                    receiverIntent.putExtra("alramFilterFlag", bAlramFilterSwitch);
                    receiverIntent.putExtra("alramDayOfWeek", week);
                    receiverIntent.putExtra("alramFilterIntensity", _dbAlramFilterIntensity);
                    receiverIntent.putExtra("alramFilterScreenDim", _dbAlramFilterScreenDim);
                    receiverIntent.putExtra("alramFilterType", _dbAlramFilterType);
                    receiverIntent.putExtra("alramFilterMode", _dbAlramFilterMode);
                    receiverIntent.putExtra("alramIdx", mAlramIdx);

                    // With the same request code, a row switched between repeating and one-time
                    // gets the same PendingIntent, so its earlier schedule is replaced rather than
                    // kept alongside.
                    PendingIntent pendingIntent =
                            PendingIntent.getBroadcast(context,
                                    mAlramIdx,
                                    receiverIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager alarmManager =
                            (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                i64AlramTime, pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, i64AlramTime,
                                pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, i64AlramTime, pendingIntent);
                    }
                }

                System.out.println(" ================== mAlramIdx :" + mAlramIdx);
                System.out.println(" ================== mAlramTime :" + i64AlramTime);
                System.out.println(" ================== bAlramFilterSwitch :" + bAlramFilterSwitch);
                System.out.println(" ================== week :" + week);
                System.out.println(" ================== _dbAlramFilterIntensity :" +
                        _dbAlramFilterIntensity);
                System.out.println(" ================== _dbAlramFilterScreenDim :" +
                        _dbAlramFilterScreenDim);
                System.out.println(" ================== _dbAlramFilterType :" + _dbAlramFilterType);
                System.out.println(" ================== _dbAlramFilterMode :" + _dbAlramFilterMode);

                alarmCursor.moveToNext();
            }
        }
        // Cursor and database are closed only after the loop, so rows must not be read from the
        // static fields after this method returns.
        alarmCursor.close();
        database.closeDatabase();
    }
}
