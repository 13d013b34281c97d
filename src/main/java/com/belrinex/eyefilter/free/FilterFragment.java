/*
 * Builds the Filter tab's controls from Main.settings and publishes them in static fields for
 * FilterService and Main. The filter switch sends 10001 or 10002, or first asks for the overlay
 * permission. In dual mode the intensity slider feeds FilterService directly; otherwise it redraws
 * the level icon and sends 10008. The dual switch stores the mode and re-seeds that slider.
 * onCreate sends 30001 once, and onStart re-syncs the switch through showFilterState.
 */
package com.belrinex.eyefilter.free;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

/**
 * The Filter tab. FilterService's 10008 reads the two sliders straight from the static fields, and
 * Main.onActivityResult redraws the three image views.
 */
public class FilterFragment extends Fragment {

    public static ToggleButton filterToggle;
    public static SeekBar intensitySeekBar;
    public static SeekBar brightnessSeekBar;
    public static View filterColorView;
    public static View filterLevelView;
    public static View filterIconView;
    /**
     * An instance field, unlike the other views, so only this fragment's code reaches it.
     */
    public ToggleButton dualToggle;

    // Set while showFilterState moves the switch, so that its listener sends nothing.
    private static boolean showingState;

    /** Shows on the switch whether the overlay is shown, without sending anything. */
    public static void showFilterState() {
        // filterToggle is null until onCreateView has run, and the call then does nothing.
        if (filterToggle != null) {
            // setChecked calls the listener synchronously on the same thread, so the listener sees
            // the flag while it is set.
            showingState = true;
            filterToggle.setChecked(FilterService.isFilterShown());
            showingState = false;
        }
    }

    /**
     * Uses getActivity(), so it may only run while the fragment is attached. It applies the same
     * Android O rule as EventReceiver.start.
     */
    private void sendAction(int actionEvent) {
        Intent intent = new Intent(getActivity(), FilterService.class);
        intent.putExtra("actionEvent", actionEvent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getActivity().startService(intent);
        } else {
            getActivity().startForegroundService(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        // Each view takes the stored state before its listener is attached, so nothing is sent.
        filterToggle = (ToggleButton) view.findViewById(R.id.filterToggle);
        filterToggle.setChecked(Main.settings.isFilterEnabled());
        filterToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (showingState) {
                    return;
                }
                // Turning the filter off needs no permission check, so that case is tested first.
                if (!isChecked) {
                    sendAction(10002);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
                    // Main.onActivityResult turns the filter on once the permission is granted.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    // Started from the activity with request 1002, so the result goes to the
                    // activity, not to this fragment.
                    getActivity().startActivityForResult(intent, 1002);
                } else {
                    sendAction(10001);
                }
            }
        });

        intensitySeekBar = (SeekBar) view.findViewById(R.id.intensitySeekBar);
        // Dual mode seeds the slider from the colour progress and single mode from the auto
        // progress. dualToggle repeats this choice when the mode changes.
        intensitySeekBar.setProgress(Main.settings.isDualFilterMode()
                ? Main.settings.getFilterColorProgress() : Main.settings.getFilterAutoProgress());
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The mode is read on each change rather than captured, so toggling dual mode
                // affects the very next move.
                if (Main.settings.isDualFilterMode()) {
                    // In dual mode the value reaches FilterService through its static method, with
                    // no intent.
                    FilterService.setTemperatureProgress(progress);
                } else {
                    // progress indexes filterLevelIcons directly, so the bar's maximum must stay
                    // below that array's length. For example, progress 3 draws
                    // filterLevelIcons[3].
                    filterLevelView.setBackgroundResource(ThemeStyles.filterLevelIcons[progress]);
                    // The setProgress call above runs before this listener is attached, so only
                    // later changes send 10008. setProgress fires the listener only when the value
                    // actually changes.
                    sendAction(10008);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Only the dual mode paints a brightness layer.
        brightnessSeekBar = (SeekBar) view.findViewById(R.id.brightnessSeekBar);
        brightnessSeekBar.setProgress(Main.settings.getBrightnessProgress());
        brightnessSeekBar.setEnabled(Main.settings.isDualFilterMode());
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sends 10008 on every change, including each step of a drag and programmatic
                // changes.
                sendAction(10008);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        dualToggle = (ToggleButton) view.findViewById(R.id.dualToggle);
        dualToggle.setChecked(Main.settings.isDualFilterMode());
        dualToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The mode is stored before the slider is re-seeded, so the onProgressChanged that
                // setProgress triggers already sees the new mode.
                Main.settings.setDualFilterMode(isChecked);
                brightnessSeekBar.setEnabled(isChecked);
                intensitySeekBar.setProgress(isChecked
                        ? Main.settings.getFilterColorProgress() : Main.settings.getFilterAutoProgress());
                // 30002 would show a hidden filter, so it is sent only while the filter is on.
                if (Main.settings.isFilterEnabled()) {
                    sendAction(30002);
                }
            }
        });

        filterColorView = view.findViewById(R.id.filterColorView);
        // Filter set 1 takes its icon from filterColorIconsAlt, and any other set uses
        // filterColorIcons. Both arrays are indexed by the stored filter index, which must be
        // valid for both.
        if (Main.settings.getFilterSet() == 1) {
            filterColorView.setBackgroundResource(ThemeStyles.filterColorIconsAlt[Main.settings.getFilterIndex()]);
        } else {
            filterColorView.setBackgroundResource(ThemeStyles.filterColorIcons[Main.settings.getFilterIndex()]);
        }
        // The chooser returns result 60000, on which Main redraws this view.
        filterColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(getActivity(), FilterTypeListActivity.class), 60000);
            }
        });

        filterLevelView = view.findViewById(R.id.filterLevelView);
        // The level view has no click handler; only the intensity slider redraws it.
        filterLevelView.setBackgroundResource(ThemeStyles.filterLevelIcons[Main.settings.getFilterLevel()]);

        filterIconView = view.findViewById(R.id.filterIconView);
        filterIconView.setBackgroundResource(ThemeStyles.filterIcons[Main.settings.getFilterIcon()]);
        filterIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 60002 goes to the activity's onActivityResult.
                getActivity().startActivityForResult(new Intent(getActivity(), FilterIcon.class), 60002);
            }
        });

        return view;
    }

    // Restores the saved state once per tab, not on every start, so that it does not undo the
    // 10001 that Main.onActivityResult sends after the overlay permission is granted.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so nothing here may use the static views.
        sendAction(30001);
    }

    @Override
    public void onStart() {
        // By then onCreateView has set filterToggle, so the call reaches the switch.
        super.onStart();
        // Also after the overlay permission screen returned without a grant.
        showFilterState();
    }
}
