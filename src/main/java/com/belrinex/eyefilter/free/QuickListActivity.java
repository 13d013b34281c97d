/*
 * Shows a themed list screen whose rows come from a string array resource, each wrapped in a
 * QuickItem numbered from 1 and displayed through QuickAdapter. onCreate applies the stored theme
 * before inflating the layout, builds the list and sends row clicks to QuickItemClickListener.
 * showConfirmDialog configures the ActivityHelper and hands this activity to the Quick positive,
 * negative and key listeners, so it can only run after onCreate has created the dialog. Back, the
 * up arrow and the home button all finish the screen; the home-button path also returns RESULT_OK
 * with result 40000.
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;

import com.belrinex.eyefilter.free.dialog.ActivityHelper;

import java.util.ArrayList;

public class QuickListActivity extends android.support.v7.app.AppCompatActivity 
{
	Toolbar toolbar;
	private String[] itemNames = {};
	private ListView listView;
	public ActivityHelper dialog;
	private Context appContext;
	private Activity activity;
	// Returns the color of a theme attribute, or 0 if the attribute is not a color
	private int resolveThemeColor(int attr)
	{
		TypedValue colorValue = new TypedValue();
		getTheme().resolveAttribute(attr, colorValue, true);
		return (colorValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && colorValue.type <= TypedValue.TYPE_LAST_COLOR_INT) ? colorValue.data: 0;
	}
	/**
	 * Must run before setContentView, because setTheme only affects views inflated afterwards.
	 * With no stored "theme_style" the index defaults to 9, and whatever is stored must be a valid
	 * index into ThemeStyles.themes.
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
	 * Numbers are 1-based, so a three-name array yields items 1, 2 and 3; an empty array yields an
	 * empty list.
	 */
	private ArrayList buildItemList()
	{
		ArrayList list = new ArrayList();
		for (int i = 0; i < itemNames.length; i += 1)
		{
			final QuickItem item = new QuickItem();
			item.setName(itemNames[i]);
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
		// The accent colour is indexed by Main.settings' theme style, which must be within
		// ThemeStyles.colors.
		dialog.setAccentColor(false, ContextCompat.getColor(appContext, ThemeStyles.colors[Main.settings.getThemeStyle()]));
		dialog.setOnConfirmClickListener(new QuickPositiveListener(this));
		dialog.setOnCloseClickListener(new QuickNegativeListener(this));
		dialog.setOnKeyListener(new QuickKeyListener(this));
		dialog.show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		applyTheme();
		setContentView(R.layout.activity_quick_icon);
		appContext = getApplicationContext();
		activity = this;
		dialog = new ActivityHelper(activity);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String title = getResources().getString(R.string.floating_icon_title);
		getSupportActionBar().setTitle(title);
		// The names must be loaded before buildItemList runs, or it iterates the empty initial
		// array and the list shows no rows.
		itemNames = getResources().getStringArray(R.array.floating_icon_array);
		final ArrayList quickList = buildItemList();
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new QuickAdapter(this, quickList));
		listView.setOnItemClickListener(new QuickItemClickListener(this));
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		// Back finishes the screen, but the method still reports the key as unhandled by returning
		// false.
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
	}
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		// Reuses the starting intent to carry the result; the extra and RESULT_OK reach the caller
		// only if it started this screen for a result.
		Intent returnIntent = getIntent();
		returnIntent.putExtra("result", 40000);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
