/*
 * The item listener ignores position and id and finds the toggleAppFlag checkbox in the tapped
 * row. performClick runs that checkbox's own click handling, so a row tap and a direct tap take
 * the same path.
 */
package com.belrinex.eyefilter.free;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

/**
 * Tapping a row of ExceptListActivity clicks its checkbox, which flips it and stores the change.
 */
public class ExceptItemClickListener implements AdapterView.OnItemClickListener {

    private ExceptListActivity activity;

    public ExceptItemClickListener(ExceptListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((CheckBox) view.findViewById(R.id.toggleAppFlag)).performClick();
    }
}
