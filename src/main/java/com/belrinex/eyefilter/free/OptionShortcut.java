/*
 * Lists the shortcut actions and, when one is tapped, asks the launcher to add a home-screen
 * shortcut that opens OptionShortcutService with that action's number. The labels come from
 * R.array.filter_shortcut_array; each row shows the prefix string plus the label, and row position
 * p becomes shortcut number p + 1. From Android O the pin is requested through ShortcutManager,
 * and below that the older install-shortcut broadcast is sent. Either way the screen then closes
 * and a toast names the shortcut.
 */
package com.belrinex.eyefilter.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrinex.eyefilter.free.dialog.ActivityHelper;

import java.util.ArrayList;

public class OptionShortcut extends android.support.v7.app.AppCompatActivity {

	Toolbar toolbar;
	public ActivityHelper helper;
	/**
	 * Holds the application context rather than the activity; the toast shown after finish() uses
	 * it.
	 */
	private Context context;
	private ListView listView;
	private String[] labels = new String[0];
	private Activity activity;
	private String prefix;

	private int resolveThemeAttribute(int attr) {
		android.util.TypedValue tv = new android.util.TypedValue();
		getTheme().resolveAttribute(attr, tv, true);
		if (tv.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT) {
			return tv.data;
		}
		return 0;
	}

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
		setContentView(R.layout.option_shortcut);
		this.context = getApplicationContext();
		
		this.activity = this;
		this.helper = new ActivityHelper(this.activity);
		
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.setting_title_shortcut));
		
		this.labels = getResources().getStringArray(R.array.filter_shortcut_array);
		this.prefix = getResources().getString(R.string.filter_shortcut_prefix);
		ArrayList<QuickItem> dataList = buildShortcutList();
		this.listView = (ListView) findViewById(R.id.listView);
		this.listView.setAdapter(new QuickAdapter(this, dataList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				Intent shortcutIntent = new Intent(context, OptionShortcutService.class);
				// Position 0 becomes 1, which OptionShortcutService reads as toggle; 2 and 3
				// enable and disable the filter, and 4 to 23 set levels 5 to 100. Row order in the
				// string array must therefore follow that numbering.
				shortcutIntent.putExtra("shortcutFilterService", pos + 1);
				// Payload for the legacy install-shortcut broadcast, which is sent only below
				// Android O.
				Intent intent = new Intent();
				intent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
				intent.putExtra("android.intent.extra.shortcut.NAME", labels[pos]);
				Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
				intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
				intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
					// The id includes the shortcut number, so pinning the same row again uses the
					// same id.
					ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, "EyefilterShorcut" + (pos + 1))
					.setShortLabel(labels[pos])
					.setLongLabel(labels[pos])
					.setIcon(Icon.createWithResource(context, R.drawable.ic_launcher))
					.setIntent(new Intent(context, OptionShortcutService.class).setAction(Intent.ACTION_VIEW).putExtra("shortcutFilterService", pos + 1))
					.build();
					shortcutManager.requestPinShortcut(pinShortcutInfo, null);
				} else {
					context.sendBroadcast(intent);
				}
				finish();
				// Shown after finish() through the application context; the text is the prefix,
				// the label and the alert string.
				Toast.makeText(context, getResources().getString(R.string.filter_shortcut_prefix) + " " + labels[pos] + " " + getResources().getString(R.string.filter_shortcut_icon_alert), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private ArrayList<QuickItem> buildShortcutList() {
		ArrayList<QuickItem> mList = new ArrayList<QuickItem>();

		// Row i is named with the prefix and label and numbered i + 1, matching the number sent
		// when it is tapped.
		for (int i = 0; i < labels.length; i++) {
			QuickItem item = new QuickItem();
			item.setName(prefix + " " + labels[i]);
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
