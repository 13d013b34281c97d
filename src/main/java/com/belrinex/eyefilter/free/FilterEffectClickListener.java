/*
 * The list position is stored unchanged, so the order of rows in the adapter defines the stored
 * value. For example, tapping the third row stores 2.
 */
package com.belrinex.eyefilter.free;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen row of filter_animation_array as the filter animation and closes the screen.
 * FilterService plays it the next time the filter is shown.
 */
public class FilterEffectClickListener implements AdapterView.OnItemClickListener {
    private FilterEffectListActivity activity;

    public FilterEffectClickListener(FilterEffectListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Main.settings.setFilterAnimation(position);
        activity.finish();
    }
}
