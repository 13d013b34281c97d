/*
 * Activity with no layout that home-screen shortcuts launch. It reads the shortcutFilterService
 * number, changes the shared filter state, sends FilterService an action code and then finishes at
 * once. Number 1 toggles the filter with action 30003, 2 enables it with 10001 and 3 disables it
 * with 10002. Any other number enables the filter with action 30004, first setting a level when
 * the number is 4 to 23. The level is written to the custom-filter level or to the ordinary level,
 * depending on isCustomFilter.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class OptionShortcutService extends android.support.v7.app.AppCompatActivity {
	
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used for every service start, since the activity finishes at
		// the end of onCreate.
		this.context = getApplicationContext();
		try {
			// The default of 0, used when the extra is missing, falls into the last branch: the
			// filter is enabled and 30004 is sent with no level change.
			int index = getIntent().getIntExtra("shortcutFilterService", 0);
			if (index == 1) {
				// In every branch sharedData is updated before the start request, so the command
				// reaches FilterService after the new state is set.
				if (FilterService.sharedData.isFilterEnabled()) {
					FilterService.sharedData.setFilterEnabled(false);
				} else {
					FilterService.sharedData.setFilterEnabled(true);
				}
				Intent filterService = new Intent(this.context, FilterService.class);
				filterService.putExtra("actionEvent", 30003);
				// From Android O a start from here must use startForegroundService; older versions
				// use plain startService. The other branches follow the same split.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					this.context.startForegroundService(filterService);
				} else {
					this.context.startService(filterService);
				}
			} else if (index == 2) {
				FilterService.sharedData.setFilterEnabled(true);
				Intent enableFilterService = new Intent(this.context, FilterService.class);
				enableFilterService.putExtra("actionEvent", 10001);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					this.context.startForegroundService(enableFilterService);
				} else {
					this.context.startService(enableFilterService);
				}
			} else if (index == 3) {
				FilterService.sharedData.setFilterEnabled(false);
				Intent disableFilterService = new Intent(this.context, FilterService.class);
				disableFilterService.putExtra("actionEvent", 10002);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					this.context.startForegroundService(disableFilterService);
				} else {
					this.context.startService(disableFilterService);
				}
			} else {
				// The level is (index - 3) * 5: index 4 gives 5, index 10 gives 35 and index 23
				// gives 100. Numbers above 23 leave the level unchanged.
				if (FilterService.sharedData.isCustomFilter()) {
					if (index == 4) {
						FilterService.sharedData.setCustomFilterLevel(5);
					} else if (index == 5) {
						FilterService.sharedData.setCustomFilterLevel(10);
					} else if (index == 6) {
						FilterService.sharedData.setCustomFilterLevel(15);
					} else if (index == 7) {
						FilterService.sharedData.setCustomFilterLevel(20);
					} else if (index == 8) {
						FilterService.sharedData.setCustomFilterLevel(25);
					} else if (index == 9) {
						FilterService.sharedData.setCustomFilterLevel(30);
					} else if (index == 10) {
						FilterService.sharedData.setCustomFilterLevel(35);
					} else if (index == 11) {
						FilterService.sharedData.setCustomFilterLevel(40);
					} else if (index == 12) {
						FilterService.sharedData.setCustomFilterLevel(45);
					} else if (index == 13) {
						FilterService.sharedData.setCustomFilterLevel(50);
					} else if (index == 14) {
						FilterService.sharedData.setCustomFilterLevel(55);
					} else if (index == 15) {
						FilterService.sharedData.setCustomFilterLevel(60);
					} else if (index == 16) {
						FilterService.sharedData.setCustomFilterLevel(65);
					} else if (index == 17) {
						FilterService.sharedData.setCustomFilterLevel(70);
					} else if (index == 18) {
						FilterService.sharedData.setCustomFilterLevel(75);
					} else if (index == 19) {
						FilterService.sharedData.setCustomFilterLevel(80);
					} else if (index == 20) {
						FilterService.sharedData.setCustomFilterLevel(85);
					} else if (index == 21) {
						FilterService.sharedData.setCustomFilterLevel(90);
					} else if (index == 22) {
						FilterService.sharedData.setCustomFilterLevel(95);
					} else if (index == 23) {
						FilterService.sharedData.setCustomFilterLevel(100);
					}
				} else {
					// The same mapping, written to the ordinary filter level when no custom filter
					// is active.
					if (index == 4) {
						FilterService.sharedData.setFilterLevel(5);
					} else if (index == 5) {
						FilterService.sharedData.setFilterLevel(10);
					} else if (index == 6) {
						FilterService.sharedData.setFilterLevel(15);
					} else if (index == 7) {
						FilterService.sharedData.setFilterLevel(20);
					} else if (index == 8) {
						FilterService.sharedData.setFilterLevel(25);
					} else if (index == 9) {
						FilterService.sharedData.setFilterLevel(30);
					} else if (index == 10) {
						FilterService.sharedData.setFilterLevel(35);
					} else if (index == 11) {
						FilterService.sharedData.setFilterLevel(40);
					} else if (index == 12) {
						FilterService.sharedData.setFilterLevel(45);
					} else if (index == 13) {
						FilterService.sharedData.setFilterLevel(50);
					} else if (index == 14) {
						FilterService.sharedData.setFilterLevel(55);
					} else if (index == 15) {
						FilterService.sharedData.setFilterLevel(60);
					} else if (index == 16) {
						FilterService.sharedData.setFilterLevel(65);
					} else if (index == 17) {
						FilterService.sharedData.setFilterLevel(70);
					} else if (index == 18) {
						FilterService.sharedData.setFilterLevel(75);
					} else if (index == 19) {
						FilterService.sharedData.setFilterLevel(80);
					} else if (index == 20) {
						FilterService.sharedData.setFilterLevel(85);
					} else if (index == 21) {
						FilterService.sharedData.setFilterLevel(90);
					} else if (index == 22) {
						FilterService.sharedData.setFilterLevel(95);
					} else if (index == 23) {
						FilterService.sharedData.setFilterLevel(100);
					}
				}
				// Runs for every number other than 1, 2 and 3, whether or not a level was set.
				FilterService.sharedData.setFilterEnabled(true);
				Intent enableFilterService = new Intent(this.context, FilterService.class);
				enableFilterService.putExtra("actionEvent", 30004);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					this.context.startForegroundService(enableFilterService);
				} else {
					this.context.startService(enableFilterService);
				}
			}
		} catch (Exception ex) {
		}
		finish();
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
