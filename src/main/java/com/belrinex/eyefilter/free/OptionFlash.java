/*
 * Shows and stores the flash option. onCreate applies the saved theme, inflates the layout,
 * attaches FlashSwitchListener and sets the texts through showFlashOn or showFlashOff. onResume
 * then checks the switch from Main.settings, which can fire the listener again. The listener calls
 * back into showFlashOn, showFlashOff or showConfirmDialog, whose buttons and back key are handled
 * by the Flash listeners. Leaving with Home finishes the screen with result 40000.
 */
package com.belrinex.eyefilter.free;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.belrinex.eyefilter.free.dialog.ActivityHelper;

/**
 * Settings screen for the flash option. The on/off state lives in Main.settings, and the
 * switch is static so other classes can reach it.
 */
public class OptionFlash extends android.support.v7.app.AppCompatActivity
{

	Toolbar toolbar;
	public TextView titleView;
	public TextView featureView;
	public static SwitchCompat flashSwitch;
	/**
	 * One ActivityHelper is built in onCreate and reused by every showConfirmDialog call, and each
	 * call replaces its texts and listeners.
	 */
	public ActivityHelper dialog;
	/**
	 * The application context is used to start FilterService from showFlashOff.
	 */
	private Context appContext;
	/**
	 * Set to this in onCreate and used as the context for the dialog and for the colour lookup.
	 */
	Activity activity;
	// Returns the color of a theme attribute, or 0 if the attribute is not a color
	private int resolveThemeColor(int attr)
	{
		TypedValue colorValue = new TypedValue();
		getTheme().resolveAttribute(attr, colorValue, true);
		// Colour attributes carry their value in data. A reference or string attribute falls
		// outside the colour types and yields 0, which is a fully transparent colour.
		return (colorValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && colorValue.type <= TypedValue.TYPE_LAST_COLOR_INT) ? colorValue.data : 0;
	}
	@TargetApi(Build.VERSION_CODES.M)
	public static void openAppSettings(Activity activity)
	{
		Intent intent=new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		// The settings screen's result comes back to the given activity's onActivityResult with
		// request code 1001.
		activity.startActivityForResult(intent,1001);
	}
	private void applyTheme()
	{
		// Index 9 is used when no theme has been stored. The value indexes ThemeStyles.themes
		// directly, so it must be a valid index into that array.
		final int theme = getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE).getInt("theme_style", 9);
		setTheme(ThemeStyles.themes[theme]);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// The status bar colour can only be set from Lollipop on, and here it follows the
			// theme that was just applied.
			getWindow().setStatusBarColor(resolveThemeColor(R.attr.colorPrimaryDark));
		}
	}

	public void showConfirmDialog(String title, String content, String btnName, boolean hideClose)
	{
		// The dialog is never cancelable; hideClose only decides whether the close button shows.
		dialog.setCancelable(false);
		dialog.setTitleText(title);
		dialog.setMessageText(content);
		dialog.setButtonText(btnName);
		// The accent colour comes from Main.settings' theme style, not from the preferences that
		// applyTheme reads.
		dialog.setAccentColor(hideClose, ContextCompat.getColor(activity, ThemeStyles.colors[Main.settings.getThemeStyle()]));
		dialog.setOnConfirmClickListener(new FlashPositiveListener(this));
		dialog.setOnCloseClickListener(new FlashNegativeListener(this));
		dialog.setOnKeyListener(new FlashKeyListener(this));
		dialog.show();
	}
	public void showFlashOn()
	{
		// Turning the flash on only stores the setting and sets the texts; it sends nothing to
		// FilterService.
		Main.settings.setFlashEnabled(true);
		titleView.setText(R.string.flash_toggle_title_on);
		featureView.setText(R.string.flash_toggle_feature_on);
	}
	public void showFlashOff()
	{
		Main.settings.setFlashEnabled(false);
		titleView.setText(R.string.flash_toggle_title_off);
		featureView.setText(R.string.flash_toggle_feature_off);
		// Turning flash off also notifies FilterService. onCreate calls this whenever flash is
		// disabled, so opening the screen sends this intent too.
		Intent stopFilterIntent = new Intent(appContext, FilterService.class);
		stopFilterIntent.putExtra("actionEvent", 40000);
		appContext.startService(stopFilterIntent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView so the layout inflates with it.
		applyTheme();
		setContentView(R.layout.activity_flash);
		appContext = getApplicationContext();
		// Must be set before the ActivityHelper is built, because the helper receives it.
		activity = this;
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String title = getResources().getString(R.string.flash_title);
		getSupportActionBar().setTitle(title);
		dialog = new ActivityHelper(activity);
		titleView = (TextView) findViewById(R.id.txtFlashTitle);
		featureView = (TextView) findViewById(R.id.txtFlashFeature);
		flashSwitch = (SwitchCompat) findViewById(R.id.flashSwitch);
		flashSwitch.setTextOn("");
		flashSwitch.setTextOff("");
		// The listener is attached before onResume calls setChecked. A programmatic state change
		// therefore reaches FlashSwitchListener as well.
		flashSwitch.setOnCheckedChangeListener(new FlashSwitchListener(this));
		// Refreshes the labels to match the stored setting. This writes the same value back.
		final boolean flash = Main.settings.isFlashEnabled();
		if (flash)
			showFlashOn();
		else
			showFlashOff();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The static view no longer holds this screen once it is gone.
		flashSwitch = null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		// Back only finishes the screen; it sets no result.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		// Returns false even after finish(), so the key is reported as unhandled.
		return false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				// The toolbar's up arrow finishes the screen the same way back does.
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
		// Re-syncs the switch on every resume, because the setting may have changed while this
		// screen was hidden.
		boolean flash = Main.settings.isFlashEnabled();
		if (flash)
		{
			flashSwitch.setText("");
			// If the setting is stored as on and the switch is not yet checked, the listener runs.
			// With the camera permission it calls showFlashOn; without it the confirm dialog opens
			// instead.
			flashSwitch.setChecked(true);
		}
		else
		{
			flashSwitch.setText("");
			// Unchecking a switch that is already unchecked fires nothing, so no extra 40000 is
			// sent here.
			flashSwitch.setChecked(false);
		}
	}
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		Intent returnIntent = getIntent();
		// Leaving with Home returns RESULT_OK with result 40000 and finishes the screen, so it is
		// not left in the back stack.
		returnIntent.putExtra("result", 40000);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
