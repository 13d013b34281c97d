/*
 * Fills a list from tab_option_array and maps a tapped position to the screens array by index, so
 * both must keep the same length and order. For example, position 7 opens OptionFlash. Each screen
 * is started through the activity with request code 0.
 */
package com.belrinex.eyefilter.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The Option tab: one row per option screen, in the order of R.array.tab_option_array. The
 * screens are started for a result from the activity, so Main.onActivityResult gets their codes.
 */
public class OptionFragment extends Fragment {

    /**
     * Ten entries, ending with FilterEffectListActivity. A list row past the end of this array
     * would throw ArrayIndexOutOfBoundsException on a tap.
     */
    private static final Class[] screens = {
            OptionThemeList.class, WidgetFilterList.class, WidgetFlashList.class, OptionShortcut.class,
            OptionShake.class, OptionExcept.class, OptionSensitivity.class, OptionFlash.class,
            FilterNaviActivity.class, FilterEffectListActivity.class
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_option, container, false);
        ListView listView = (ListView) view.findViewById(R.id.optionListView);
        // simple_list_item_1 shows each string as one text row, and the adapter holds the array
        // read when the view is created.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.tab_option_array)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Main reads the "result" extra (70001, 70002, 70003 ...), not the request code, which
                // FragmentActivity limits to 16 bits.
                getActivity().startActivityForResult(new Intent(getActivity(), screens[position]), 0);
            }
        });
        return view;
    }
}
