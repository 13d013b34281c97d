/*
 * Settings screen for the navigation-bar filter option. onCreate builds the themed toolbar and a
 * toggle whose listener is a NaviToggleListener given this activity, and onResume syncs the toggle
 * with Main.settings.isNaviFilter. showFilterOn and showFilterOff save the choice to Main.settings
 * and update the labels. When the main filter is on, they also turn FilterFragment.filterToggle
 * off and on again. The stateChanged flag skips that off-and-on step on the first such call after
 * the screen is created.
 */
package com.belrinex.eyefilter.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.ToggleButton;

public class FilterNaviActivity extends AppCompatActivity
{
	private Context appContext;
	private Activity activity;

	// Title & Feature(Status Bar, Navigation Bar) TextView
	public TextView titleView, featureView;
	
	// Toggle
	public static ToggleButton naviToggle;
	/**
	 * stateChanged starts false. The first showFilterOn or showFilterOff call, or onResume when
	 * the setting is off, sets it to true.
	 */
	Toolbar toolbar;
	
	// 최초 상태변화시 무시하기위한 플래그
	boolean stateChanged = false;
	
    /**
     * Saves the setting before any restart, so the main filter comes back with the navigation
     * option already stored.
     */
    public void showFilterOn()
    {
    	Main.settings.setNaviFilter(true);
    	titleView.setText(R.string.filter_navi_title_on);
		featureView.setText(R.string.filter_navi_feature_on);
		
		// Turning the main toggle off and then on again runs its listener twice. This happens only
		// when the main filter is already on and this isn't the first call since creation.
		if(stateChanged && Main.settings.isFilterOn())
		{
			FilterFragment.filterToggle.setChecked(false);
			FilterFragment.filterToggle.setChecked(true);
			Log.d("FilterNaviActivity", "=======================4");
		}
		stateChanged = true;
    }
    public void showFilterOff()
    {
    	Main.settings.setNaviFilter(false);
    	titleView.setText(R.string.filter_navi_title_off);
		featureView.setText(R.string.filter_navi_feature_off);

		// Same off-and-on step as in showFilterOn, now with the navigation option saved as off.
		if(stateChanged && Main.settings.isFilterOn())
		{
			FilterFragment.filterToggle.setChecked(false);
			FilterFragment.filterToggle.setChecked(true);
			Log.d("FilterNaviActivity", "=======================3");
		}
		stateChanged = true;
    }
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_navi);
        appContext = getApplicationContext();
        this.activity = this;
        
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.navi_title));
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
        	Window window = getWindow();
        	window.setStatusBarColor(Color.parseColor(ThemeColors.colors[Main.settings.getThemeIndex()]));
        }
        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.colors[Main.settings.getThemeIndex()]));
		
		titleView=(TextView) findViewById(R.id.txtNaviTitle);
		featureView=(TextView)findViewById(R.id.txtNaviFeature);
		naviToggle = (ToggleButton)findViewById(R.id.naviSwitch);
		
		// Empty on and off labels leave the themed background drawable as the only sign of the
		// toggle state.
		naviToggle.setBackground(getResources().getDrawable(ThemeColors.toggleBackgrounds[Main.settings.getThemeIndex()]));
        naviToggle.setTextOn("");
        naviToggle.setTextOff("");
        naviToggle.setOnCheckedChangeListener(new NaviToggleListener(this));		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// The listener is already attached, so this setChecked reaches it only if it changes the
		// toggle's state.
		if(Main.settings.isNaviFilter())
		{
			naviToggle.setText("");
			naviToggle.setChecked(true);
			Log.d("FilterNaviActivity", "=======================1");
		}
		else
		{
			naviToggle.setText("");
			naviToggle.setChecked(false);
			// CompoundButton notifies its listener only on a real state change. An already-off
			// toggle therefore triggers no call that would set the flag, so it is set here
			// directly.
			stateChanged = true;
			Log.d("FilterNaviActivity", "=======================2");
		}
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// The static view no longer holds this screen once it is gone.
		naviToggle = null;
	}
  
	// Back Button Handling
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // The back key closes the screen, but this method returns false for every key, back
	    // included.
	    if(keyCode==KeyEvent.KEYCODE_BACK)
	    {
	    	finish();
	    }
	    return false;
	}
	/**
	 * The toolbar's up arrow (android.R.id.home) closes this screen; any other item goes to the
	 * default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

}
