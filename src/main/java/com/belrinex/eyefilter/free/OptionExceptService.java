/*
 * Runs as a foreground service that watches which application is in front and pauses the app
 * filter while an application from the except list is shown. A static Handler loop sends the
 * service action 80001 every 3000 ms, and onStartCommand turns each of these into a
 * checkForegroundApp call. When the front package is in the except list, FilterService is told to
 * stop, and so is QuickService if the quick filter is on. The static flags filterActive and
 * quickPending record this so that both are restarted once another application comes forward. The
 * except list is read from FilterService.database and reloaded whenever OptionExcept marks it
 * pending.
 */
package com.belrinex.eyefilter.free;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings("deprecation")
public class OptionExceptService extends Service {

    /**
     * Shared by every startPolling call. Each call posts its own loop, so two calls give two
     * loops, both ticking every 3000 ms, until onDestroy ends them.
     */
    public static Handler handler = new Handler();

    public String homePackage;
    public String ownPackage;
    public String lastPackage;
    public String foregroundPackage;

    public ActivityManager activityManager;

    private Context appContext;

    public static AppSettings settings;

    public EventReceiver eventReceiver;

    /**
     * Static, so it holds across service instances in the process; true while FilterService is
     * stopped for an excepted application.
     */
    public static Boolean filterActive = false;
    public static Boolean quickPending = false;

    private NotificationManager notificationManager;
    private NotificationChannel channel;
    private Notification.Builder builder;

    /**
     * Package names from the except table, loaded in onCreate and again when settings report a
     * pending change.
     */
    private List<String> filterList = new ArrayList<String>();

    /**
     * Resolves the activity the system would open for the home intent and takes its package.
     */
    private String getHomePackage(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
        return resolveInfo.activityInfo.packageName;
    }

