/*
 * Robolectric tests drive the quick-filter tab, QuickService, FilterService, OptionExceptService
 * and QuickListActivity together. They check the code each component sends in the "actionEvent"
 * extra, and the floating ImageView that QuickService adds to the window manager. setUp resets the
 * static state these classes share, so no test sees values left by another. The helpers drain the
 * main looper before reading started services, build a QuickService from an intent, and find the
 * icon among the window manager's views. The tests then click the tab, the icon or list rows and
 * read the next started service.
 */
package com.belrinex.eyefilter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The quick filter (floating icon): tab, service and icon choice. */
@RunWith(RobolectricTestRunner.class)
public class QuickJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh AppSettings, so quick, icon and except values stored by an earlier test do not
        // carry over.
        Main.settings = new AppSettings(app);
        FilterService.sharedData = null;
        FilterService.filterLayout = null;
        OptionExceptService.filterActive = false;
        OptionExceptService.quickPending = false;
        // Called with 0 so that every test starts QuickService from the same value.
        QuickService.update(0);
        // Overlay permission is granted so the icon window can be added; the permission test turns
        // it off again.
        ShadowSettings.setCanDrawOverlays(true);
        // No active network, so the Main built in the tab test sees the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The next started service of that class (others skipped), or null. */
    private Intent next(Class<?> service) {
        // Posted work may start a service only after a click returns, so the looper is drained
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Services are popped from the queue in order, and other classes are dropped. A later call
        // therefore sees only starts made after this one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        }
        // Null when the queue runs out without a match; the tests use this to assert that nothing
        // was sent.
        return null;
    }

    private static int code(Intent intent) {
        // Returns 0 when the extra is absent, and no test expects that value.
        return intent.getIntExtra("actionEvent", 0);
    }

    private ServiceController<QuickService> quick(Intent intent) {
        // Create and then start command with flags 0 and start id 1, so onStartCommand receives
        // the intent and the icon window exists afterwards.
        return Robolectric.buildService(QuickService.class, intent).create().startCommand(0, 1);
    }

    /** The floating icon window, or null. */
    private ImageView icon() {
        // The window manager shadow records every added view. The floating icon is the only
        // ImageView the tests expect among them.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : windows.getViews()) {
            if (v instanceof ImageView) return (ImageView) v;
        }
        return null;
    }

    @Test
    public void quickTabSwitchStartsServiceAndSpinnerModeReachesIt() {
        // setup runs create through resume, so the tab fragments are attached before they are
        // searched.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        QuickFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuickFragment) tab = (QuickFragment) f;
        }
        // Services that Main started at launch are cleared, so next() finds the one started by the
        // toggle.
        shadowOf(app).clearStartedServices();
        tab.quickToggle.performClick();
        assertTrue(Main.settings.isQuickServiceEnabled());
        Intent on = next(QuickService.class);
        assertEquals(20001, code(on));
        // The service is started with the toggle's own intent, so the icon exists for the taps
        // below.
        quick(on);

        tab.modeSpinner.setSelection(1);
        // 100 ms of looper time lets the spinner's selection callback run and store mode 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, Main.settings.getQuickFilterMode());
        // Mode 1 at once: one tap, or two taps further apart than the double-tap timeout, do nothing.
        icon().performClick();
        // After 400 ms the second tap counts as a new first tap, so no FilterService start is
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        icon().performClick();
        assertNull(next(FilterService.class));
        // The third tap follows at once and pairs with the second. It sends 30003, the same code
        // the next test gives FilterService.
        icon().performClick();
        assertEquals(30003, code(next(FilterService.class)));

        // Clicking the toggle again turns the setting off and sends 20003 to QuickService.
        tab.quickToggle.performClick();
        assertFalse(Main.settings.isQuickFilterEnabled());
        assertEquals(20003, code(next(QuickService.class)));
    }

    @Test
    public void filterServiceStartsQuickServiceWhoseTapFlipsFilterAndExceptPausesIt() {
        // With the quick filter enabled, FilterService starts QuickService while it handles 30003.
        Main.settings.setQuickFilterEnabled(true);
        // Icon indexes are zero-based: index 2 is drawn as tab_quick_icon_3, as the assertion
        // below checks.
        Main.settings.setQuickIcon(2);
        Intent flip = new Intent(app, FilterService.class).putExtra("actionEvent", 30003);
        Robolectric.buildService(FilterService.class, flip).create().startCommand(0, 1);
        Intent start = next(QuickService.class);
        assertEquals(20001, code(start));
        ServiceController<QuickService> service = quick(start);
        assertEquals(R.drawable.tab_quick_icon_3, shadowOf(icon().getDrawable()).getCreatedFromResId());
        // Cleared so that the icon tap's FilterService start is the first in the queue.
        shadowOf(app).clearStartedServices();
        icon().performClick();
        assertEquals(30003, code(next(FilterService.class)));

        // An excepted app in front pauses the icon (20003), another app brings it back (20002).
        Main.settings.setExceptEnabled(true);
        // FilterService.database is a static field, set here by the FilterService created above.
        FilterService.database.addExceptPackage("com.excepted");
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.launcher";
        // Gives the package manager an answer for the ACTION_MAIN / CATEGORY_HOME query during the
        // foreground check.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        OptionExceptService except = Robolectric.buildService(OptionExceptService.class).create().get();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The window from 0 to Long.MAX_VALUE / 2 covers any queried interval, so com.excepted is
        // the most recently used app.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName("com.excepted").setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(1).build());
        shadowOf(app).clearStartedServices();
        except.checkForegroundApp();
        Intent pause = next(QuickService.class);
        assertEquals(20003, code(pause));
        // The pause is delivered to the running service as start id 2. The service removes the
        // icon window and stops itself.
        service.withIntent(pause).startCommand(0, 2);
        assertNull(icon());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName("com.other").setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(2).build());
        except.checkForegroundApp();
        Intent resume = next(QuickService.class);
        assertEquals(20002, code(resume));
        // The old service stopped itself, so a new one is built. It still draws the stored icon
        // index 2.
        quick(resume);
        assertEquals(R.drawable.tab_quick_icon_3, shadowOf(icon().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void quickListStoresChosenIconAndRunningServiceShowsIt() {
        Main.settings.setQuickFilterEnabled(true);
        // QuickService is already running, so the list's choice can reach a live icon.
        ServiceController<QuickService> service = quick(new Intent(app, QuickService.class).putExtra("actionEvent", 20001));
        QuickListActivity list = Robolectric.buildActivity(QuickListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // The list has one row per entry of floating_icon_array.
        assertEquals(app.getResources().getStringArray(R.array.floating_icon_array).length, rows.getAdapter().getCount());
        shadowOf(app).clearStartedServices();
        // Position 3 stores icon 3, which is drawn as tab_quick_icon_4.
        rows.performItemClick(null, 3, 3);
        assertEquals(3, Main.settings.getQuickIcon());
        assertTrue(list.isFinishing());
        // The intent sent by the list goes to the same running service as start id 2, which
        // redraws the icon.
        service.withIntent(next(QuickService.class)).startCommand(0, 2);
        assertEquals(R.drawable.tab_quick_icon_4, shadowOf(icon().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void quickListWithoutOverlayPermissionAsksForItOrCloses() {
        // Without overlay permission, choosing a row asks for it instead of starting QuickService.
        ShadowSettings.setCanDrawOverlays(false);
        Main.settings.setQuickFilterEnabled(true);
        QuickListActivity list = Robolectric.buildActivity(QuickListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        shadowOf(app).clearStartedServices();
        rows.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(next(QuickService.class));
        // Confirm opens the overlay settings page for this package and leaves the list open.
        dialog.findViewById(R.id.dialogConfirm).performClick();
        assertFalse(dialog.isShowing());
        Intent ask = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        assertFalse(list.isFinishing());

        rows.performItemClick(null, 1, 1);
        // Back on the dialog dismisses it, and unlike confirm it also finishes the list.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(list.isFinishing());

        // A fresh list, so the close button is checked on a screen that has not finished.
        QuickListActivity again = Robolectric.buildActivity(QuickListActivity.class).setup().get();
        ((ListView) again.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        View close = ShadowDialog.getLatestDialog().findViewById(R.id.dialogClose);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(again.isFinishing());
    }
}
