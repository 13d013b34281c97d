/*
 * Screen for the shake-to-disable feature: a switch turns it on or off, and two spinners choose
 * how many shakes are needed and whether the phone vibrates. Toggling the switch writes
 * Main.settings.setShakeEnabled and starts or stops OptionShakeService, using
 * startForegroundService from Android O on. Each spinner is filled from a string array and given
 * its listener, then set to the stored count or vibration value, and those values are used
 * directly as spinner positions. onResume re-reads the stored flag so the switch matches the
 * setting each time the screen returns.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

public class OptionShake extends android.support.v7.app.AppCompatActivity {

	Toolbar toolbar;
	public Context context = this;
	public TextView titleView, featureView;
	/**
	 * Static and reassigned in each onCreate; onResume reads it, so onCreate must have set it
	 * first.
	 */
	public static SwitchCompat switchShake;

	private int resolveThemeAttribute(int attr) {
		android.util.TypedValue tv = new android.util.TypedValue();
		getTheme().resolveAttribute(attr, tv, true);
		if (tv.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT) {
			return tv.data;
		}
		return 0;
	}

	private void applySavedTheme() {
		SharedPreferences prefs = getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE);
		int themeIndex = prefs.getInt("theme_style", 9);
		setTheme(ThemeStyles.themes[themeIndex]);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(resolveThemeAttribute(R.attr.colorPrimaryDark));
		}
	}
	
	public Spinner countSpinner;
	public Spinner vibrationSpinner;
	
	public void setupCountSpinner() {
		ArrayAdapter<CharSequence> areaAdapter = ArrayAdapter.createFromResource(this.context, R.array.shake_count_array, R.layout.spinner_item);
		areaAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		this.countSpinner.setAdapter(areaAdapter);
	}
	
	public void setCountListener() {
		this.countSpinner.setOnItemSelectedListener(new ShakeCountSpinnerListener());
	}
	
	public void setupVibrationSpinner() {
		ArrayAdapter<CharSequence> areaAdapter = ArrayAdapter.createFromResource(this.context, R.array.shake_vibration_array, R.layout.spinner_item);
		areaAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		this.vibrationSpinner.setAdapter(areaAdapter);
	}
	
	public void setVibrationListener() {
		this.vibrationSpinner.setOnItemSelectedListener(new ShakeVibrationSpinnerListener());
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applySavedTheme();
		setContentView(R.layout.option_shake);

		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.shake_title));
		
		// Switch Area
		this.titleView = (TextView) findViewById(R.id.txtShakeTitle);
		this.featureView = (TextView) findViewById(R.id.txtShakeFeature);

		switchShake = (SwitchCompat) findViewById(R.id.shakeSwitch);
		// Empty on and off labels, so only the track and thumb show.
		switchShake.setTextOn("");
		switchShake.setTextOff("");
		switchShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Main.settings.setShakeEnabled(true);
					titleView.setText(R.string.shake_toggle_title_on);
					featureView.setText(R.string.shake_toggle_feature_on);
					
					// From Android O a service started from the background must go through
					// startForegroundService; OptionShakeService calls startForeground in
					// onStartCommand to meet that requirement.
					Intent shakeService = new Intent(context, OptionShakeService.class);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
						context.startService(shakeService);
					} else {
						context.startForegroundService(shakeService);
					}
				} else {
					Main.settings.setShakeEnabled(false);
					titleView.setText(R.string.shake_toggle_title_off);
					featureView.setText(R.string.shake_toggle_feature_off);
					
					// Stopping the service runs its onDestroy, which unregisters the accelerometer
					// listener.
					context.stopService(new Intent(context, OptionShakeService.class));
				}
			}
		});
		// The listener is already attached here, so a setChecked call that changes the state also
		// runs it. That writes the setting again and starts or stops the service.
		if (Main.settings.isShakeEnabled()) {
			switchShake.setText("");
			switchShake.setChecked(true);
		} else {
			switchShake.setText("");
			switchShake.setChecked(false);
		}
		
		// Spinner Area
		this.countSpinner = (Spinner) findViewById(R.id.spinnerShakeCount);
		setupCountSpinner();
		setCountListener();
		// The stored count is the spinner position itself; OptionShakeService reads 0 as 3 shakes,
		// 1 as 6 and any other value as 9.
		this.countSpinner.setSelection(Main.settings.getShakeCount());
		
		this.vibrationSpinner = (Spinner) findViewById(R.id.spinnerShakeVibration);
		setupVibrationSpinner();
		setVibrationListener();
		// A vibration setting of 0 is the value OptionShakeService treats as vibrate when the
		// filter is turned off.
		this.vibrationSpinner.setSelection(Main.settings.getShakeVibration());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Brings the switch back in line with the stored flag each time the screen returns.
		if (Main.settings.isShakeEnabled()) {
			switchShake.setText("");
			switchShake.setChecked(true);
		} else {
			switchShake.setText("");
			switchShake.setChecked(false);
		}
	}
}
