/*
 * Lets the user change an existing alarm. onCreate reads the alarm's fields as strings from the
 * launching Intent and seeds the static hourOfDay and minuteOfHour fields from them. It then calls
 * initViews, which builds the same themed views as the add screen and fills them in: the filter
 * toggle from "Y", the zero-padded hour and minute, and the seven weekday boxes from a
 * semicolon-separated cycle string. scheduleAlarm first cancels the alarm registered under the
 * stored index, then registers it again from the current screen state: a daily repeating alarm if
 * any day is checked, a one-time alarm if none is. The extras must be loaded before initViews
 * runs, because initViews parses them.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;

public class AlramEdit extends AppCompatActivity
{
	public Context context;
	public AlramEdit()
	{
		// Storing this in context lets initViews cast it back to AlramEdit when it builds each
		// listener.
		context = this;
	}
	//DB Variables
	public String alarmIdx, alarmTitle, alarmCycle, alarmHour, alarmMinute, alarmFilter ,alarmFlag;
	
	// ActionBar 
	Toolbar toolbar;
	
	// ClockView
	private ImageView noneClockImage;
	TextView noneMessageView;
	TextView hourView, minuteView, divisionView;
	
	private FrameLayout timeLayout;
	private Button saveButton, cancelButton;
	//Calendar
	private Calendar calendar;

	//Set AlarmTime
	public static int hourOfDay=0, minuteOfHour=0;

	//Alram Filter
	public TextView filterTitleView, filterFeatureView;
	/**
	 * Static, so it holds the toggle of the AlramEdit that last ran initViews; scheduleAlarm reads
	 * the filter flag through the class name.
	 */
	public static ToggleButton filterToggle;

	//WeekDay Checkbox
	CheckBox weekDay1Check, weekDay2Check, weekDay3Check, weekDay4Check, weekDay5Check, weekDay6Check, weekDay7Check;
	
	//RexString
	String alarmTitleText, alarmCycleText, alarmDayText;
	/**
	 * Depends on onCreate having set alarmFilter, alarmHour, alarmMinute and alarmCycle. A missing
	 * extra leaves its field null, and the equals, parseInt and split calls below would then
	 * throw.
	 */
	public void initViews()
	{
		// ActionBar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.alram_title));
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
        	Window window = getWindow();
        	// Color.parseColor throws IllegalArgumentException if the theme's color string can't
        	// be parsed.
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
        timeLayout.setOnClickListener(new EditTimeClickListener((AlramEdit)context));
        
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
        
    	// Empty on and off labels leave the themed background drawable as the only sign of the
    	// toggle state.
    	filterToggle.setBackground(getResources().getDrawable(ThemeColors.toggleBackgrounds[Main.settings.getThemeIndex()]));
		filterToggle.setTextOn("");
		filterToggle.setTextOff("");
		// The listener is attached before the toggle is restored, so the setChecked calls below
		// reach it whenever they change the state.
		filterToggle.setOnCheckedChangeListener(new EditToggleListener((AlramEdit)context));
		filterToggle.setChecked(false);
		
        //Save&Cancel Button
        saveButton = (Button)findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new EditSaveClickListener((AlramEdit)context));
        
        cancelButton = (Button)findViewById(R.id.btnCancel);   
        cancelButton.setOnClickListener(new EditCancelClickListener((AlramEdit)context));
	
        // Only the exact string "Y" turns the filter toggle on; any other value leaves it off.
        if(alarmFilter.equals("Y"))
		{
        	filterToggle.setChecked(true);
		}
		else
		{
    		filterToggle.setChecked(false);		
		}
        // Pads single digits for display: "7" becomes "07", and "12" is left as is. The static
        // hourOfDay was already parsed from the unpadded value in onCreate.
        if(Integer.parseInt(alarmHour) < 10)
        {
        	alarmHour="0"+alarmHour;
        }

        if(Integer.parseInt(alarmMinute) < 10)
        {
        	alarmMinute="0"+alarmMinute;
        }

        // An alarm is being edited, so the empty-state image and message are hidden.
        noneClockImage.setVisibility(View.GONE);
		noneMessageView.setVisibility(View.GONE);
        
		hourView.setText(alarmHour);
		
		divisionView.setText(":");
		
		minuteView.setText(alarmMinute);

		// Cycles[i] drives weekDay(i+1)Check. For example, "Y;N;N;Y;N;N;Y" checks boxes 1, 4 and
		// 7. split drops trailing empty fields, so a string with fewer than seven fields throws
		// ArrayIndexOutOfBoundsException.
		String[] Cycles = alarmCycle.split(";"); 
		
        if(Cycles[1].equals("Y"))
		{
        	weekDay2Check.setChecked(true);
		}
		else
		{
			weekDay2Check.setChecked(false);
		}
        
        if(Cycles[2].equals("Y"))
		{
        	weekDay3Check.setChecked(true);
		}
		else
		{
			weekDay3Check.setChecked(false);
		}

        if(Cycles[3].equals("Y"))
		{
        	weekDay4Check.setChecked(true);
		}
		else
		{
			weekDay4Check.setChecked(false);
		}
        if(Cycles[4].equals("Y"))
		{
        	weekDay5Check.setChecked(true);
		}
		else
		{
			weekDay5Check.setChecked(false);
		}
        if(Cycles[5].equals("Y"))
		{
        	weekDay6Check.setChecked(true);
		}
		else
		{
			weekDay6Check.setChecked(false);
		}
        if(Cycles[6].equals("Y"))
		{
        	weekDay7Check.setChecked(true);
		}
		else
		{
			weekDay7Check.setChecked(false);
		}
        // Index 0 is handled last, but each box is set from its own field alone, so the order
        // doesn't change the result.
        if(Cycles[0].equals("Y"))
		{
        	weekDay1Check.setChecked(true);
		}
		else
		{
			weekDay1Check.setChecked(false);
		}
	}


	/**
	 * Rebuilds an Intent with the same component, action and request code that scheduleAlarm uses.
	 * PendingIntent matching ignores extras, so this finds the registered alarm whichever extras
	 * it was given.
	 */
	private void cancelAlarm(int alarmIdx) 
	{    	
    	Intent alarmIntent = new Intent(context, EventReceiver.class);  
    	alarmIntent.setAction("ACTION.Alram.FilterService");
    	PendingIntent operation = PendingIntent.getBroadcast(context, 
    			alarmIdx, alarmIntent, 0);        
    	
    	            
    	AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

    	//Stop the reminder alarm
    	alarmManager.cancel(operation);    	 	
    	// Besides removing the alarm from AlarmManager, this invalidates the PendingIntent itself.
    	// The next getBroadcast with flags 0 then creates a fresh one carrying new extras instead
    	// of handing back the old one.
    	operation.cancel();        	
	}
	
	
	/**
	 * Same rule as on the add screen: today's date at hourOfDay:minuteOfHour with seconds and
	 * milliseconds at zero, moved one day ahead if that moment has passed. Example: at 08:00 with
	 * 07:59 set, the result is tomorrow at 07:59. With 08:01 set, it stays today.
	 */
	private long computeTriggerTime() 
	{
    	long currentTime = System.currentTimeMillis();

    	//Create calendar with provided hour and minute
    	//with the current date.
    	Calendar alarmTime = Calendar.getInstance();
    	alarmTime.set(Calendar.HOUR_OF_DAY, hourOfDay);  	 	
    	alarmTime.set(Calendar.MINUTE, minuteOfHour);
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
	 * Builds the weekday array, cancels the old alarm and registers the new one under the same
	 * alarmIdx. Unlike the add screen, the index comes from the Intent, not the database, and no
	 * toast is shown.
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
    	int aIdx = Integer.parseInt(alarmIdx);
    	// Cancelling first removes a repeating alarm when the user switches to one-time. It also
    	// makes the new PendingIntent carry the current day array and filter flag rather than the
    	// stale extras.
    	cancelAlarm(Integer.parseInt(alarmIdx));
    	
		if(found==1)
		{
			long wakeUpTime = computeTriggerTime();
			Intent intentAlarm = new Intent(context, EventReceiver.class);
			intentAlarm.setAction("ACTION.Alram.FilterService");
	    	// alramOneTime false plus the day array makes this the daily repeating variant.
	    	intentAlarm.putExtra("alramOneTime", false);
	    	intentAlarm.putExtra("alramFilterFlag", AlramEdit.filterToggle.isChecked());
	    	intentAlarm.putExtra("alramDayOfWeek", dayOfWeek);
	    	intentAlarm.putExtra("alramIdx", aIdx);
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
			long wakeUpTime = computeTriggerTime();
			Intent intentAlarm = new Intent(context, EventReceiver.class);   	 		
	    	intentAlarm.setAction("ACTION.Alram.FilterService");     	 		
	    	// No weekday checked: the alarm fires once and carries no day array.
	    	intentAlarm.putExtra("alramOneTime", true);
	    	intentAlarm.putExtra("alramFilterFlag", AlramEdit.filterToggle.isChecked());
	    	intentAlarm.putExtra("alramIdx", aIdx);
	
	    	PendingIntent oneTimeReminder = PendingIntent.getBroadcast(context,
	                aIdx, intentAlarm, 0);
	
	    	       
	    	AlarmManager alarmManager 
	    		= (AlarmManager)getSystemService(ALARM_SERVICE);
	    	alarmManager.set(AlarmManager.RTC_WAKEUP, wakeUpTime,
	    			oneTimeReminder);
		}
	} 

	
	/**
	 * The order matters: set the layout, load the extras, seed the static time, then initViews.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alram_edit);
		calendar = Calendar.getInstance();
		Intent intent = getIntent();

        this.alarmIdx = intent.getStringExtra("pAlramIdx");  
        this.alarmTitle  = intent.getStringExtra("pAlramTitle");  
        this.alarmCycle = intent.getStringExtra("pAlramCycle");
        this.alarmHour  = intent.getStringExtra("pAlramHour");
        this.alarmMinute = intent.getStringExtra("pAlramMinute");
        this.alarmFilter  = intent.getStringExtra("pAlramFilter");
        this.alarmFlag  = intent.getStringExtra("pAlramFlag");

        // Seeding the static time from the stored alarm means that saving without picking a new
        // time keeps the old one. parseInt throws if the extra is null or not a number.
        hourOfDay=Integer.parseInt(alarmHour);
        minuteOfHour=Integer.parseInt(alarmMinute);
        
        // System.out output appears in logcat on Android.
        System.out.println(" ================== pAlramIdx :" + alarmIdx);
        System.out.println(" ================== pAlramTitle :" + alarmTitle);
        System.out.println(" ================== pAlramCycle :" + alarmCycle);
        System.out.println(" ================== pAlramHour :" + alarmHour);
        System.out.println(" ================== pAlramMinute :" + alarmMinute);
        System.out.println(" ================== pAlramFilter :" + alarmFilter);
        System.out.println(" ================== pAlramFlag :" + alarmFlag);
        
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
		// The static view no longer holds this screen once it is gone.
		filterToggle = null;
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
