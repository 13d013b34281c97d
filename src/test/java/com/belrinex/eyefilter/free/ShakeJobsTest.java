package com.belrinex.eyefilter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Issue 6: shake to turn the filter off. */
@RunWith(RobolectricTestRunner.class)
public class ShakeJobsTest {

    private Application app;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Main.settings = new AppSettings(app);
        FilterService.sharedData = null;
        FilterService.filterLayout = null;
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    @Test
    public void probe() throws Exception {
        FilterService.sharedData = new AppSettings(app);
        FilterService.sharedData.setShakeEnabled(true);
        FilterService.sharedData.setFilterEnabled(true);
        OptionShakeService s = Robolectric.buildService(OptionShakeService.class).create().get();
        java.lang.reflect.Field f = OptionShakeService.class.getDeclaredField("lastUpdateTime");
        f.setAccessible(true);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, 0}).build());
        System.out.println("PROBE " + f.get(s) + " listeners=" + sensors.getListeners().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, 0}).build());
        System.out.println("PROBE " + f.get(s));
    }
}
