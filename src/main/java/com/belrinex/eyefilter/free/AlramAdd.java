/*
 * Lets the user create a new alarm. initViews builds the themed toolbar and views, then hands this
 * activity to the listeners for the time area, the filter toggle and the save and cancel buttons.
 * scheduleAlarm reads the seven weekday checkboxes into a boolean array and takes the stored index
 * from FilterService.database. It then registers a broadcast to EventReceiver with AlarmManager: a
 * daily repeating alarm if any day is checked, a one-time alarm if none is. The trigger time comes
 * from the static hourOfDay and minuteOfHour fields, so these must be set before scheduleAlarm
 * runs. filterToggle is static too, and scheduleAlarm reads it through the class name.
 */
package com.belrinex.eyefilter.free;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Calendar;

public class AlramAdd extends AppCompatActivity
{
	public Context context;
	/**
	 * Storing this in context lets initViews cast it back to AlramAdd and hand the activity to
	 * each listener.
	 */
	public AlramAdd()
	{
		context = this;
	}
	
	// ActionBar 
	Toolbar toolbar;
		
	// ClockView
	ImageView noneClockImage;
	TextView noneMessageView;
	TextView hourView, minuteView, divisionView;
	
	private FrameLayout timeLayout;
	private Button saveButton, cancelButton;
	//Calendar
	Calendar calendar;

	//Set AlarmTime
	public static int hourOfDay=0, minuteOfHour=0;

	//Alram Filter
	public TextView filterTitleView, filterFeatureView;
	/**
	 * Static, so one slot is shared by every AlramAdd: it holds the toggle of whichever screen
	 * last ran initViews, and scheduleAlarm reads the filter flag from there.
	 */
	public static ToggleButton filterToggle;

	//WeekDay Checkbox
	CheckBox weekDay1Check, weekDay2Check, weekDay3Check, weekDay4Check, weekDay5Check, weekDay6Check, weekDay7Check;
	
	//RexString
	String alarmTitleText, alarmCycleText, alarmDayText;
	
