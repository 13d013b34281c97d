/*
 * Runs on a row tap in FilterTypeListActivity. The new index is stored before any intent is built,
 * so FilterService can already read it when 30002 arrives. The service start picks
 * startForegroundService on O and later. Finally "result" 60000 is set on the activity's own
 * intent, which is returned as RESULT_OK data before the screen finishes.
 */
package com.belrinex.eyefilter.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen row of filter_type_array as the colour preset, sends 30002 so FilterService
 * applies it while the filter is on, and returns result 60000 so Main redraws the colour view.
 */
public class FilterTypeClickListener implements AdapterView.OnItemClickListener {
    private FilterTypeListActivity activity;

    public FilterTypeClickListener(FilterTypeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is stored unchecked. FilterFragment indexes both filterColorIcons and
        // filterColorIconsAlt with it, so the rows of filter_type_array must line up with both
        // arrays. For example, the fourth row stores 3.
        Main.settings.setFilterIndex(position);

        // 30002 would show a hidden filter, so it is sent only while the filter is on.
        if (Main.settings.isFilterEnabled()) {
            Context appContext = activity.getApplicationContext();
            Intent serviceIntent = new Intent(appContext, FilterService.class);
            serviceIntent.putExtra("actionEvent", 30002);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                appContext.startService(serviceIntent);
            } else {
                appContext.startForegroundService(serviceIntent);
            }
        }

        // Reusing the launching intent keeps any extras the caller sent alongside "result".
        Intent intent = activity.getIntent();
        intent.putExtra("result", 60000);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
