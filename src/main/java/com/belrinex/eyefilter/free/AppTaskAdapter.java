/*
 * Adapter for ExceptListActivity's app list. AppListLoader replaces rows wholesale, and getView
 * binds each AppRow, taking the checkbox state from activity.taskPackages rather than the row's
 * flag. A checkbox click updates the except table through FilterService.database and sets the
 * changed flag in Main.settings. It then calls loadTaskPackages so the activity's set matches the
 * table before the next bind.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ExceptListActivity's rows: name, package and a checkbox that adds or removes the package in the
 * except table and marks the list changed, so ExceptService reloads it.
 */
public class AppTaskAdapter extends BaseAdapter {

    private Context context;
    private ExceptListActivity activity;
    /**
     * Package-private so AppListLoader can assign a new list directly; it starts empty, so
     * getCount is 0 before the first load ends.
     */
    ArrayList<AppRow> rows = new ArrayList<AppRow>();

    public AppTaskAdapter(Context context, ExceptListActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever rows is replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.apptask_row, viewGroup, false);
        }

        AppRow row = rows.get(i);
        ((TextView) view.findViewById(R.id.app_name)).setText(row.label);
        // Kept final for the click listener. The listener is set again on every bind, so a
        // recycled view's listener always refers to the package it now shows.
        final String packageName = row.packageName;
        ((TextView) view.findViewById(R.id.app_package)).setText(packageName);

        final CheckBox toggle = (CheckBox) view.findViewById(R.id.toggleAppFlag);
        // Set on every bind, since a recycled view still shows its previous package's state.
        toggle.setChecked(activity.taskPackages.contains(packageName));
        // A focusable CheckBox would keep the row itself from being clicked.
        toggle.setFocusable(false);
        toggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Main.settings.setExceptListChanged(true);
                // The checked state has already flipped when the click arrives.
                if (toggle.isChecked()) {
                    FilterService.database.addExceptPackage(packageName);
                } else {
                    FilterService.database.removeExceptPackage(packageName);
                }
                // Reloading keeps this and later binds in step with the table; the row's flag and
                // the list order stay as they were until the next load.
                activity.loadTaskPackages();
            }
        });

        return view;
    }
}
