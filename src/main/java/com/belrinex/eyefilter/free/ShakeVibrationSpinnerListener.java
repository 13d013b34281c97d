/*
 * Spinner handler that stores the selected row position as is, so row order must match the
 * vibration values read back; clearing the selection changes nothing.
 */
package com.belrinex.eyefilter.free;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen row of shake_vibration_array as the shake vibration.
 */
public class ShakeVibrationSpinnerListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {
        Main.settings.setShakeVibration(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