    private String getForegroundPackage(){

        // From API 22 the usage stats path is used, which needs the usage access that OptionExcept
        // asks for.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ) {
            return getForegroundPackageApi22();
        }else {
            return getForegroundPackageLegacy();
        }

    }

    // Detect the foreground application from the most recently used usage stats
    @SuppressWarnings("WrongConstant")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private String getForegroundPackageApi22(){
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long queryTime = System.currentTimeMillis();
        // The window reaches back 1,000,000 ms, about 16.7 minutes. Without usage access the list
        // is empty and the method returns null.
        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, queryTime - 1000000, queryTime);
        if(usageStatsList != null && usageStatsList.size() > 0) {
            SortedMap< Long, UsageStats > sortedMap = new TreeMap<>();
            for(UsageStats usageStats : usageStatsList) {
                // Keyed by last use time, so entries with equal times overwrite each other.
                // lastKey gives the most recently used package, which is taken as the foreground
                // one.
                sortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if(sortedMap != null && !sortedMap.isEmpty() ) {
                return sortedMap.get(sortedMap.lastKey()).getPackageName();
            }
        }

        return null;
    }

    private String getForegroundPackageLegacy(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityManager = (ActivityManager) this .getSystemService(Context.ACTIVITY_SERVICE);
            // Takes the running process of foreground importance, or null when there is none.
            for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return process.processName;
            }
            return null;
        }else {
            activityManager = (ActivityManager) this .getSystemService (Context.ACTIVITY_SERVICE);
            // Takes the single most recent task. An empty list makes get(0) throw, and
            // checkForegroundApp's catch absorbs that.
            List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(1, 268435456);

            if (recentTasks != null) {
                return recentTasks.get(0).baseIntent.getComponent().getPackageName();
            }
            return null;
        }
    }

    /**
     * Runs the same query as OptionExcept.reloadExceptList and uses the same static
     * FilterService.cursor. The previous cursor is closed first, and any error leaves the list
     * empty or partly filled.
     */
    public void reloadFilterList() {
        filterList.clear();
        try {
            if (FilterService.cursor != null) FilterService.cursor.close();
            FilterService.cursor = null;
            FilterService.cursor = FilterService.database.queryExceptPackages();
            System.out.println("mCursor.getCount() :" + FilterService.cursor.getCount());
            if(FilterService.cursor.moveToFirst()) {
                for (int i = 0; i < FilterService.cursor.getCount(); i++) {
                    filterList.add(FilterService.cursor.getString(FilterService.cursor.getColumnIndex("taskPackageName")));
                    FilterService.cursor.moveToNext();
                }
            }
        }catch(Exception e){}
    }

    /**
     * For both start and stop, the stored app filter flag is updated before FilterService receives
     * the code.
     */
    public void startAppFilter(){
        settings.setAppFilterActive(true);
        Intent i = new Intent(this, FilterService.class);
        i.putExtra("actionEvent", 10001);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            startService(i);
        }else {
            startForegroundService(i);
        }
    }

    public void stopAppFilter(){
        settings.setAppFilterActive(false);
        Intent i = new Intent(this, FilterService.class);
        i.putExtra("actionEvent", 10002);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            startService(i);
        }else {
            startForegroundService(i);
        }
    }

    /**
     * Codes 20002 and 20003 go to QuickService; unlike the app filter methods, these change no
     * settings flag.
     */
    public void startQuickService(){
        Intent i = new Intent(this, QuickService.class);
        i.putExtra("actionEvent", 20002);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            startService(i);
        }else {
            startForegroundService(i);
        }
    }

    public void stopQuickService(){
        Intent i = new Intent(this, QuickService.class);
        i.putExtra("actionEvent", 20003);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            startService(i);
        }else {
            startForegroundService(i);
        }
    }

    /**
     * A null foreground package makes equals throw, and the catch drops that tick. A tick with the
     * same package as before, or with this app in front, returns early. The second case leaves
     * lastPackage as it was, so going from this app back to the previous one does not count as a
     * change.
     */
    public void checkForegroundApp(){
        try {
            this.foregroundPackage = getForegroundPackage();
            if( this.foregroundPackage.equals(this.lastPackage) ) return;
            if( this.foregroundPackage.equals(this.ownPackage) ) return;

            this.lastPackage = this.foregroundPackage;

            // Reload the except list when it was changed
            if( settings.isExceptPending() ) {
                settings.setExceptPending(false);
                reloadFilterList();
            }
            //foregroundPackage 가 예외에 있는 응용프로그람인가?
            if ( this.filterList.contains(foregroundPackage) && settings.isAppFilterActive()){
                filterActive = true;
                this.stopAppFilter();
                Log.d("OptionExceptService","AAAAAAAAAAAAAAAAAA" );
                //아웃터치기능이 설정된 경우에
                if (settings.isQuickFilterEnabled()) {
                    // application 중지시 quick가 꺼졌는바, 복귀시 다시 켜야함.
                    quickPending = true;
                    this.stopQuickService();
                    Log.d("OptionExceptService","BBBBBBBBBBBBBBBBBBBBB" );
                }
            }else {
                if (filterActive){
                    filterActive = false;

                    this.startAppFilter();

                    if (quickPending) {
                        quickPending = false;
                        this.startQuickService();
                    }
                }
            }


        }catch (Exception e){

        }
    }

    public void startPolling() {
        // Every 3000 ms the service sends itself 80001, which runs checkForegroundApp in
        // onStartCommand. The loop ends once except or polling is disabled or the service is
        // destroyed, and only a new startPolling call restarts it.
        handler.post(new Runnable() {
            public void run() {
                if( settings.isExceptEnabled() && settings.isPollingEnabled() ) {
                    Intent i = new Intent(appContext, OptionExceptService.class);
                    i.putExtra("actionEvent", 80001);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                        startService(i);
                    }else {
                        startForegroundService(i);
                    }
                    handler.postDelayed(this, 3000);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Context
        this.appContext = getApplicationContext();

        // 세팅쎋을 내부의  object 에 기억시킨다.
        settings = new AppSettings(this);

        this.ownPackage = this.getPackageName();
        this.homePackage = this.getHomePackage();

        // Loaded before polling begins, so the first tick checks against the stored list.
        this.reloadFilterList();

        this.eventReceiver = new EventReceiver();

        // Receiver Filter
        IntentFilter iFilter = new IntentFilter();

        registerReceiver(this.eventReceiver, iFilter);

        // The first run is posted at once, without the 3000 ms delay.
        this.startPolling();

    } // public void onCreate()

    @Override
    public void onDestroy() {

        super.onDestroy();

        unregisterReceiver(this.eventReceiver);

        // Ends the polling loops, so they do not start the stopped service again; onCreate
        // starts a new one.
        handler.removeCallbacksAndMessages(null);

        // onDestroy()
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            builder = new Notification.Builder(this);
        }else {

            channel = new NotificationChannel("204", "EyeFilterOptionExceptService", NotificationManager.IMPORTANCE_LOW );
            notificationManager.createNotificationChannel(channel);

            builder = new Notification.Builder(this, "204");
        }

        // The notification is built and startForeground is called on every command, before the
        // action is handled. This meets the Android O rule for services started with
        // startForegroundService.
        builder.setSmallIcon(R.drawable.ic_option_expert)
                .setContentTitle("EyeFilterOptionExceptService")
                .setContentIntent(PendingIntent.getActivity(getBaseContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));

        // id값은 0보다 커야 됩니다.
        startForeground(204, builder.build());

        // option 가 전달되였으면 realtime 검출한다.
        if( intent != null ) {

            // A null intent comes when the system restarts this sticky service after killing it;
            // then only the notification is posted.
            try {

                // A missing extra reads as 0 and falls to the default branch, as with the start
                // intent from OptionExcept.enableFilter.
                int operation = intent.getIntExtra("actionEvent", 0);

                switch(operation) {

                    case 80001 :
                        this.checkForegroundApp();
                        return START_STICKY;

                    // Each 20004 while except is on starts another polling loop.
                    case 20004 :
                        if ( settings.isExceptEnabled() ) {
                            settings.setQuickFilterEnabled(true);
                            this.startPolling();
                        }
                        break;
                    case 20005 :
                        // Clears the quick filter flag only while except is on; otherwise the
                        // stored flag stays as it is.
                        if ( settings.isExceptEnabled() ) {
                            settings.setQuickFilterEnabled(false);
                            return START_STICKY;
                        }
                        break;
                    case 80002 :
                        Log.d("FilterService", "ACTCIN : FILTER_SERVICE_APP_TASK_OFF" );
                        // Cancels the screen's list load in case it outlives disableFilter, then
                        // stops this service, whose onDestroy ends the polling loops.
                        if (OptionExcept.loadTask != null) OptionExcept.loadTask.cancel(true);
                        this.stopService(new Intent(this, OptionExceptService.class));
                        return START_STICKY;
                    default :
                        return START_STICKY;
                }

            }
            catch(Exception e) {

            }

        }

        return START_STICKY;

        // onStartCommand(Intent intent, int flags, int sturtId)
    }



}
