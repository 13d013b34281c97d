/*
 * Called whenever the spinner's selection is set, including the initial selection on layout. For
 * example, the first row stores 1 and the fourth row stores 4.
 */
package com.belrinex.eyefilter.free;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen row of filter_interval_array as the 1-based filter interval.
 */
public class IntervalSpinnerListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {
        Main.settings.setFilterInterval(position + 1);
    }

    /**
     * Nothing is stored when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
