/*
 * Drives the app's filter and flash widgets, their size and style screens opened from Main, the
 * OptionFlash screen and FilterService's torch under Robolectric. Every test shares one
 * AppSettings that setUp installs as Main.settings and FilterService.sharedData, so a value set
 * here is what the activities, widget providers and service read. A widget tap becomes the
 * actionEvent code of the service intent it starts. The tests then hand such intents to a
 * FilterService themselves and check the torch, the notification and the redrawn widget views.
 */
package com.belrinex.eyefilter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The filter and flash widgets, their settings screens, and the flash. */
@RunWith(RobolectricTestRunner.class)
public class WidgetFlashJobsTest {
    private Application app;
    private AppSettings settings;
    /**
     * Shadow of the widget manager: it places widgets of a provider and gives back the view drawn
     * for each id.
     */
    private ShadowAppWidgetManager widgets;
    /**
     * The shadowed camera manager; the flash tests read the torch mode of camera "0" from it.
     */
    private CameraManager camera;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One AppSettings is assigned to both statics so the test, Main and FilterService read and
        // write the same values. A new one per test keeps settings from earlier tests out.
        settings = Main.settings = FilterService.sharedData = new AppSettings(app);
        // flashOn is static and outlives a test, so it is reset before each one.
        FilterService.flashOn = false;
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The camera and flash features, plus a camera "0" that reports a flash unit, let the
        // torch be switched. The last flash test turns FEATURE_CAMERA_FLASH off to reach the
        // unsupported path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics info = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(info).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        camera = app.getSystemService(CameraManager.class);
        shadowOf(camera).addCamera("0", info);
        // With no active network the device looks offline to any code that checks connectivity
        // during these tests.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void filterWidgetDrawsTapTogglesDoubleTapOpensMain() throws Exception {
        // The expected widths are 64 dp for size 3 here, 80 dp for size 5 and 88 dp for size 6 in
        // the other tests; these fit 40 + 8 × size.
        settings.setWidgetSize(3);
        settings.setWidgetFilterIndex(2);
        // Two widgets of one provider are placed so the checks below cover every id, not just the
        // tapped one.
        int[] ids = widgets.createWidgets(WidgetFilter.class, R.layout.widget_filter_icon_0, 2);
        for (int id : ids) assertWidget(id, 64, R.drawable.widget_bg_2, R.drawable.widget_icon_1);
        // Clears the service starts recorded so far, because tap() takes the next started service
        // as the one its taps sent.
        shadowOf(app).clearStartedServices();
        // The single-tap code follows the filter state: 50001 while it is off, 50002 after
        // setFilterOn(true). Then ids[0], which was not tapped, redraws with the _foc icon.
        assertEquals(50001, tap(ids[0], 1));
        settings.setFilterOn(true);
        assertEquals(50002, tap(ids[1], 1));
        assertWidget(ids[0], 64, R.drawable.widget_bg_2, R.drawable.widget_icon_1_foc);
        // Two taps inside the window start no service (-1) and open Main instead.
        assertEquals(-1, tap(ids[0], 2));
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flashWidgetTapSendsTorchCodeAndIconFollowsFlashOn() throws Exception {
        // Size 5 and style 4 give the 80 dp icon on widget_bg_4 checked below.
        // setFlashEnabled(true) lets the tapped code turn the torch on.
        settings.setFlashWidgetSize(5);
        settings.setFlashWidgetStyle(4);
        settings.setFlashEnabled(true);
        int id = widgets.createWidget(WidgetFlash.class, R.layout.widget_flash_icon_0);
        assertWidget(id, 80, R.drawable.widget_bg_4, R.drawable.widget_icon_2);
        shadowOf(app).clearStartedServices();
        // With the flash off a tap sends 10004; once flashOn is set the same tap sends 10005.
        assertEquals(10004, tap(id, 1));
        // The tap only records the intent, so a FilterService is built with code 10004 and started
        // here. idle() runs the work it posted before the torch, notification and widget are
        // checked.
        ServiceController<FilterService> controller = Robolectric.buildService(FilterService.class, new Intent().putExtra("actionEvent", 10004)).create().startCommand(0, 1);
        FilterService service = controller.get();
        idle();
        assertTrue(FilterService.flashOn && shadowOf(camera).getTorchMode("0"));
        // The foreground notification's second action carries the flash-on label.
        assertEquals(app.getString(R.string.noti_edit_type_basic_flash_on), shadowOf(service).getLastForegroundNotification().actions[1].title.toString());
        assertWidget(id, 80, R.drawable.widget_bg_4, R.drawable.widget_icon_2_foc);
        assertEquals(10005, tap(id, 1));
        // The torch goes off with the service.
        controller.destroy();
        assertFalse(FilterService.flashOn || shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void filterWidgetSettingsStoreSizeAndStyle() {
        // Row 1 of the option list opens WidgetFilterList. A size change there sends redraw code
        // 40002, and a style pick returns result 70002.
        widgetSettings(1, WidgetFilterList.class, WidgetFilter.class, R.layout.widget_filter_icon_0, 40002, 70002);
        assertEquals(6, settings.getWidgetSize());
        assertEquals(2, settings.getFilterWidgetStyle());
    }

    @Test
    public void flashWidgetSettingsStoreSizeAndStyle() {
        // Row 2 opens WidgetFlashList, with redraw code 40001 and result 70003.
        widgetSettings(2, WidgetFlashList.class, WidgetFlash.class, R.layout.widget_flash_icon_0, 40001, 70003);
        assertEquals(6, settings.getFlashWidgetSize());
        assertEquals(2, settings.getFlashWidgetStyle());
    }

    @Test
    public void flashScreenAllowsAndToggleFlashDrivesTheTorch() {
        // With the camera permission granted, clicking the switch allows the flash with no dialog,
        // unlike the denied case in the next test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        OptionFlash screen = Robolectric.buildActivity(OptionFlash.class).setup().get();
        // The service is created but not started, so toggleFlash() is called directly. Its
        // start-command path runs only when the test passes an intent in.
        FilterService service = Robolectric.buildService(FilterService.class).create().get();
        // The flash is not yet allowed, so toggling opens OptionFlash and leaves the torch off.
        service.toggleFlash();
        assertEquals(OptionFlash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(FilterService.flashOn);
        screen.findViewById(R.id.flashSwitch).performClick();
        assertTrue(settings.isFlashAllowed());
        service.toggleFlash();
        assertTrue(FilterService.flashOn && shadowOf(camera).getTorchMode("0"));
        // Cleared so the next started service is the one the switch sends when it disallows the
        // flash.
        shadowOf(app).clearStartedServices();
        screen.findViewById(R.id.flashSwitch).performClick();
        assertFalse(settings.isFlashAllowed());
        Intent off = shadowOf(app).getNextStartedService();
        // The switch sends code 40000 when it disallows the flash. Handling it turns the torch off
        // and relabels the notification action.
        assertEquals(40000, off.getIntExtra("actionEvent", 0));
        service.onStartCommand(off, 0, 1);
        assertFalse(FilterService.flashOn || shadowOf(camera).getTorchMode("0"));
        assertEquals(app.getString(R.string.noti_edit_type_basic_flash_off), shadowOf(service).getLastForegroundNotification().actions[1].title.toString());
        // setFlashEnabled(true) allows the flash again, as the following toggle turning the torch
        // on shows. Two toggles then check on and off.
        settings.setFlashEnabled(true);
        service.toggleFlash();
        assertTrue(FilterService.flashOn && shadowOf(camera).getTorchMode("0"));
        service.toggleFlash();
        assertFalse(FilterService.flashOn || shadowOf(camera).getTorchMode("0"));
        // Without the flash feature, toggling only shows a toast and leaves the torch off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        service.toggleFlash();
        assertEquals("Your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertFalse(FilterService.flashOn || shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void flashDialogOpensAppSettingsOrTurnsSwitchOff() {
        // With the camera permission denied, clicking the switch shows a dialog instead of
        // allowing the flash.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        OptionFlash screen = Robolectric.buildActivity(OptionFlash.class).setup().get();
        screen.findViewById(R.id.flashSwitch).performClick();
        // Confirm starts the system app-details screen for a result, with request code 1001.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirm).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals(1001, opened.requestCode);
        screen.findViewById(R.id.flashSwitch).performClick();
        // Close leaves the static switch unchecked and the flash disallowed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogClose).performClick();
        assertFalse(OptionFlash.flashSwitch.isChecked());
        assertFalse(settings.isFlashAllowed());
    }

    /** From Main's Option tab row: a size and a style chosen, each redrawing a placed widget. */
    private void widgetSettings(int row, Class<? extends Activity> screenClass, Class<? extends AppWidgetProvider> provider, int layout, int redraw, int result) {
        // The widget is placed first so the redraw codes below have a view to resize and restyle.
        int id = widgets.createWidget(provider, layout);
        // Main is set up and its tab at index 3 is selected. idle() then lets the option list fill
        // before a row is clicked.
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();
        ListView options = main.findViewById(R.id.optionListView);
        options.performItemClick(options.getChildAt(row), row, row);
        // Main starts the settings screen for a result. The same intent is used to build the
        // screen and to hand its result back to Main.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screenClass.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        idle();
        // Cleared so redrawThrough() reads the intent that the spinner change sends.
        shadowOf(app).clearStartedServices();
        ((Spinner) screen.findViewById(R.id.spinnerWidgetSize)).setSelection(6);
        idle();
        // Spinner position 6 stores size 6 and sends the redraw code. Running that code through
        // FilterService resizes the widget to 88 dp.
        redrawThrough(redraw);
        assertEquals(88, widthDp(id));
        ListView list = screen.findViewById(R.id.listView);
        // Row 2 picks style 2 and sets the result extra. The redraw code follows, and the
        // background becomes widget_bg_2, only after Main receives that result.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(result, shadowOf(screen).getResultIntent().getIntExtra("result", 0));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        redrawThrough(redraw);
        assertEquals(R.drawable.widget_bg_2, resId(widgets.getViewFor(id), R.id.imgWidgetIconBg));
        // A new screen reads the stored style back: of its six rows, only row 2 shows the check
        // mark.
        Activity again = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        idle();
        ListView rows = again.findViewById(R.id.listView);
        assertEquals(6, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, rows.getChildAt(i).findViewById(R.id.imgWidgetCheck).getVisibility());
        }
    }

    /** Checks the next started service carries the code, then runs it through FilterService. */
    private void redrawThrough(int code) {
        // If no service was started, sent is null and the next line fails the test with an
        // exception.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(code, sent.getIntExtra("actionEvent", 0));
        // Each call uses a new service so the intent runs through onStartCommand. Clearing
        // afterwards keeps the service's own starts out of the next check.
        Robolectric.buildService(FilterService.class, sent).create().startCommand(0, 1);
        idle();
        shadowOf(app).clearStartedServices();
    }

    /** Taps the widget taps times, waits until the 300 ms window has closed; returns the code sent, or -1. */
    private int tap(int id, int taps) throws InterruptedException {
        // Clicks go to the icon background view, which is the click target in every widget check
        // here.
        for (int i = 0; i < taps; i++) widgets.getViewFor(id).findViewById(R.id.imgWidgetIconBg).performClick();
        idle();
        // The tap counters stay above zero until the window has decided between a single and a
        // double tap. The loop sleeps in real time and idles the main looper so that decision can
        // run. It gives up after 100 rounds of 50 ms (5 s).
        for (int i = 0; i < 100 && settings.getWidgetTapCount() + settings.getFlashTapCount() > 0; i++) {
            Thread.sleep(50);
            idle();
        }
        Intent sent = shadowOf(app).getNextStartedService();
        // At most one service may be started per tap sequence; a second started intent fails the
        // test.
        assertTrue(sent == null || shadowOf(app).getNextStartedService() == null);
        return sent == null ? -1 : sent.getIntExtra("actionEvent", 0);
    }

    /**
     * Checks the drawn width in dp and the drawable resources of the background and icon views of
     * widget id.
     */
    private void assertWidget(int id, int sizeDp, int background, int icon) {
        View view = widgets.getViewFor(id);
        assertEquals(sizeDp, widthDp(id));
        assertEquals(background, resId(view, R.id.imgWidgetIconBg));
        assertEquals(icon, resId(view, R.id.imgWidgetIcon));
    }

    private int widthDp(int id) {
        View bg = widgets.getViewFor(id).findViewById(R.id.imgWidgetIconBg);
        // Converts the background's layout width from pixels to dp and rounds; for example, 176 px
        // at density 2.0 gives 88.
        return Math.round(bg.getLayoutParams().width / app.getResources().getDisplayMetrics().density);
    }

    private static int resId(View root, int viewId) {
        // Reads the resource id that the image's drawable was loaded from, so the tests compare
        // resources rather than bitmaps.
        return shadowOf(((ImageView) root.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including work posted by the activities,
        // widget providers and service.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
