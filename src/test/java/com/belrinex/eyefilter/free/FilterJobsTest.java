/*
 * Drives the filter app end to end under Robolectric. Each test works Main's Filter tab, option
 * rows or chooser screens, then hands any service intents they started to a FilterService built in
 * setUp, and checks the overlay layers, the foreground notification and the stored settings. The
 * screen and the service share state through static fields on FilterService, FilterFragment and
 * Main, so setUp clears them before building both. The service never runs by itself: after any
 * change that starts an intent, deliver() must be called before the overlay or notification
 * reflect it.
 */
package com.belrinex.eyefilter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The Filter tab, overlay, notification, colour, icon, animation, navigation bar, theme and step. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy Paint shadow ignores setAlpha, which the layers use
@RunWith(RobolectricTestRunner.class)
public class FilterJobsTest {

    private Application app;
    private FilterService service;
    private ActivityController<Main> mainController;
    private Main main;
    /**
     * The last request Main started for a result; returnResult and backFromPermissionScreen reuse
     * its intent, so opened() or a direct read must fill it first.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static fields keep their values between tests unless reset here, so the service and Main
        // would otherwise reuse views and settings from an earlier test.
        FilterService.filterLayout = null;
        FilterService.sharedData = null;
        Main.settings = null;
        // Overlay permission is granted by default; the permission part of the first test turns it
        // off itself.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The service is created but never started, so its onStartCommand runs only when deliver()
        // or send() calls it.
        service = Robolectric.buildService(FilterService.class).create().get();
        mainController = Robolectric.buildActivity(Main.class).setup();
        main = mainController.get();
        // Passes on whatever intents Main started while setting up, so every test begins from the
        // state Main asked for.
        deliver();
    }

    /** Hands the FilterService intents started so far to the service, as the system would. */
    private void deliver() {
        // Idle first so posted work, such as a listener that starts the service, runs before the
        // started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes each intent it returns, so a later call sees only new
        // ones.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents for other services are dropped; every delivery uses flags 0 and start id 1.
            if (FilterService.class.getName().equals(i.getComponent().getClassName())) service.onStartCommand(i, 0, 1);
        }
    }

    private void send(int code) {
        // The same shape of intent the notification buttons carry: only the actionEvent extra,
        // which selects what the service does.
        service.onStartCommand(new Intent(app, FilterService.class).putExtra("actionEvent", code), 0, 1);
    }

    private void filterOn() {
        // setChecked fires the tab's listener, which starts the service; deliver() carries that
        // intent through.
        FilterFragment.filterToggle.setChecked(true);
        deliver();
    }

    private void notificationType(int type) {
        // commit writes synchronously, so the service reads the new type on the next send.
        app.getSharedPreferences("com.belrinex.eyefilter.free", 0).edit().putInt("notification_type", type).commit();
    }

    private Notification note() { return shadowOf(service).getLastForegroundNotification(); }
    private String text() { return note().extras.getString(Notification.EXTRA_TEXT); }
    /**
     * Inflates the notification's custom view to read the percentage label as the user would see
     * it.
     */
    private String percent() { return ((TextView) note().contentView.apply(app, null).findViewById(R.id.txtPercent)).getText().toString(); }
    /**
     * Reads the action code back out of a button's pending intent, so send() can replay the tap.
     */
    private static int event(PendingIntent p) { return shadowOf(p).getSavedIntent().getIntExtra("actionEvent", 0); }
    private static int paint(View layer) { return ((ColorDrawable) layer.getBackground()).getColor(); }
    /**
     * Drawables are compared by the resource id they were loaded from.
     */
    private static int resId(View v) { return shadowOf(v.getBackground()).getCreatedFromResId(); }

    /**
     * Resolves colorPrimary through the context's theme, following references, so value.data is
     * the colour itself.
     */
    private static int primary(Context screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /** Builds the screen Main last started for a result, after checking it and its request code. */
    private <T extends Activity> T opened(Class<T> screen, int requestCode) {
        // Takes the next request off Main's queue and keeps it in started for returnResult.
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Builds the screen from that same intent so any extras Main added reach it.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    private static void tapRow(Activity screen, int row) {
        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, row, row);
    }

    /** The finished screen's result goes back to Main. */
    private void returnResult(Activity screen) {
        // The chooser must have finished itself before its result is passed back.
        assertTrue(screen.isFinishing());
        // Replays the result into Main as the system would; deliver() then carries any service
        // intent Main started in response.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        deliver();
    }

    /**
     * Tab index 3 holds the option list; the idle lets its fragment attach before the list is
     * looked up.
     */
    private void optionRow(int row) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.optionListView)).performItemClick(null, row, row);
    }

    @Test
    public void filterSwitchShowsAndHidesTheOverlay() {
        filterOn();
        // The overlay root must be one of the views added to the window manager.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().contains(FilterService.filterLayout));
        assertEquals(Color.argb(112, 33, 33, 0), paint(FilterService.colorLayout));
        assertEquals(app.getString(R.string.settings_notification_on), text());
        // The first notification button toggles the filter; while the filter is on it carries
        // 10002.
        assertEquals(10002, event(note().actions[0].actionIntent));

        // Unchecking goes through the same listener path as checking.
        FilterFragment.filterToggle.setChecked(false);
        deliver();
        assertFalse(FilterService.isFilterShown());
        assertFalse(Main.settings.isFilterEnabled());
        assertEquals(app.getString(R.string.settings_notification_off), text());

        // Turned on elsewhere (the notification), the switch follows, and one press turns it off.
        send(event(note().actions[0].actionIntent));
        assertTrue(FilterFragment.filterToggle.isChecked());
        // performClick flips the switch, so one press from checked must turn the filter off.
        FilterFragment.filterToggle.performClick();
        deliver();
        assertFalse(FilterService.isFilterShown());

        // Without permission, turning on sends Main to the system overlay settings screen with
        // request code 1002 instead of showing the overlay.
        ShadowSettings.setCanDrawOverlays(false);
        filterOn();
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.getAction());
        assertEquals(1002, started.requestCode);
        assertFalse(FilterService.isFilterShown());
        backFromPermissionScreen();
        assertFalse(FilterFragment.filterToggle.isChecked() || FilterService.isFilterShown());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        filterOn();
        started = shadowOf(main).getNextStartedActivityForResult();
        // Permission granted while away: the return path alone must show the filter and keep
        // switch and setting in step.
        ShadowSettings.setCanDrawOverlays(true);
        backFromPermissionScreen();
        assertTrue(FilterService.isFilterShown() && FilterFragment.filterToggle.isChecked() && Main.settings.isFilterEnabled());
        assertEquals(app.getString(R.string.settings_notification_on), text());

        // A rotation creates the tab again, which restores the saved state.
        shadowOf(app).clearStartedServices();
        mainController.recreate();
        // The recreated tab starts the service with 30001.
        assertEquals(30001, shadowOf(app).getNextStartedService().getIntExtra("actionEvent", 0));
    }

    /** Main comes back from the overlay permission screen in Android's order. */
    private void backFromPermissionScreen() {
        // The result arrives after restart and before resume, and it is always canceled, so the
        // code must check the permission itself rather than the result code.
        mainController.pause().stop().restart();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        mainController.resume();
        deliver();
    }

    @Test
    public void slidersSetStrengthInSingleAndDualMode() {
        filterOn();
        // In single mode the intensity slider writes the auto progress.
        FilterFragment.intensitySeekBar.setProgress(80);
        deliver();
        assertEquals(80, Main.settings.getFilterAutoProgress());
        assertEquals(Color.argb(180, 13, 13, 0), paint(FilterService.colorLayout));

        // The first fragment is the Filter tab; dualToggle is an instance field, unlike the static
        // sliders.
        FilterFragment tab = (FilterFragment) main.getSupportFragmentManager().getFragments().get(0);
        tab.dualToggle.setChecked(true);
        deliver();
        assertTrue(Main.settings.isDualFilterMode());
        // Dual mode adds a separate brightness layer inside the overlay root.
        assertEquals(FilterService.filterLayout, FilterService.brightnessLayout.getParent());
        FilterFragment.brightnessSeekBar.setProgress(40);
        deliver();
        assertEquals(Color.argb(90, 0, 0, 0), paint(FilterService.brightnessLayout));
        // In dual mode the same slider writes the colour progress instead, stored directly by the
        // listener without a deliver().
        FilterFragment.intensitySeekBar.setProgress(30);
        assertEquals(30, Main.settings.getFilterColorProgress());

        tab.dualToggle.setChecked(false);
        deliver();
        assertFalse(Main.settings.isDualFilterMode());
        // Leaving dual mode detaches the brightness layer and the colour layer returns to the
        // single-mode strength of 80.
        assertNull(FilterService.brightnessLayout.getParent());
        assertEquals(Color.argb(180, 13, 13, 0), paint(FilterService.colorLayout));

        // 10008 fails without the tab's sliders, and the started service still posts its notification.
        FilterFragment.intensitySeekBar = null;
        // A fresh service, so the notification checked below can only come from this start.
        FilterService fresh = Robolectric.buildService(FilterService.class).create().get();
        fresh.onStartCommand(new Intent(app, FilterService.class).putExtra("actionEvent", 10008), 0, 1);
        assertNotNull(shadowOf(fresh).getLastForegroundNotification());
    }

    @Test
    public void colourViewChoosesAPresetAppliedToTheOverlay() {
        // The colour chooser opens with request code 60000.
        FilterFragment.filterColorView.performClick();
        // Choosing row 2 while the filter is off stores the index but must not turn the filter on.
        tapRow(opened(FilterTypeListActivity.class, 60000), 2);
        deliver();
        assertEquals(2, Main.settings.getFilterIndex());
        assertFalse(FilterService.isFilterShown() || FilterFragment.filterToggle.isChecked());

        filterOn();
        FilterFragment.filterColorView.performClick();
        Activity chooser = opened(FilterTypeListActivity.class, 60000);
        tapRow(chooser, 3);
        // The index is stored at the tap, before the chooser finishes; deliver() then repaints the
        // overlay with preset 3.
        assertEquals(3, Main.settings.getFilterIndex());
        deliver();
        assertEquals(Color.argb(112, 100, 33, 0), paint(FilterService.colorLayout));
        returnResult(chooser);
        // After the result, the tab's icon comes from filterColorIcons at the chosen index.
        assertEquals((int) ThemeStyles.filterColorIcons[3], resId(FilterFragment.filterColorView));
    }

    @Test
    public void iconChoiceRedrawsTheTabAndTheNotification() {
        FilterFragment.filterIconView.performClick();
        // The icon chooser uses request code 60002.
        Activity icons = opened(FilterIcon.class, 60002);
        tapRow(icons, 2);
        assertEquals(2, Main.settings.getFilterIcon());
        returnResult(icons);
        assertEquals((int) ThemeStyles.filterIcons[2], resId(FilterFragment.filterIconView));
        // The notification's small icon uses ThemeStyles.icons at the same index.
        assertEquals((int) ThemeStyles.icons[2], note().getSmallIcon().getResId());

        // Built directly rather than through Main, so no result returns; deliver() alone must
        // update the notification.
        FilterIconListActivity list = Robolectric.buildActivity(FilterIconListActivity.class).setup().get();
        tapRow(list, 4);
        deliver();
        assertEquals((int) ThemeStyles.icons[4], note().getSmallIcon().getResId());
        shadowOf(list).clickMenuItem(1); // status-bar icon while the filter is on
        deliver();
        // With that option, priority is minimum until 10001 turns the filter on, then maximum.
        assertEquals(Notification.PRIORITY_MIN, note().priority);
        send(10001);
        assertEquals(Notification.PRIORITY_MAX, note().priority);
    }

    @Test
    public void notificationButtonsToggleFilterAndFlashAndStepTheIntensity() {
        // Reports a flash and a camera with one, so the service's camera lookup at creation finds
        // it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics torch = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(torch).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", torch);
        service = Robolectric.buildService(FilterService.class).create().get(); // finds the camera
        // Code 0 matches no button; these tests use it to make the service post its notification
        // from current settings.
        send(0);
        Main.settings.setFlashEnabled(true);
        send(event(note().actions[0].actionIntent));
        assertTrue(FilterService.isFilterShown());
        // The second button turns the flash on, after which it carries 10005.
        send(event(note().actions[1].actionIntent));
        assertTrue(FilterService.flashOn);
        assertEquals(10005, event(note().actions[1].actionIntent));
        // The third button opens Main.
        assertEquals(Main.class.getName(), shadowOf(note().actions[2].actionIntent).getSavedIntent().getComponent().getClassName());

        // Notification type 1 uses the custom layout with increase and decrease buttons.
        notificationType(1);
        Main.settings.setFilterInterval(5);
        Main.settings.setFilterAutoProgress(95);
        send(0);
        // A step of 5 from 95 gives 100, and the label shows 100%.
        note().contentView.apply(app, null).findViewById(R.id.btnIncrease).performClick();
        deliver();
        assertEquals(100, Main.settings.getFilterAutoProgress());
        assertEquals("100%", percent());
        Main.settings.setDualFilterMode(true);
        Main.settings.setBrightnessProgress(3);
        // In dual mode decrease acts on brightness: 3 minus 5 would be -2, and it stops at 0.
        note().contentView.apply(app, null).findViewById(R.id.btnDecrease).performClick();
        deliver();
        assertEquals(0, Main.settings.getBrightnessProgress());
        assertEquals("0%", percent());

        // Type 2 selects the lollipop layout.
        notificationType(2);
        send(0);
        assertEquals(R.layout.option_notification_lollipop, note().contentView.getLayoutId());
    }

    @Test
    public void stepChosenInOptionSensitivityDrivesMinus() {
        // Option row 6 opens OptionSensitivity with request code 0.
        optionRow(6);
        Activity screen = opened(OptionSensitivity.class, 0);
        ((Spinner) screen.findViewById(R.id.spinnerInterval)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner position 3 stores a step of 4.
        assertEquals(4, Main.settings.getFilterInterval());
        // 10007 lowers the strength by the chosen step.
        send(10007);
        assertEquals(45, Main.settings.getFilterAutoProgress());
    }

    @Test
    public void animationChoicePlaysOnTheNextShow() {
        // Option row 9 opens the effect list; row 2 makes the next show play a ScaleAnimation on
        // the colour layer.
        optionRow(9);
        tapRow(opened(FilterEffectListActivity.class, 0), 2);
        assertEquals(2, Main.settings.getFilterAnimation());
        send(10001);
        assertTrue(FilterService.colorLayout.getAnimation() instanceof ScaleAnimation);

        // Hide first, then row 7 leaves no animation on the next show.
        send(10002);
        tapRow(Robolectric.buildActivity(FilterEffectListActivity.class).setup().get(), 7);
        send(10001);
        assertNull(FilterService.colorLayout.getAnimation());
    }

    @Test
    public void navigationBarFilterRestartsTheOverlayInItsSize() {
        filterOn();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The overlay width before the navigation bar option, kept to compare against in
        // landscape.
        int wide = FilterService.filterLayout.getLayoutParams().width;
        optionRow(8);
        opened(FilterNaviActivity.class, 0);
        // The toggle stores the option at once; deliver() then restarts the overlay, which stays
        // shown.
        FilterNaviActivity.naviToggle.performClick();
        assertTrue(Main.settings.isNavigationBarFilter());
        deliver();
        assertTrue(FilterService.isFilterShown());
        // In portrait with the option on, the overlay spans the display width.
        assertEquals(width, FilterService.filterLayout.getLayoutParams().width);

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(landscape);
        // In landscape the width returns to the value measured before the option was set.
        assertEquals(wide, FilterService.filterLayout.getLayoutParams().width);
    }

    @Test
    public void themeChoiceRecreatesMainAndColoursTheNotificationAndScreens() {
        // Option row 0 opens the theme list.
        optionRow(0);
        Activity themes = opened(OptionThemeList.class, 0);
        tapRow(themes, 4);
        assertEquals(4, Main.settings.getThemeStyle());
        // The result recreates Main with the chosen theme.
        returnResult(themes);
        int indigo = ContextCompat.getColor(app, ThemeStyles.colors[4]);
        // Theme 4's colour must reach the notification, the recreated tab's theme and a newly
        // built option screen.
        assertEquals(indigo, note().color);
        assertEquals(indigo, primary(FilterFragment.filterToggle.getContext()));
        assertEquals(indigo, primary(Robolectric.buildActivity(OptionSensitivity.class).setup().get()));
    }
}
