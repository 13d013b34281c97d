/*
 * Background service that switches the screen filter off while an excepted app is in the
 * foreground and back on when that app is left. Commands arrive as intent extras: ScreenON and
 * ScreenOFF come from its own screen receiver, and AppTask triggers one foreground check. That
 * check compares the current foreground package with the last one seen and with taskPackages.
 * Filter changes are made by writing the filterOn setting and sending an actionEvent command to
 * FilterService. taskPackages is reread from the shared FilterService.cursor at creation and
 * whenever the settings flag for a changed list is set.
 */
package com.belrinex.eyefilter.free;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ExceptService extends Service {

    /**
     * Static, and created with the looper of the thread that first loads this class; startPolling
     * posts to it.
     */
    public static Handler handler = new Handler();
    public EventReceiver eventReceiver;
    public String ownPackage;
    public String homePackage;
    public String foregroundPackage;
    Context appContext;
    /**
     * The last foreground package that was acted on. A check that finds the same package again
     * does nothing.
     */
    public String lastForegroundPackage;
    private List taskPackages = new ArrayList<String>();
    public boolean started = false;
    public ActivityManager activityManager;
    /**
     * Static, and replaced by each onCreate.
     */
    public static AppSettings settings;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        settings = new AppSettings(this);
        ownPackage = getPackageName();
        homePackage = resolveHomePackage();
        loadTaskPackages();

        // Screen on and off reach this service as its own ScreenON and ScreenOFF commands.
        eventReceiver = new EventReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startService(new Intent(appContext, ExceptService.class).putExtra(
                        Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? "ScreenON" : "ScreenOFF", true));
            }
        };
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(eventReceiver, screenFilter);
        // Polling starts as soon as the service is created, whatever the except setting is.
        startPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(this.eventReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if(intent != null) {
                // Screen events change state only while exceptions are enabled, and a screen-on
                // event also restarts polling.
                if(intent.getBooleanExtra("ScreenON", false)) {
                    if(settings.isExceptEnabled()) {
                        settings.setScreenOn(true);
                        startPolling();
                    }
                }

                if(intent.getBooleanExtra("ScreenOFF", false)) {
                    if(settings.isExceptEnabled()) settings.setScreenOn(false);
                }

                // isExceptActive marks that this service switched the filter off for an excepted
                // app. The filter is turned back on only in that case.
                if(intent.getBooleanExtra("AppTask", false)) {
                    foregroundPackage = getForegroundPackage();

                    if(!foregroundPackage.equals(lastForegroundPackage) && !foregroundPackage.equals(getPackageName())) {
                        lastForegroundPackage = foregroundPackage;

                        if(lastForegroundPackage.equals(ownPackage)) {
                            if(settings.isExceptActive()) {
                                settings.setExceptActive(false);
                                startFilter();
                            }
                        } else {
                            // A changed list is reloaded lazily, on the first check that finds a
                            // different foreground app.
                            if(settings.isExceptListChanged()) {
                                settings.setExceptListChanged(false);
                                loadTaskPackages();
                            }

                            // The filter is stopped only when it is on. Example: the list holds a
                            // game and the filter is on. Switching to the game stops the filter
                            // and sets exceptActive, and switching from the game to a browser that
                            // is not in the list starts the filter again.
                            if(taskPackages.contains(foregroundPackage) && settings.isFilterOn()) {
                                settings.setExceptActive(true);
                                stopFilter();
                            } else if(settings.isExceptActive()) {
                                settings.setExceptActive(false);
                                startFilter();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {}

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which the null check above handles.
        return Service.START_STICKY;
    }

    /**
     * Returns the package of the activity that answers the home intent when resolved with no
     * flags.
     */
    private String resolveHomePackage(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        return getPackageManager().resolveActivity(intent, 0).activityInfo.packageName;
    }

    /**
     * API 22 and newer use usage stats, which require the usage access that
     * ExceptListActivity.hasUsageAccess checks. Older versions use ActivityManager.
     */
    private String getForegroundPackage() {
        String packageName;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            packageName = getForegroundPackageUsageStats();
        } else {
            packageName = getForegroundPackageLegacy();
        }

        return packageName;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private String getForegroundPackageUsageStats() {
        String packageName = null;
        activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        UsageStatsManager mUsageStatsManager = (UsageStatsManager)getSystemService(Context.USAGE_STATS_SERVICE);

        final long end = System.currentTimeMillis();
        // The query window is the last 1,000,000 ms, about 16 minutes 40 seconds. Apps not used
        // within it are not candidates, and the result is null when the list is empty.
        final long begin = end - 1000000;

        // The most recently used app is taken as the foreground app
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, end);
        if (stats != null && stats.size() > 0) {
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
            for (final UsageStats usageStats : stats) {
                // Entries are keyed by their last use time, so when two share the same time, only
                // the one later in the list is kept.
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }

            if (mySortedMap != null && !mySortedMap.isEmpty()) {
                packageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
            }
        }

        return packageName;
    }

    @SuppressWarnings("deprecation")
    private String getForegroundPackageLegacy() {
        String packageName = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Takes the running process of foreground importance; with none it stays null, which
            // onStartCommand's catch swallows.
            for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                // If several processes have foreground importance, the last one in the list wins.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) packageName = process.processName;
            }
        } else {
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Only the most recent task is requested. An empty list makes get(0) throw into the
            // catch in onStartCommand.
            List<ActivityManager.RecentTaskInfo> taskInfo = activityManager.getRecentTasks(1, 0x10000000);

            if (taskInfo != null) packageName = taskInfo.get(0).baseIntent.getComponent().getPackageName();
        }

        return packageName;
    }

    /**
     * Loads the list the same way ExceptListActivity.loadTaskPackages does. Closing
     * FilterService.cursor here also closes any cursor the activity left there.
     */
    public void loadTaskPackages() {
        taskPackages.clear();

        try {
            if (FilterService.cursor != null) FilterService.cursor.close();
            FilterService.cursor = null;
            FilterService.cursor = FilterService.database.getExceptTasks();
            System.out.println("mCursor.getCount() :" + FilterService.cursor.getCount());
            if (FilterService.cursor.moveToFirst()) {
                for (int i = 0; i < FilterService.cursor.getCount(); i++) {
                    taskPackages.add(FilterService.cursor.getString(FilterService.cursor.getColumnIndex("taskPackageName")));
                    FilterService.cursor.moveToNext();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * The setting is written before the command is sent. FilterService receives actionEvent 10001
     * from this method and 10002 from stopFilter.
     */
    public void startFilter() {
        settings.setFilterOn(true);

        Intent intent = new Intent(this, FilterService.class);
        intent.putExtra("actionEvent", 10001);
        startService(intent);
    }

    public void stopFilter() {
        settings.setFilterOn(false);

        Intent intent = new Intent(this, FilterService.class);
        intent.putExtra("actionEvent", 10002);
        startService(intent);
    }

    /**
     * Each call posts one more TaskPollRunnable to the static handler. It is called from onCreate
     * and from every ScreenON command while exceptions are enabled.
     */
    public void startPolling() {
        handler.post(new TaskPollRunnable(this));
    }
}
