/*
 * Exercises the except feature under Robolectric: the OptionExcept and ExceptListActivity screens,
 * which list installed apps and write chosen packages to the except table, and OptionExceptService
 * and ExceptService, which react to the front app by starting FilterService, and QuickService for
 * OptionExceptService, with the codes the assertions expect. The front app is faked through shadow
 * usage stats, or through the running process list while SDK_INT is forced to 21. Polling ticks
 * are delivered by hand with onStartCommand, and started() drains the started-service queue so
 * each assertion sees only what happened since the last one.
 */
package com.belrinex.eyefilter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrinex.eyefilter.free.db.DatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Apps excepted from the filter. */
@RunWith(RobolectricTestRunner.class)
public class ExceptJobsTest {

    private Application app;
    /**
     * Counter added to each toFront's lastTimeUsed, so a later call always wins even within the
     * same millisecond.
     */
    private long used;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Main.settings = new AppSettings(app);
        // Deleted by the helper's file name, so stored() starts from an empty except table.
        app.deleteDatabase("eyefilter.db");
        FilterService.database = new DatabaseHelper(app);
        FilterService.database.openDatabase();
        // Static state shared by the screens and services survives from one test to the next, so
        // it is reset here.
        FilterService.filterLayout = null;
        OptionExceptService.filterActive = false;
        OptionExceptService.quickPending = false;
        // AsyncTasks run inline on the calling thread, so app lists are loaded by the time a click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // Installed out of name order so the assertions can show sorting; com.c.sys is flagged as
        // a system app.
        install("com.b.two", 0);
        install("com.a.one", 0);
        install("com.c.sys", ApplicationInfo.FLAG_SYSTEM);
    }

    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Makes the package the most recently used one, which the services take as the foreground app. */
    private void toFront(String name) {
        long now = System.currentTimeMillis();
        // Uses the daily interval with a window ending now; lastTimeUsed of now plus the counter
        // makes this package the newest.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(name).setFirstTimeStamp(now - 1000)
                        .setLastTimeStamp(now).setLastTimeUsed(now + ++used).build());
    }

    /** The services started since the last call, as "Class:actionEvent". */
    private List<String> started() {
        List<String> list = new ArrayList<>();
        // Each call drains the queue, so a later call sees only newer starts; an Intent with no
        // actionEvent shows as 0.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            list.add(name.substring(name.lastIndexOf('.') + 1) + ":" + i.getIntExtra("actionEvent", 0));
        }
        return list;
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh from the adapter and read through its app_package text.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.app_package)).getText().toString());
        }
        return names;
    }

    private static List<String> stored() {
        List<String> names = new ArrayList<>();
        // Relies on the except table returning rows in insertion order, which the query itself
        // does not promise.
        Cursor cursor = FilterService.database.queryExceptPackages();
        while (cursor.moveToNext()) names.add(cursor.getString(0));
        cursor.close();
        return names;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchWithoutUsageAccessShowsDialogWhoseCloseOrBackTurnsItOff() {
        // Usage access is reported as ignored, so turning the switch on must ask for it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        OptionExcept screen = Robolectric.buildActivity(OptionExcept.class).setup().get();
        OptionExcept.toggleSwitch.performClick();
        // Confirm opens the usage access settings screen and leaves the switch on.
        screen.dialog.findViewById(R.id.dialogConfirm).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(OptionExcept.toggleSwitch.isChecked());

        // setChecked(false) resets the switch without a click, so the next click turns it on again
        // and shows the dialog a second time.
        OptionExcept.toggleSwitch.setChecked(false);
        OptionExcept.toggleSwitch.performClick();
        View close = screen.dialog.findViewById(R.id.dialogClose);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Close turns the switch off, hides the dialog and leaves the except setting disabled.
        assertFalse(OptionExcept.toggleSwitch.isChecked() || screen.dialog.isShowing() || Main.settings.isExceptEnabled());

        OptionExcept.toggleSwitch.performClick();
        assertTrue(screen.dialog.isShowing());
        // The back key has the same effect as close.
        screen.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(OptionExcept.toggleSwitch.isChecked() || screen.dialog.isShowing());
        // Over the three rounds the service was started three times, each with 80002 and never
        // with any other code.
        assertEquals(Arrays.asList("OptionExceptService:80002", "OptionExceptService:80002",
                "OptionExceptService:80002"), started());
    }

    @Test
    public void switchOnListsAppsExceptedFirstAndRowsStoreTheirPackage() {
        // com.c.sys is excepted before the screen opens.
        FilterService.database.addExceptPackage("com.c.sys");
        OptionExcept screen = Robolectric.buildActivity(OptionExcept.class).setup().get();
        OptionExcept.toggleSwitch.performClick();
        idle();
        assertTrue(Main.settings.isExceptEnabled());
        // One start with no actionEvent, shown as 0.
        assertEquals(Arrays.asList("OptionExceptService:0"), started());
        ListView list = screen.findViewById(R.id.listView);
        // Excepted packages come first, then the rest by name, so com.a.one precedes com.b.two
        // although it was installed later.
        assertEquals(Arrays.asList("com.c.sys", "com.a.one", "com.b.two"), rows(list));

        // Menu item 0 leaves only the two non-system packages, dropping com.c.sys even though it
        // is excepted.
        shadowOf(screen).clickMenuItem(0);
        idle();
        assertEquals(Arrays.asList("com.a.one", "com.b.two"), rows(list));
        View row = list.getAdapter().getView(1, null, list);
        // The shared cursor before the toggle; it must be closed afterwards, since the toggle
        // replaces it.
        Cursor read = FilterService.cursor;
        // The toggle on row 1, com.b.two, stores it after com.c.sys and marks the except list
        // pending.
        row.findViewById(R.id.toggleAppFlag).performClick();
        assertEquals(Arrays.asList("com.c.sys", "com.b.two"), stored());
        assertTrue(read.isClosed());
        assertTrue(Main.settings.isExceptPending());
        // A click on the row body toggles the same package back out of the table.
        row.findViewById(R.id.llTaskContents).performClick();
        assertEquals(Arrays.asList("com.c.sys"), stored());

        // Turning the switch off starts the service with 80002 and hides the list.
        OptionExcept.toggleSwitch.performClick();
        assertFalse(Main.settings.isExceptEnabled());
        assertEquals(Arrays.asList("OptionExceptService:80002"), started());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void serviceHidesFilterForExceptedAppAndShowsItAgain() {
        Main.settings.setExceptEnabled(true);
        Main.settings.setFilterEnabled(true);
        Main.settings.setQuickFilterEnabled(true);
        FilterService.database.addExceptPackage("com.a.one");
        // Created but never started, so polling begins from onCreate alone.
        ServiceController<OptionExceptService> controller = Robolectric.buildService(OptionExceptService.class).create();
        OptionExceptService service = controller.get();
        // In three seconds of looper time the service restarts itself twice with 80001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("OptionExceptService:80001", "OptionExceptService:80001"), started());

        // Ticks are delivered by hand because a built service does not receive the Intents it
        // starts.
        Intent tick = new Intent(app, OptionExceptService.class).putExtra("actionEvent", 80001);
        // Excepted app in front: FilterService gets 10002 and, with the quick filter on,
        // QuickService gets 20003; any other app gives 10001 and 20002.
        toFront("com.a.one");
        service.onStartCommand(tick, 0, 1);
        assertEquals(Arrays.asList("FilterService:10002", "QuickService:20003"), started());
        toFront("com.b.two");
        service.onStartCommand(tick, 0, 2);
        assertEquals(Arrays.asList("FilterService:10001", "QuickService:20002"), started());

        // A filter the user turned off stays off.
        Main.settings.setFilterEnabled(false);
        toFront("com.a.one");
        service.onStartCommand(tick, 0, 3);
        toFront("com.b.two");
        service.onStartCommand(tick, 0, 4);
        // With the filter off, neither app in front starts anything.
        assertEquals(Collections.emptyList(), started());

        // API 19 to 21: the front app is the process of foreground importance, not the first one.
        Main.settings.setFilterEnabled(true);
        // The foreground process is listed second, so taking the first process would give
        // com.b.two.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.b.two", 2, null);
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo("com.a.one", 3, null);
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(other, front));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 21 for one tick and restored in finally, so later code sees the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            service.onStartCommand(tick, 0, 5);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The last usage stats put com.b.two in front, which would give 10001; the 10002 pair
        // shows the process list was used.
        assertEquals(Arrays.asList("FilterService:10002", "QuickService:20003"), started());

        // 80002 stops the service, and its polling ends with it.
        service.onStartCommand(new Intent(app, OptionExceptService.class).putExtra("actionEvent", 80002), 0, 6);
        assertEquals(OptionExceptService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // After destroy, six seconds of looper time bring no further ticks.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Collections.emptyList(), started());
    }

    @Test
    public void screenOffStopsPollingAndScreenOnRestartsIt() {
        Main.settings.setExceptEnabled(true);
        // The screen broadcasts below are sent with FilterService and OptionExceptService both
        // created.
        Robolectric.buildService(FilterService.class).create();
        Robolectric.buildService(OptionExceptService.class).create();
        idle();
        // Drains the starts from creation so the checks below see only what the broadcasts cause.
        started();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // After screen off, six seconds of looper time start nothing, so polling has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Collections.emptyList(), started());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(Main.settings.isPollingEnabled());
        assertEquals(OptionExceptService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Screen on enables polling, stops the service and starts it again with no actionEvent.
        assertEquals(Arrays.asList("OptionExceptService:0"), started());
    }

    @Test
    public void exceptListActivityAndExceptServiceDoTheSame() {
        Main.settings.setFilterEnabled(true);
        ExceptListActivity screen = Robolectric.buildActivity(ExceptListActivity.class).setup().get();
        ExceptListActivity.toggleSwitch.performClick();
        idle();
        assertTrue(Main.settings.isExceptEnabled());
        // ExceptListActivity starts ExceptService with no actionEvent.
        assertEquals(Arrays.asList("ExceptService:0"), started());
        ListView list = screen.findViewById(R.id.listView);
        // Here every installed app is listed by name, system app included, since none is excepted
        // yet.
        assertEquals(Arrays.asList("com.a.one", "com.b.two", "com.c.sys"), rows(list));
        // An item click on row 0 stores com.a.one and marks the except list as changed.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Arrays.asList("com.a.one"), stored());
        assertTrue(Main.settings.isExceptListChanged());

        ExceptService service = Robolectric.buildService(ExceptService.class).create().get();
        idle();
        // Creating ExceptService also starts it once with no actionEvent.
        assertEquals(Arrays.asList("ExceptService:0"), started());
        // The AppTask extra marks a polling tick for this service.
        Intent task = new Intent(app, ExceptService.class).putExtra("AppTask", true);
        toFront("com.a.one");
        service.onStartCommand(task, 0, 1);
        // For these ticks only FilterService is started: 10002 for the excepted app, 10001 for any
        // other.
        assertEquals(Arrays.asList("FilterService:10002"), started());
        toFront("com.b.two");
        service.onStartCommand(task, 0, 2);
        assertEquals(Arrays.asList("FilterService:10001"), started());

        // Screen off ends its polling; screen on starts it again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The broadcast leads to a start Intent for the service, which is handed to it by hand.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Collections.emptyList(), started());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 4);
        idle();
        // After screen on, the service's next start carries AppTask again, so polling has resumed.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("AppTask", false));
    }
}
