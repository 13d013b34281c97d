/*
 * Settings screen for the shake option. onCreate builds the themed toolbar, a toggle with a
 * ShakeToggleListener, and a spinner filled from R.array.shake_count_array with a
 * ShakeCountSpinnerListener. The toggle is set from Main.settings.isShakeOn and the spinner from
 * Main.settings.getShakeCountIndex. onResume re-reads the shake setting so the toggle matches the
 * stored value each time the screen returns.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

public class FilterShakeActivity extends AppCompatActivity
{
	Toolbar toolbar;
	
	public Context context;
	
	/**
	 * Sets context to this activity.
	 */
	public FilterShakeActivity()
	{
		context=this;
	}
	
	// TextViews
	public TextView titleView, featureView;
	
	// Spinners
	public Spinner shakeSpinner;

	/**
	 * Must run after shakeSpinner is looked up. spinner_item styles the closed spinner, and the
	 * platform's simple_spinner_dropdown_item styles each row of the open list.
	 */
	public void populateShakeSpinner()
	{
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.shake_count_array,
				 						 	  R.layout.spinner_item);
		 
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 shakeSpinner.setAdapter(adapter);
	}
	
	public void setSpinnerListener()
	{
		shakeSpinner.setOnItemSelectedListener(new ShakeCountSpinnerListener());	
	}

	// Toggle
	public static ToggleButton shakeToggle;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_shake);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.shake_title));
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
        	Window window = getWindow();
        	window.setStatusBarColor(Color.parseColor(ThemeColors.colors[Main.settings.getThemeIndex()]));
        }
        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.colors[Main.settings.getThemeIndex()]));
		
		titleView=(TextView) findViewById(R.id.txtShakeTitle);
		featureView=(TextView)findViewById(R.id.txtShakeFeature);
		
		shakeToggle = (ToggleButton)findViewById(R.id.shakeSwitch);
    	// The theme index picks the toggle background drawable from ThemeColors.toggleBackgrounds.
    	shakeToggle.setBackground(getResources().getDrawable(ThemeColors.toggleBackgrounds[Main.settings.getThemeIndex()]));
        shakeToggle.setTextOn("");
        shakeToggle.setTextOff("");
        
        // The listener is attached before the saved state is restored, so the setChecked below
        // reaches it whenever it changes the toggle.
        shakeToggle.setOnCheckedChangeListener(new ShakeToggleListener(this));
        
		if(Main.settings.isShakeOn())
		{
			shakeToggle.setText("");
			shakeToggle.setChecked(true);
		}
		else
		{
			shakeToggle.setText("");
			shakeToggle.setChecked(false);
		}
		//Spinner Views
		shakeSpinner = (Spinner)findViewById(R.id.spinnerShake);

		//Populate Spinner and add listener to Spinner
		populateShakeSpinner();
		// The adapter and listener are in place before setSelection, which needs an index within
		// the count of entries in shake_count_array.
		setSpinnerListener();
		shakeSpinner.setSelection(Main.settings.getShakeCountIndex());
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Repeats the onCreate sync, so a setting changed while this screen was in the background
		// shows when it returns.
		if(Main.settings.isShakeOn())
		{
			shakeToggle.setText("");
			shakeToggle.setChecked(true);
		}
		else
		{
			shakeToggle.setText("");
			shakeToggle.setChecked(false);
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
		shakeToggle = null;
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