	/**
	 * Must run after setContentView, because every findViewById here searches the inflated layout
	 * and would return null before it.
	 */
	public void initViews()
	{
		// ActionBar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.alram_title));
		
        // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default status bar and only the toolbar is tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
        	Window window = getWindow();
        	// The theme index picks a color string from ThemeColors.colors; Color.parseColor
        	// throws IllegalArgumentException on a string it can't parse.
        	window.setStatusBarColor(Color.parseColor(ThemeColors.colors[Main.settings.getThemeIndex()]));
        }
        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.colors[Main.settings.getThemeIndex()]));
		
		//NoneAlram Message View
        noneClockImage = (ImageView)findViewById(R.id.imgNoneClock);
        noneMessageView = (TextView) findViewById(R.id.txtNoneMsg);
        
		//TimerHourView & MinuteView
		hourView = (TextView) findViewById(R.id.txtTimeHour);
		divisionView = (TextView) findViewById(R.id.txtTimeDivision);
		minuteView = (TextView) findViewById(R.id.txtTimeMinute);
        timeLayout = (FrameLayout) findViewById(R.id.flTime);
        timeLayout.setOnClickListener(new AddTimeClickListener((AlramAdd)context));
        
        // WeekDay CheckBoxes
    	weekDay1Check = (CheckBox)findViewById(R.id.chkWeekDay1);
    	weekDay2Check = (CheckBox)findViewById(R.id.chkWeekDay2);
    	weekDay3Check = (CheckBox)findViewById(R.id.chkWeekDay3);
    	weekDay4Check = (CheckBox)findViewById(R.id.chkWeekDay4);
    	weekDay5Check = (CheckBox)findViewById(R.id.chkWeekDay5);
    	weekDay6Check = (CheckBox)findViewById(R.id.chkWeekDay6);
    	weekDay7Check = (CheckBox)findViewById(R.id.chkWeekDay7);
    	
    	//WeekDay CheckBoxes 정지상태
    	weekDay1Check.setButtonDrawable(getResources().getDrawable(ThemeColors.boxes[Main.settings.getThemeIndex()]));
    	weekDay2Check.setButtonDrawable(getResources().getDrawable(ThemeColors.boxes[Main.settings.getThemeIndex()]));
    	weekDay3Check.setButtonDrawable(getResources().getDrawable(ThemeColors.boxes[Main.settings.getThemeIndex()]));
    	weekDay4Check.setButtonDrawable(getResources().getDrawable(ThemeColors.boxes[Main.settings.getThemeIndex()]));
    	weekDay5Check.setButtonDrawable(getResources().getDrawable(ThemeColors.boxes[Main.settings.getThemeIndex()]));
    	weekDay6Check.setButtonDrawable(getResources().getDrawable(ThemeColors.boxes[Main.settings.getThemeIndex()]));
    	weekDay7Check.setButtonDrawable(getResources().getDrawable(ThemeColors.boxes[Main.settings.getThemeIndex()]));
        
        // AlramFilter TitleAndFeature, ToggleButton
        filterTitleView = (TextView)findViewById(R.id.txtAlramFilterTitle);
        filterFeatureView = (TextView)findViewById(R.id.txtAlramFilterFeature);
        
        filterToggle = (ToggleButton)findViewById(R.id.toggleSwitch);
        
    	filterToggle.setBackground(getResources().getDrawable(ThemeColors.toggleBackgrounds[Main.settings.getThemeIndex()]));
		// Empty on and off labels leave the themed background drawable as the only sign of the
		// toggle state.
		filterToggle.setTextOn("");
		filterToggle.setTextOff("");
		// The listener is attached before setChecked(false). It is therefore notified only if the
		// layout started the toggle checked, since CompoundButton calls its listener just on a
		// real state change.
		filterToggle.setOnCheckedChangeListener(new AddToggleListener((AlramAdd)context));
		filterToggle.setChecked(false);
		
        //Save&Cancel Button
        saveButton = (Button)findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new AddSaveClickListener((AlramAdd)context));
        
        cancelButton = (Button)findViewById(R.id.btnCancel);   
        cancelButton.setOnClickListener(new AddCancelClickListener((AlramAdd)context));
	}
	
	/**
	 * Builds today's date at hourOfDay:minuteOfHour with seconds and milliseconds at zero, and
	 * moves it one day ahead if that moment has passed. Example: at 14:30 with 9:00 set, today
	 * 09:00 is earlier, so INTERVAL_DAY (86,400,000 ms) is added and the result is tomorrow 09:00.
	 * With 15:00 set it stays today. The test is strict, so a time equal to now is not moved.
	 */
	private long computeTriggerTime() 
	{
    	long currentTime = System.currentTimeMillis();
    	//Create calendar with provided hour and minute
    	//with the current date.
    	Calendar alarmTime = Calendar.getInstance();
    	alarmTime.set(Calendar.HOUR_OF_DAY, hourOfDay);  	 	
    	alarmTime.set(Calendar.MINUTE, minuteOfHour);
    	// Zeroing seconds and milliseconds makes the alarm fire on the minute rather than at the
    	// current second offset.
    	alarmTime.set(Calendar.SECOND, 0);
    	alarmTime.set(Calendar.MILLISECOND, 0);
    	/* 
    	 * The above is trigger time
    	 * now check to see if the trigger time is before the current time.
    	 * If it is, add 24 hrs to it
    	 */
    	long triggerTime = alarmTime.getTimeInMillis();
    	if(currentTime > triggerTime)   		
    	{
    		triggerTime += AlarmManager.INTERVAL_DAY;
    	}
    	return triggerTime;
	}
	
	/**
	 * Picks a repeating or a one-time alarm from the checkbox state and registers it under the
	 * index read from the database. Both branches use the same action and request code, and a
	 * toast confirms the result either way.
	 */
	public void scheduleAlarm() 
	{
    	//Process WeekDays
    	boolean[] dayOfWeek = new boolean[8];
    	// Slot 0 stays false so that slots 1 to 7 line up with weekDay1Check to weekDay7Check.
    	dayOfWeek[0] = false; // not being used in this design
    	dayOfWeek[1] = weekDay1Check.isChecked();
    	dayOfWeek[2] = weekDay2Check.isChecked();
    	dayOfWeek[3] = weekDay3Check.isChecked();
    	dayOfWeek[4] = weekDay4Check.isChecked();
    	dayOfWeek[5] = weekDay5Check.isChecked();
    	dayOfWeek[6] = weekDay6Check.isChecked();
    	dayOfWeek[7] = weekDay7Check.isChecked();
    	
    	//Check whether any weekday is selected
    	int found=0;
    	// Stops at the first checked day. found stays 0 only when all seven boxes are unchecked.
    	for(boolean b : dayOfWeek)
    	{
    		if(b)
    		{
    			found =1;
    			break;
            }
    	}
    	
    	// FilterService.cursor is a static shared cursor, so the previous one is closed before it
    	// is replaced with the index query.
    	if(FilterService.cursor!=null) FilterService.cursor.close();
    	FilterService.cursor=null;
    	FilterService.cursor=FilterService.database.selectAlarmIdx();
		String idx="0";
    	// An empty result leaves idx at "0". Integer.parseInt throws NumberFormatException if the
    	// column holds non-numeric text.
    	if(FilterService.cursor.moveToFirst())
		{
			idx=FilterService.cursor.getString(FilterService.cursor.getColumnIndex("alramIdx"));
		}
    	int aIdx = Integer.parseInt(idx);
		// found is either 1 or 0, so exactly one branch runs.
		if(found==1)
		{
			long wakeUpTime = computeTriggerTime();
			Intent intentAlarm = new Intent(context, EventReceiver.class);
			intentAlarm.setAction("ACTION.Alram.FilterService");
			//Flag specifies if this is a one time or repeating alarm
	    	intentAlarm.putExtra("alramOneTime", false);
	    	// The filter flag is read from the static toggle at scheduling time and travels with
	    	// the alarm as an extra.
	    	intentAlarm.putExtra("alramFilterFlag", AlramAdd.filterToggle.isChecked());
	    	intentAlarm.putExtra("alramDayOfWeek", dayOfWeek);
	    	intentAlarm.putExtra("alramIdx", aIdx);
	    	// aIdx is the request code. With flags 0, a broadcast PendingIntent that matches on
	    	// request code and action is returned as it already exists, with its old extras.
	    	PendingIntent reoccurringReminder = 
	    			PendingIntent.getBroadcast(context, aIdx, 
	    			intentAlarm, 0);
	    	
	    	//Get the AlarmManager Service
	    	AlarmManager alarmManager 
	    			= (AlarmManager)getSystemService(ALARM_SERVICE);
	
	    	//Register daily reoccurring reminder
	    	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
	    			wakeUpTime,AlarmManager.INTERVAL_DAY,  	 
	    			reoccurringReminder);
		}else if(found==0)
		{
			// No weekday checked: the alarm fires once. alramOneTime is true and no day array is
			// attached.
			long wakeUpTime = computeTriggerTime();
			Intent intentAlarm = new Intent(context, EventReceiver.class);   	 		
	    	intentAlarm.setAction("ACTION.Alram.FilterService");     	 		
	    	intentAlarm.putExtra("alramOneTime", true);
	    	intentAlarm.putExtra("alramFilterFlag", AlramAdd.filterToggle.isChecked());
	    	intentAlarm.putExtra("alramIdx", aIdx);
	
	    	PendingIntent oneTimeReminder = PendingIntent.getBroadcast(context,
	                aIdx, intentAlarm, 0);
	
	    	       
	    	AlarmManager alarmManager 
	    		= (AlarmManager)getSystemService(ALARM_SERVICE);
	    	alarmManager.set(AlarmManager.RTC_WAKEUP, wakeUpTime,
	    			oneTimeReminder);
		}
    	
			// Shown after either branch, so the user sees the same confirmation for repeating and
			// one-time alarms.
			Toast.makeText(getBaseContext(), 
					getResources().getString(R.string.alram_check_on), 
					Toast.LENGTH_SHORT).show();
	} 
	
	/**
	 * setContentView has to come before initViews, because initViews looks up views in this
	 * layout.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alram_add);
		calendar = Calendar.getInstance();
        initViews();
	}
		
	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

}
