/*
 * Builds the Quick tab from fragment_quick and wires its three controls to Main.settings and to
 * other components. The toggle saves the flag and starts QuickService with an actionEvent that
 * tells it to show or drop the icon. The spinner hands its choice to QuickFilterSpinnerListener,
 * and the entry row opens QuickListActivity. The public view fields stay null until onCreateView
 * has run.
 */
package com.belrinex.eyefilter.free;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

/**
 * The Quick tab: the floating icon on or off, its tap mode and the entry to the icon choice.
 */
public class QuickFragment extends Fragment {

    public ToggleButton quickToggle;
    public Spinner modeSpinner;
    public View iconEntryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick, container, false);

        quickToggle = (ToggleButton) view.findViewById(R.id.quickToggle);
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not send a command to QuickService.
        quickToggle.setChecked(Main.settings.isQuickFilterEnabled());
        quickToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Main.settings.setQuickFilterEnabled(isChecked);
                // 20001 shows the icon, 20003 removes it and stops the service.
                Intent intent = new Intent(getActivity(), QuickService.class);
                intent.putExtra("actionEvent", isChecked ? 20001 : 20003);
                // From API 26 the service is started as a foreground service; QuickService calls
                // startForeground on every command, 20003 included.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    getActivity().startService(intent);
                } else {
                    getActivity().startForegroundService(intent);
                }
            }
        });

        modeSpinner = (Spinner) view.findViewById(R.id.modeSpinner);
        // The stored mode is used directly as the spinner's row index, so row order must match the
        // mode values.
        modeSpinner.setSelection(Main.settings.getQuickFilterMode());
        modeSpinner.setOnItemSelectedListener(new QuickFilterSpinnerListener());

        iconEntryView = view.findViewById(R.id.quickIconEntry);
        iconEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), QuickListActivity.class));
            }
        });

        return view;
    }
}
