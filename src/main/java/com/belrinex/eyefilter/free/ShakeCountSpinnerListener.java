/*
 * Spinner handler that writes the selected row position straight into Main.settings, so row order
 * must match the values read back as shake counts; clearing the selection changes nothing.
 */
package com.belrinex.eyefilter.free;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen row of shake_count_array as the shake count.
 */
public class ShakeCountSpinnerListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {
        Main.settings.setShakeCount(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
