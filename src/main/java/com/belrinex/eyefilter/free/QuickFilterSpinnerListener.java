/*
 * Stores quick filter spinner choices 0 and 1 as the mode, ignores other positions, then pushes
 * the stored mode to a running QuickService.
 */
package com.belrinex.eyefilter.free;

import android.view.View;
import android.widget.AdapterView;

public class QuickFilterSpinnerListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {
        switch (position) {
            case 0:
            case 1:
                Main.settings.setQuickFilterMode(position);
                break;
            default:
        }
        // The saved mode is sent rather than the position, so an ignored position reapplies the
        // previous mode.
        if (Main.settings.isQuickServiceRunning()) {
            QuickService.update(Main.settings.getQuickFilterMode());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
