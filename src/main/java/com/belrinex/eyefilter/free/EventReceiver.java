/*
 * Dispatches on the intent action. An alarm broadcast may send a filter action to FilterService
 * and then re-registers every alarm. Boot sends 30000, and screen off and on set the screen-on
 * flag in AppSettings. On screen on, OptionExceptService is also restarted when the except option
 * is enabled. Every service start goes through start, which chooses the foreground form on Android
 * O and later.
 */
package com.belrinex.eyefilter.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

/**
 * Alarm broadcasts (from AlarmScheduler, FilterService.rescheduleAlarms, AlramAdd and AlramEdit),
 * boot, and the screen events FilterService registers it for.
 */
public class EventReceiver extends BroadcastReceiver {

    /**
     * Android O and later restrict starting services from the background, so
     * startForegroundService is used there. The started service must then call startForeground
     * promptly.
     */
    private void start(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
        } else {
            context.startForegroundService(intent);
        }
    }

    /**
     * Every FilterService command travels as the int extra "actionEvent".
     */
    private void sendFilterAction(Context context, int actionEvent) {
        Intent intent = new Intent(context, FilterService.class);
        intent.putExtra("actionEvent", actionEvent);
        start(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ACTION.Alram.FilterService".equals(action)) {
            // A one-time alarm always acts; a repeating one only on a checked weekday. The week
            // array's slots 1 to 7 are Calendar.DAY_OF_WEEK values.
            boolean[] week = intent.getBooleanArrayExtra("alramDayOfWeek");
            // Example: a repeating alarm firing on a Tuesday reads week[3], because
            // Calendar.TUESDAY is 3. Slot 0 is never read.
            if (intent.getBooleanExtra("alramOneTime", false)
                    || week[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)]) {
                // Sends 10001 when alramFilterFlag is set and 10002 otherwise. A missing flag
                // counts as false.
                sendFilterAction(context, intent.getBooleanExtra("alramFilterFlag", false) ? 10001 : 10002);
            }
            // The time has passed now, so every stored alarm is registered for its next day.
            AlarmScheduler.getInstance().scheduleAlarms(context);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            sendFilterAction(context, 30000);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // OptionExceptService's polling loop ends on its next tick.
            new AppSettings(context).setScreenOn(false);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            AppSettings settings = new AppSettings(context);
            settings.setScreenOn(true);
            if (settings.isExceptEnabled()) {
                // A new OptionExceptService instance starts polling in onCreate.
                Intent except = new Intent(context, OptionExceptService.class);
                // Stopping first means start never reaches an instance that is already running.
                context.stopService(except);
                start(context, except);
            }
        }
    }
}
