/*
 * Lists the filter shortcuts, one row per entry of filter_shortcut_array, each labelled with a
 * shared prefix and numbered from 1, reusing QuickItem and QuickAdapter. onCreate applies the
 * stored theme, loads the names and prefix, builds the list and sends row clicks to
 * ShortcutItemClickListener. showConfirmDialog sets up the ActivityHelper created in onCreate and
 * attaches the Shortcut listeners with this activity. The up arrow and the home button finish the
 * screen, the latter returning RESULT_OK with result 40000.
 */
package com.belrinex.eyefilter.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.ListView;

import com.belrinex.eyefilter.free.dialog.ActivityHelper;

import java.util.ArrayList;

public class ShortcutActivity extends android.support.v7.app.AppCompatActivity 
{
	Toolbar toolbar;
	String[] shortcutNames = {};
	private String shortcutPrefix;
	private ListView listView;
	public ActivityHelper dialog;
	Context appContext;
	private Activity activity;
	// Returns the color of a theme attribute, or 0 if the attribute is not a color
	private int resolveThemeColor(int attr)
	{
		TypedValue colorValue = new TypedValue();
		getTheme().resolveAttribute(attr, colorValue, true);
		return (colorValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && colorValue.type <= TypedValue.TYPE_LAST_COLOR_INT) ? colorValue.data: 0;
	}
	/**
	 * Called before setContentView so the chosen theme governs the inflated layout; the index
	 * defaults to 9 and must be within ThemeStyles.themes.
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
	 * A prefix P and a name N become the label "P N". Both fields must be loaded in onCreate
	 * first, or the loop sees the empty initial array and the prefix is still null.
	 */
	private ArrayList buildItemList()
	{
		ArrayList list = new ArrayList();
		for (int i = 0; i < shortcutNames.length; i += 1)
		{
			final QuickItem item = new QuickItem();
			item.setName(shortcutPrefix + " " + shortcutNames[i]);
			item.setNumber(i+1);
			list.add(item);
		}
		return list;
	}

	public void showConfirmDialog(String title, String content, String btnName)
	{
		dialog.setCancelable(false);
		dialog.setTitleText(title);
		dialog.setMessageText(content);
		dialog.setButtonText(btnName);
		// The theme style from Main.settings indexes ThemeStyles.colors, so it must be within that
		// array; appContext, set in onCreate, resolves the colour.
		dialog.setAccentColor(false, ContextCompat.getColor(appContext, ThemeStyles.colors[Main.settings.getThemeStyle()]));
		dialog.setOnConfirmClickListener(new ShortcutPositiveListener(this));
		dialog.setOnCloseClickListener(new ShortcutNegativeListener(this));
		dialog.setOnKeyListener(new ShortcutKeyListener(this));
		dialog.show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		applyTheme();
		setContentView(R.layout.activity_shortcut);
		appContext = getApplicationContext();
		activity = this;
		dialog = new ActivityHelper(activity);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String title = getResources().getString(R.string.setting_title_shortcut);
		getSupportActionBar().setTitle(title);
		shortcutNames = getResources().getStringArray(R.array.filter_shortcut_array);
		shortcutPrefix = getResources().getString(R.string.filter_shortcut_prefix);
		final ArrayList shortcutList = buildItemList();
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new QuickAdapter(this, shortcutList));
		listView.setOnItemClickListener(new ShortcutItemClickListener(this));
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * There is no onKeyDown override here, so back keeps the default AppCompatActivity behaviour.
	 */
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
	}
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		// The starting intent carries result 40000 back with RESULT_OK before the screen closes.
		Intent returnIntent = getIntent();
		returnIntent.putExtra("result", 40000);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
