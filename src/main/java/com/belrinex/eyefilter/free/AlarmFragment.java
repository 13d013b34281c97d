/*
 * Alarm tab fragment. onCreateView wires the list and the add button, and onResume reloads every
 * alarm row into the alarms list that backs AlarmAdapter. A row tap passes that row's stored
 * strings to AlramEdit. onResume ends by notifying the adapter, which works because onCreateView
 * has already created it by the time a fragment resumes.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrinex.eyefilter.free.db.DatabaseHelper;

import java.util.ArrayList;

/**
 * The Alarm tab: the stored alarms, read again on every resume so a saved or edited alarm shows on
 * return. Each row holds the columns AlramEdit takes as its string extras.
 */
public class AlarmFragment extends Fragment {

    /**
     * columns and extras are parallel: slot i of a row holds column columns[i] and is sent as
     * extra extras[i], so both arrays need the same order and length. AlarmAdapter also reads rows
     * by slot: 2 cycle, 3 hour, 4 minute, 5 filter switch.
     */
    private static final String[] columns = {
            "alramIdx", "alramTitle", "alramCycle", "alramHour", "alramMinute", "alramFilterSwitch", "alramFlag"
    };
    private static final String[] extras = {
            "pAlramIdx", "pAlramTitle", "pAlramCycle", "pAlramHour", "pAlramMinute", "pAlramFilter", "pAlramFlag"
    };
    private final ArrayList<String[]> alarms = new ArrayList<String[]>();
    private AlarmAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        adapter = new AlarmAdapter(getActivity());
        ListView listView = (ListView) view.findViewById(R.id.alarmListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Intent intent = new Intent(getActivity(), AlramEdit.class);
                for (int i = 0; i < extras.length; i++) {
                    // position indexes alarms directly because the adapter wraps this same list
                    // and the ListView has no header rows.
                    intent.putExtra(extras[i], alarms.get(position)[i]);
                }
                startActivity(intent);
            }
        });
        view.findViewById(R.id.alarmAddButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AlramAdd.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        alarms.clear();
        // A new helper is opened and closed on each resume, so no database handle stays open while
        // the tab is in the background.
        DatabaseHelper database = new DatabaseHelper(getActivity());
        database.openDatabase();
        Cursor cursor = database.getAlarmCursor();
        while (cursor.moveToNext()) {
            String[] alarm = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Every column is read as text, including the numeric hour and minute that the
                // adapter parses back into numbers.
                alarm[i] = cursor.getString(cursor.getColumnIndex(columns[i]));
            }
            alarms.add(alarm);
        }
        cursor.close();
        database.closeDatabase();
        // The adapter is notified only after the whole list has been rebuilt.
        adapter.notifyDataSetChanged();
    }

    /**
     * A row: the time as HH:MM, the checked weekdays (cycle slots 1 to 7 are Sunday to Saturday,
     * as Calendar.DAY_OF_WEEK) or "Once", and whether the alarm turns the filter on or off.
     */
    private class AlarmAdapter extends ArrayAdapter<String[]> {

        AlarmAdapter(Context context) {
            // The adapter is handed the fragment's own alarms list, so clearing and refilling it
            // in onResume changes what is shown without creating a new adapter.
            super(context, R.layout.fragment_alarm_row, alarms);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, since every field is set again below.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.fragment_alarm_row, parent, false);
            String[] alarm = getItem(position);
            ((TextView) row.findViewById(R.id.txtAlarmTime)).setText(String.format("%02d:%02d",
                    Integer.parseInt(alarm[3]), Integer.parseInt(alarm[4])));
            String[] dayNames = getContext().getResources().getStringArray(R.array.tab_alarm_weekday_array);
            // Cycle slot i maps to dayNames[i]. Example: "Y;N;N;N;N;N;Y" gives the first and last
            // names joined by a space; with no "Y" at all, days stays empty and the row shows
            // tab_alarm_once.
            String[] cycle = alarm[2].split(";");
            StringBuilder days = new StringBuilder();
            for (int i = 0; i < cycle.length; i++) {
                if (cycle[i].equals("Y")) {
                    days.append(days.length() > 0 ? " " : "").append(dayNames[i]);
                }
            }
            ((TextView) row.findViewById(R.id.txtAlarmDays)).setText(days.length() > 0
                    ? days.toString() : getContext().getString(R.string.tab_alarm_once));
            ((TextView) row.findViewById(R.id.txtAlarmFilter)).setText("Y".equals(alarm[5])
                    ? R.string.tab_alarm_filter_on : R.string.tab_alarm_filter_off);
            return row;
        }
    }
}
