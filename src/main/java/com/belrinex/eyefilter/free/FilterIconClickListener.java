/*
 * On a row tap, stores the position as the icon index and starts FilterService with the boolean
 * extra "default" and no actionEvent. It then puts "result" 60002 into the activity's own
 * launching intent, returns that intent as RESULT_OK data and finishes.
 */
package com.belrinex.eyefilter.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen row of filter_icon_array as the notification icon, has FilterService rebuild
 * its notification and returns result 60002 so Main redraws the icon view.
 */
public class FilterIconClickListener implements AdapterView.OnItemClickListener {
    private FilterIconListActivity activity;

    public FilterIconClickListener(FilterIconListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Main.settings.setFilterIcon(position);

        Context appContext = activity.getApplicationContext();
        Intent serviceIntent = new Intent(appContext, FilterService.class);
        serviceIntent.putExtra("default", true);
        // The application context is used because the activity finishes right after this call.
        // This is plain startService on every Android version.
        appContext.startService(serviceIntent);

        // Reusing getIntent() returns any extras the caller sent, alongside "result".
        Intent intent = activity.getIntent();
        intent.putExtra("result", 60002);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
