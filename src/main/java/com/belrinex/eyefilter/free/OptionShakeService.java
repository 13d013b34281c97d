/*
 * Background service that watches the accelerometer and turns the eye filter off when the device
 * is shaken enough times within a short window. onCreate registers for accelerometer events and
 * onDestroy unregisters them; onStartCommand puts the service in the foreground with a
 * notification and can stop it on request. Events are sampled at most once per 100 ms, and each
 * sample becomes a jump score. Strong jumps are counted, and reaching the configured count clears
 * FilterService.sharedData's enabled flag and sends FilterService action 10002.
 */
package com.belrinex.eyefilter.free;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class OptionShakeService extends Service implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor accelerometer;
	
	/**
	 * The last* values hold the previous sampled reading and start at 0, so the first sample is
	 * compared against zero.
	 */
	private float currentX, currentY, currentZ, lastX, lastY, lastZ;
	private float shakeAcceleration;
	/**
	 * Starts at 0, so the first gap is the whole current time in milliseconds and the first score
	 * comes out close to zero.
	 */
	private long lastUpdateTime;
	
	private NotificationManager notificationManager;
	private Notification.Builder notificationBuilder;
	private NotificationChannel notificationChannel;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer no listener is registered, so the service runs but
		// never reacts.
		if (this.accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	@Override
	public void onDestroy() {
		if (this.sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}
	
	/**
	 * Number of strong jumps in the current window; the timer resets it 2 s after the first jump,
	 * and it is also reset after the threshold is reached.
	 */
	int shakeCount = 0;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (FilterService.sharedData.isShakeEnabled()) {
			if (FilterService.sharedData.isFilterEnabled()) {
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					long currentTime = System.currentTimeMillis();
					long diffInMillis = (currentTime - this.lastUpdateTime);
					// Events less than 100 ms after the last sample are ignored, and the last
					// values move only on sampled events.
					if (diffInMillis > 100) {
						this.lastUpdateTime = currentTime;
						this.currentX = event.values[SensorManager.DATA_X];
						this.currentY = event.values[SensorManager.DATA_Y];
						this.currentZ = event.values[SensorManager.DATA_Z];
						// The change in the summed axes per millisecond, scaled by 10000. For
						// example, a sum change of 40 over 110 ms gives 40 / 110 * 10000 ≈ 3636,
						// which is above the 3000 cut.
						this.shakeAcceleration = Math.abs(this.currentX + this.currentY + this.currentZ - this.lastX - this.lastY - this.lastZ) / diffInMillis * 10000;
						
						// Shake Count Reset
						if (this.shakeAcceleration > 3000) {
							shakeCount++;
							if (shakeCount == 1) {
								// Only the first jump of a window starts a timer, which sets the
								// count to zero 2000 ms later whether or not the threshold was
								// reached.
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										shakeCount = 0;
									}
								}, 2000);
							}
							
							int shakeThreshold = 9;
							
							// Setting 0 needs 3 jumps, setting 1 needs 6 and any other value needs
							// 9.
							if (FilterService.sharedData.getShakeCount() == 0) {
								shakeThreshold = 3;
							} else if (FilterService.sharedData.getShakeCount() == 1) {
								shakeThreshold = 6;
							}
							
							if (shakeCount >= shakeThreshold) {
								if (FilterService.sharedData.isFilterEnabled()) {
									FilterService.sharedData.setFilterEnabled(false);
									
									Intent disableFilterService = new Intent(OptionShakeService.this, FilterService.class);
									disableFilterService.putExtra("actionEvent", 10002);
									if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
										OptionShakeService.this.startService(disableFilterService);
									} else {
										OptionShakeService.this.startForegroundService(disableFilterService);
									}
									
									// Vibrates for 500 ms only when the vibration setting is 0.
									if (FilterService.sharedData.getShakeVibration() == 0) {
										Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
										v.vibrate(500);
									}
									
								}
								shakeCount = 0;
							}
						}
						
						this.lastX = event.values[SensorManager.DATA_X];
						this.lastY = event.values[SensorManager.DATA_Y];
						this.lastZ = event.values[SensorManager.DATA_Z];
					}
				}
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// These steps run on every start command, so the channel and notification are built again
		// each time; the fixed id 203 keeps a single foreground notification.
		this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			this.notificationBuilder = new Notification.Builder(this);
		} else {
			this.notificationChannel = new NotificationChannel("203", "EyeFilterShakeService", NotificationManager.IMPORTANCE_LOW);
			this.notificationManager.createNotificationChannel(this.notificationChannel);
			this.notificationBuilder = new Notification.Builder(this, this.notificationChannel.getId());
		}
		this.notificationBuilder.setSmallIcon(R.drawable.ic_option_shake).setContentTitle("EyeFilterShakeService").setContentIntent(PendingIntent.getActivity(this.getBaseContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
		startForeground(203, this.notificationBuilder.build());
		
		// Has Action
		if (intent != null) {
			try {
				if (intent.getIntExtra("actionEvent", 0) == 70005) {
					Log.d("OptionShakeService", "ACTCIN : RETURN_SETTING_SHAKE_STOP");
					Intent stopIntent = new Intent(OptionShakeService.this, OptionShakeService.class);
					stopService(stopIntent);
				}
			} catch (Exception ex) {
			}
		}
		return START_STICKY;
	}
	
}
