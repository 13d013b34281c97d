/*
 * Lets the user turn shake control on or off and pick a shake count and a vibration setting.
 * onCreate applies the stored theme, then wires the switch and both spinners to their listeners
 * and initialises them from Main.settings. onResume re-reads only the on/off state, so the switch
 * matches a setting changed while the screen was hidden. Back, the up arrow and the home button
 * all finish the screen, the last also returning RESULT_OK with result 40000.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Settings screen for shake control: an on/off switch plus count and vibration spinners, all
 * backed by Main.settings.
 */
public class ShakeActivity extends android.support.v7.app.AppCompatActivity 
{
	Toolbar toolbar;
	public TextView titleView;
	public TextView featureView;
	public static SwitchCompat shakeSwitch;
	public Spinner countSpinner;
	public Spinner vibrationSpinner;
	public Context context = this;

	// Returns the color of a theme attribute, or 0 if the attribute is not a color
	private int resolveThemeColor(int attr)
	{
		TypedValue colorValue = new TypedValue();
		getTheme().resolveAttribute(attr, colorValue, true);
		return (colorValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && colorValue.type <= TypedValue.TYPE_LAST_COLOR_INT) ? colorValue.data: 0;
	}
	/**
	 * Runs before setContentView so the theme applies to the inflated views; the stored index,
	 * defaulting to 9, must lie within ThemeStyles.themes.
	 */
	private void applyTheme()
	{
		final int theme = getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE).getInt("theme_style", 9);
		setTheme(ThemeStyles.themes[theme]);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(resolveThemeColor(R.attr.colorPrimaryDark));
		}
	}
	/**
	 * Entries come from shake_count_array; onCreate uses the stored shake count as a position in
	 * this array, so it must be smaller than the array length.
	 */
	public void setupCountSpinner()
	{
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.shake_count_array, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countSpinner.setAdapter(adapter);
	}
	public void setCountListener()
	{
		countSpinner.setOnItemSelectedListener(new ShakeCountSpinnerListener());
	}
	public void setupVibrationSpinner()
	{
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.shake_vibration_array, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vibrationSpinner.setAdapter(adapter);
	}
	public void setVibrationListener()
	{
		vibrationSpinner.setOnItemSelectedListener(new ShakeVibrationSpinnerListener());
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		applyTheme();
		setContentView(R.layout.option_shake);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String title = getResources().getString(R.string.shake_title);
		getSupportActionBar().setTitle(title);
		titleView = (TextView) findViewById(R.id.txtShakeTitle);
		featureView = (TextView) findViewById(R.id.txtShakeFeature);
		shakeSwitch = (SwitchCompat) findViewById(R.id.shakeSwitch);
		// Empty on and off texts leave the switch without a label in either state.
		shakeSwitch.setTextOn("");
		shakeSwitch.setTextOff("");
		// The listener is attached before the stored state is applied, so setChecked below can
		// invoke ShakeSwitchListener whenever the stored state differs from the switch's initial
		// state.
		shakeSwitch.setOnCheckedChangeListener(new ShakeSwitchListener(this));
		boolean shake = Main.settings.isShakeEnabled();
		if (shake)
		{
			shakeSwitch.setText("");
			shakeSwitch.setChecked(true);
		}
		else
		{
			shakeSwitch.setText("");
			shakeSwitch.setChecked(false);
		}
		countSpinner = (Spinner) findViewById(R.id.spinnerShakeCount);
		setupCountSpinner();
		setCountListener();
		int count = Main.settings.getShakeCount();
		countSpinner.setSelection(count);
		vibrationSpinner = (Spinner) findViewById(R.id.spinnerShakeVibration);
		setupVibrationSpinner();
		setVibrationListener();
		// Like the count, the stored vibration value is used directly as a position in
		// shake_vibration_array.
		int vibration = Main.settings.getShakeVibration();
		vibrationSpinner.setSelection(vibration);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The static view no longer holds this screen once it is gone.
		shakeSwitch = null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		// Back finishes the screen and still returns false, reporting the key as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-reading here keeps the switch in step with a setting changed while this screen was
		// paused.
		boolean shake = Main.settings.isShakeEnabled();
		if (shake)
		{
			shakeSwitch.setText("");
			shakeSwitch.setChecked(true);
		}
		else
		{
			shakeSwitch.setText("");
			shakeSwitch.setChecked(false);
		}
	}
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		// Returns result 40000 with RESULT_OK, which only a caller that started this screen for a
		// result can see, then closes the screen.
		Intent returnIntent = getIntent();
		returnIntent.putExtra("result", 40000);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
