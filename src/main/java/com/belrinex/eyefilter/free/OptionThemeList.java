/*
 * Theme picker that lists the names from R.array.filter_theme_array. A tap stores the row position
 * through Main.settings.setThemeStyle, returns RESULT_OK with result 70001 to the caller and
 * closes the screen. This screen is not re-themed itself; applySavedTheme picks up the choice when
 * a screen is next created.
 */
package com.belrinex.eyefilter.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrinex.eyefilter.free.dialog.ActivityHelper;

import java.util.ArrayList;

public class OptionThemeList extends android.support.v7.app.AppCompatActivity {

	Toolbar toolbar;
	public ActivityHelper helper;
	private Context context;
	private ListView listView;
	private String[] themeNames = new String[0];
	private Activity activity;

	/**
	 * Returns the resolved color, or 0 (transparent) when the attribute does not resolve to a
	 * color.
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
	 * The same theme lookup as the other option screens, keyed by the theme_style preference.
	 */
	private void applySavedTheme() {
		SharedPreferences prefs = getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE);
		int themeIndex = prefs.getInt("theme_style", 9);
		setTheme(ThemeStyles.themes[themeIndex]);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(resolveThemeAttribute(R.attr.colorPrimaryDark));
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applySavedTheme();
		setContentView(R.layout.option_theme);
		this.context = getApplicationContext();

		this.activity = this;
		this.helper = new ActivityHelper(this.activity);
		
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.filter_theme_title));
		
		// Names must be in the same order as ThemeStyles.themes, because the clicked position
		// is stored directly as the theme index applySavedTheme reads.
		this.themeNames = getResources().getStringArray(R.array.filter_theme_array);
		ArrayList<QuickItem> dataList = buildThemeList();
		this.listView = (ListView) findViewById(R.id.listView);
		this.listView.setAdapter(new QuickAdapter(this, dataList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// Position 0 is stored as theme 0; the 1-based row numbers are only for display.
				Main.settings.setThemeStyle(pos);
				
				// The launching intent is reused as the result, so its original extras go back
				// along with result 70001.
				Intent result = getIntent();
				result.putExtra("result", 70001);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
	}
	
	private ArrayList<QuickItem> buildThemeList() {
		ArrayList<QuickItem> mList = new ArrayList<QuickItem>();
		
		// Rows keep array order, so a row's position equals its theme index.
		for (int i = 0; i < themeNames.length; i++) {
			QuickItem item = new QuickItem();
			item.setName(themeNames[i]);
			item.setNumber(i + 1);
			mList.add(item);
		}
		return mList;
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
