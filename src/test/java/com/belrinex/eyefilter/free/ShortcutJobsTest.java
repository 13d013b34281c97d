/*
 * Robolectric tests follow shortcuts from the screens that pin them to FilterService. A tapped row
 * in OptionShortcut or ShortcutActivity pins a shortcut whose intent carries a number in
 * "shortcutFilterService". The screen that the shortcut launches turns that number into an
 * "actionEvent" code for FilterService. setUp nulls the static fields these classes share, so each
 * test builds the settings and the overlay from scratch. tapRow and runShortcut drive the two
 * halves, and alpha reads a layer's background colour to check the applied level.
 */
package com.belrinex.eyefilter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating shortcuts (OptionShortcut, ShortcutActivity, Main's launcher shortcut) and
 * running them (OptionShortcutService, ShortcutServiceActivity) through FilterService.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FilterService.filterLayout = null;
        FilterService.sharedData = null;
        FilterService.service = null;
        Main.settings = null;
    }

    @Test
    public void optionShortcutRowPinsItsOwnShortcutToOptionShortcutService() {
        OptionShortcut screen = tapRow(OptionShortcut.class, 12);
        ListView list = screen.findViewById(R.id.listView);
        // 23 rows; row 12 is named "Filter 50%".
        assertEquals(23, list.getAdapter().getCount());
        assertEquals("Filter 50%", ((QuickItem) list.getAdapter().getItem(12)).getName());
        assertTrue(screen.isFinishing());
        assertEquals("Filter 50% shortcut added to the home screen", ShadowToast.getTextOfLatestToast());

        tapRow(OptionShortcut.class, 0);
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(2, pinned.size());
        int sum = 0;
        for (ShortcutInfo info : pinned) {
            assertEquals(OptionShortcutService.class.getName(), info.getIntent().getComponent().getClassName());
            sum += info.getIntent().getIntExtra("shortcutFilterService", 0);
        }
        // Row r pins the extra r + 1, so rows 0 and 12 give 1 + 13.
        assertEquals(1 + 13, sum);
    }

    @Test
    public void optionShortcutServiceTogglesAndSetsLevelsOnTheShownOverlay() {
        FilterService service = Robolectric.buildService(FilterService.class).create().get();
        // Extras 1 to 3 map to codes 30003, 10001 and 10002. Starting hidden, these leave the
        // overlay shown, shown and hidden.
        int[] codes = {30003, 10001, 10002};
        boolean[] shown = {true, true, false};
        for (int extra = 1; extra <= 3; extra++) {
            Intent sent = runShortcut(OptionShortcutService.class, extra);
            assertEquals(codes[extra - 1], sent.getIntExtra("actionEvent", 0));
            service.onStartCommand(sent, 0, extra);
            assertEquals(shown[extra - 1], FilterService.isFilterShown());
        }
        // The overlay is shown again so the level shortcut acts on a visible overlay.
        service.onStartCommand(new Intent(app, FilterService.class).putExtra("actionEvent", 10001), 0, 4);

        // Single mode: 13 is 50 %, the colour layer's alpha 50 / 80 * 180.
        Intent level = runShortcut(OptionShortcutService.class, 13);
        assertEquals(30004, level.getIntExtra("actionEvent", 0));
        service.onStartCommand(level, 0, 5);
        assertEquals(50, FilterService.sharedData.getFilterLevel());
        // 50 * 180 / 80 is 112.5, and the colour layer's alpha is the truncated 112.
        assertEquals(112, alpha(FilterService.colorLayout));

        // Dual mode: 23 is 100 % brightness, the brightness layer's alpha 225.
        FilterService.sharedData.setDualFilterMode(true);
        // Hidden and shown again after dual mode is set, so the overlay that takes the level is
        // one created in dual mode.
        service.onStartCommand(new Intent(app, FilterService.class).putExtra("actionEvent", 10002), 0, 6);
        service.onStartCommand(new Intent(app, FilterService.class).putExtra("actionEvent", 10001), 0, 7);
        service.onStartCommand(runShortcut(OptionShortcutService.class, 23), 0, 8);
        assertEquals(100, FilterService.sharedData.getBrightnessProgress());
        assertEquals(225, alpha(FilterService.brightnessLayout));
    }

    @Test
    public void shortcutActivityPinsShortcutThatShortcutServiceActivityRuns() {
        Main.settings = new AppSettings(app);
        ShortcutActivity screen = tapRow(ShortcutActivity.class, 12);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialogConfirm).performClick();
        assertTrue(screen.isFinishing());
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(ShortcutServiceActivity.class.getName(), shortcut.getComponent().getClassName());
        // ShortcutActivity uses the same row numbering: row 12 pins 13.
        assertEquals(13, shortcut.getIntExtra("shortcutFilterService", 0));
        // On row 3 the dialog's close button is visible, and closing it finishes the screen
        // without confirming.
        ShortcutActivity closed = tapRow(ShortcutActivity.class, 3);
        View close = ShadowDialog.getLatestDialog().findViewById(R.id.dialogClose);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(closed.isFinishing());

        FilterService service = Robolectric.buildService(FilterService.class).create().get();
        int[] codes = {30003, 10001, 10002};
        for (int extra = 1; extra <= 3; extra++) {
            Intent sent = runShortcut(ShortcutServiceActivity.class, extra);
            assertEquals(codes[extra - 1], sent.getIntExtra("actionEvent", 0));
        }
        Intent level = runShortcut(ShortcutServiceActivity.class, shortcut.getIntExtra("shortcutFilterService", 0));
        assertEquals(30004, level.getIntExtra("actionEvent", 0));
        // The level code alone shows the overlay, since no 10001 was delivered to this service
        // before.
        service.onStartCommand(level, 0, 1);
        assertTrue(FilterService.isFilterShown());
        assertEquals(50, FilterService.sharedData.getFilterLevel());
        assertEquals(112, alpha(FilterService.colorLayout));
    }

    @Test
    public void mainRequestsTheLauncherShortcutOnlyOnTheFirstStart() {
        // Offline, so Main registers no push topics.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Main.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Starts Main a second time; the launcher shortcut broadcast must not be repeated.
        Robolectric.buildActivity(Main.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                count++;
                Intent launch = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                assertEquals(Main.class.getName(), launch.getComponent().getClassName());
            }
        }
        // One INSTALL_SHORTCUT broadcast over two starts, and it launches Main.
        assertEquals(1, count);
    }

    private <T extends Activity> T tapRow(Class<T> screenClass, int row) {
        T screen = Robolectric.buildActivity(screenClass).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // A null view, with position and id both equal to the row. Idling afterwards runs any work
        // posted by the click.
        list.performItemClick((View) null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    // Starts the shortcut's screen with the extra; it finishes at once and starts FilterService.
    private Intent runShortcut(Class<? extends Activity> screenClass, int extra) {
        // Cleared so that the next started service is the one this shortcut screen sends.
        shadowOf(app).clearStartedServices();
        Intent shortcut = new Intent(app, screenClass).putExtra("shortcutFilterService", extra);
        assertTrue(Robolectric.buildActivity(screenClass, shortcut).create().get().isFinishing());
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(FilterService.class.getName(), sent.getComponent().getClassName());
        return sent;
    }

    private static int alpha(View layer) {
        // The layer's background must be a ColorDrawable, or the cast throws.
        return Color.alpha(((ColorDrawable) layer.getBackground()).getColor());
    }
}
