/*
 * Screen that lets the user pick the filter interval from a spinner. onCreate applies the stored
 * theme before inflating the layout. It then fills the spinner from a string array, attaches
 * IntervalSpinnerListener and selects the entry that matches Main.settings.getFilterInterval().
 * The stored interval counts from one while spinner positions count from zero, so the two are
 * offset by one.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class OptionSensitivity extends android.support.v7.app.AppCompatActivity {
	
	Toolbar toolbar;
    /**
     * Refers to the activity itself and is used as the Context when the spinner adapter is built.
     */
    public Context context = this;

    /**
     * Resolves a theme attribute with references followed and returns its color value; a result
     * that is not a color gives 0, which as an ARGB color is fully transparent.
     */
    private int resolveThemeAttribute(int attr) {
        android.util.TypedValue tv = new android.util.TypedValue();
        getTheme().resolveAttribute(attr, tv, true);
        if (tv.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT) {
            return tv.data;
        }
        return 0;
    }

	/**
	 * Must run after super.onCreate and before setContentView so the layout inflates with the
	 * chosen theme. The stored index must be within ThemeStyles.themes, or the lookup throws.
	 * Index 9 is used when nothing is stored.
	 */
	private void applySavedTheme() {
		SharedPreferences prefs = getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE);
		int themeIndex = prefs.getInt("theme_style", 9);
		setTheme(ThemeStyles.themes[themeIndex]);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(resolveThemeAttribute(R.attr.colorPrimaryDark));
		}
	}
	
	public Spinner intervalSpinner;
	
	/**
	 * The items come from R.array.filter_interval_array, so that array's length bounds the
	 * positions the listener can report.
	 */
	public void setupIntervalSpinner() {
		ArrayAdapter<CharSequence> areaAdapter = ArrayAdapter.createFromResource(this.context, R.array.filter_interval_array, R.layout.spinner_item);
		areaAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		this.intervalSpinner.setAdapter(areaAdapter);
	}
	
	public void setIntervalListener() {
		this.intervalSpinner.setOnItemSelectedListener(new IntervalSpinnerListener());
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applySavedTheme();
		setContentView(R.layout.option_sensitivity);

		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.filter_interval));
		
		// Spinner Area
		this.intervalSpinner = (Spinner) findViewById(R.id.spinnerInterval);
		setupIntervalSpinner();
		setIntervalListener();
		// Interval 1 maps to position 0, 2 to position 1, and so on; a stored 0, or a value above
		// the array length, gives a position outside the adapter's range.
		this.intervalSpinner.setSelection(Main.settings.getFilterInterval() - 1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen. False is returned for every key, Back included, so no key is
		// reported as consumed here.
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
	}
}
