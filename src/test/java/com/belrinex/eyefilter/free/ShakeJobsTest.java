/*
 * Robolectric tests cover shake to turn the filter off. OptionShake, ShakeActivity and
 * FilterShakeActivity store a switch and two spinners in Main.settings and start or stop
 * OptionShakeService. That service reads accelerometer samples and sends 10002 once enough shakes
 * arrive. setUp points Main.settings and FilterService.sharedData at one AppSettings and registers
 * an accelerometer. The shake helper builds a fresh service per run, feeds it alternating still
 * and strong samples on Robolectric's clock, then destroys it and returns whatever it started.
 */
package com.belrinex.eyefilter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Shake to turn the filter off. OptionShakeService is instrumented so that its
 * System.currentTimeMillis follows Robolectric's clock (idleFor).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belrinex.eyefilter.free.OptionShakeService")
public class ShakeJobsTest {

    private Application app;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Main.settings = new AppSettings(app);
        // The same object in both static fields, so a value written through either field is the
        // value read through the other.
        FilterService.sharedData = Main.settings;
        FilterService.filterLayout = null;
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Without an added accelerometer, the shadow sensor manager offers no such sensor for the
        // service.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertTexts(int title, int feature, TextView titleView, TextView featureView) {
        assertEquals(app.getString(title), titleView.getText().toString());
        assertEquals(app.getString(feature), featureView.getText().toString());
    }

    private void assertService(Intent intent) {
        assertEquals(OptionShakeService.class.getName(), intent.getComponent().getClassName());
    }

    /** A new service gets a still sample, then shakes strong samples 150 ms apart; returns its 10002, if sent. */
    private Intent shake(int shakes) {
        // Built with create alone; no start intent is delivered.
        ServiceController<OptionShakeService> service = Robolectric.buildService(OptionShakeService.class).create();
        shadowOf(app).clearStartedServices();
        // Sends shakes + 1 samples, the first one still. For example, shake(3) sends 0, 20, 0, 20
        // at 150, 300, 450 and 600 ms: three changes of reading.
        for (int i = 0; i <= shakes; i++) {
            // The clock is advanced before each sample, so the instrumented
            // System.currentTimeMillis sees the samples 150 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            float v = i % 2 * 20f;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {v, v, v}).build());
        }
        // Destroyed so its listener cannot receive the next run's samples.
        service.destroy();
        Intent sent = shadowOf(app).getNextStartedService();
        // Anything started must carry 10002. Null means the threshold was not reached.
        assertTrue(sent == null || sent.getIntExtra("actionEvent", 0) == 10002);
        return sent;
    }

    @Test
    public void optionShakeStoresSwitchAndSpinnersAndShowsThemAgain() {
        OptionShake screen = Robolectric.buildActivity(OptionShake.class).setup().get();
        idle();
        // switchShake is static, so after the second setup below it refers to the new screen's
        // switch.
        OptionShake.switchShake.performClick();
        assertTrue(Main.settings.isShakeEnabled());
        assertTexts(R.string.shake_toggle_title_on, R.string.shake_toggle_feature_on, screen.titleView, screen.featureView);
        // Turning the switch on starts OptionShakeService.
        assertService(shadowOf(app).getNextStartedService());
        screen.countSpinner.setSelection(2);
        screen.vibrationSpinner.setSelection(1);
        // Idling lets the spinner callbacks store count 2 and vibration 1.
        idle();
        assertEquals(2, Main.settings.getShakeCount());
        assertEquals(1, Main.settings.getShakeVibration());

        // A second screen reads the stored values back into its switch and spinners.
        OptionShake again = Robolectric.buildActivity(OptionShake.class).setup().get();
        idle();
        assertTrue(OptionShake.switchShake.isChecked());
        assertEquals(2, again.countSpinner.getSelectedItemPosition());
        assertEquals(1, again.vibrationSpinner.getSelectedItemPosition());
        OptionShake.switchShake.performClick();
        assertFalse(Main.settings.isShakeEnabled());
        assertTexts(R.string.shake_toggle_title_off, R.string.shake_toggle_feature_off, again.titleView, again.featureView);
        // Turning the switch off stops the service.
        assertService(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void threeShakesTurnTheShownFilterOffAndVibrate() {
        Main.settings.setShakeEnabled(true);
        // 10001 shows the filter, and with shake enabled FilterService also starts
        // OptionShakeService.
        ServiceController<FilterService> filter = Robolectric.buildService(FilterService.class,
                new Intent(app, FilterService.class).putExtra("actionEvent", 10001)).create().startCommand(0, 1);
        assertTrue(FilterService.isFilterShown());
        boolean shakeStarted = false;
        // Drains the whole queue, because other services may be started along with the shake
        // service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            shakeStarted |= i.getComponent().getClassName().equals(OptionShakeService.class.getName());
        }
        assertTrue(shakeStarted);

        // With the default count setting, three shakes are enough.
        Intent off = shake(3);
        // The service's 10002 is handed to the running FilterService, which hides the filter and
        // clears the setting.
        filter.get().onStartCommand(off, 0, 2);
        assertFalse(FilterService.isFilterShown());
        assertFalse(Main.settings.isFilterEnabled());
        // The default vibration setting gives a 500 ms vibration.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void countSettingsNeedSixOrNineAndNothingHappensWhenOffOrFewer() {
        Main.settings.setShakeEnabled(true);
        Main.settings.setFilterEnabled(true);
        // Count setting 1 needs six shakes, and vibration setting 1 gives no vibration.
        Main.settings.setShakeCount(1);
        Main.settings.setShakeVibration(1);
        assertNull(shake(5));
        assertTrue(Main.settings.isFilterEnabled());
        assertNotNull(shake(6));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Turned back on for the next threshold run, which needs the filter setting on.
        Main.settings.setFilterEnabled(true);
        // Count setting 2 needs nine shakes: eight send nothing.
        Main.settings.setShakeCount(2);
        assertNull(shake(8));
        assertNotNull(shake(9));

        Main.settings.setShakeCount(0);
        // The filter is off after the previous send, so even three shakes send nothing.
        assertNull(shake(3));
        Main.settings.setFilterEnabled(true);
        Main.settings.setShakeEnabled(false);
        // With shake disabled, shaking leaves an enabled filter untouched.
        assertNull(shake(3));
        assertTrue(Main.settings.isFilterEnabled());
    }

    @Test
    public void stopCodeStopsTheShakeService() {
        Robolectric.buildService(OptionShakeService.class,
                new Intent(app, OptionShakeService.class).putExtra("actionEvent", 70005)).create().startCommand(0, 1);
        assertService(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void shakeAndFilterShakeScreensShareSettingsAndService() {
        Main.settings.setShakeEnabled(true);
        Main.settings.setShakeCount(1);
        Main.settings.setShakeVibration(1);
        // Both screens share Main.settings, so ShakeActivity opens with the values set above.
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        idle();
        assertTrue(ShakeActivity.shakeSwitch.isChecked());
        assertEquals(1, shake.countSpinner.getSelectedItemPosition());
        assertEquals(1, shake.vibrationSpinner.getSelectedItemPosition());
        ShakeActivity.shakeSwitch.performClick();
        assertFalse(Main.settings.isShakeOn());
        assertTexts(R.string.shake_toggle_title_off, R.string.shake_toggle_feature_off, shake.titleView, shake.featureView);
        assertService(shadowOf(app).getNextStoppedService());

        // FilterShakeActivity reads the same settings: the switch was just turned off, and the
        // count is still 1.
        FilterShakeActivity other = Robolectric.buildActivity(FilterShakeActivity.class).setup().get();
        idle();
        assertFalse(FilterShakeActivity.shakeToggle.isChecked());
        assertEquals(1, other.shakeSpinner.getSelectedItemPosition());
        other.shakeSpinner.setSelection(2);
        idle();
        assertEquals(2, Main.settings.getShakeCount());
        shadowOf(app).clearStartedServices();
        // The toggle's start is the only one left in the cleared queue.
        FilterShakeActivity.shakeToggle.performClick();
        assertTrue(Main.settings.isShakeEnabled());
        assertTexts(R.string.shake_toggle_title_on, R.string.shake_toggle_feature_on, other.titleView, other.featureView);
        assertService(shadowOf(app).getNextStartedService());
    }
}
