/*
 * Settings screen for the filter widget. It applies the stored theme, lets the user pick a widget
 * size from a spinner and a filter from a list, and writes both choices into Main.settings, which
 * must already be initialised. A size change reaches FilterService at once as action code 40002.
 * Picking a list item stores its position, returns RESULT_OK with result 70002 to the caller, and
 * closes the screen.
 */
package com.belrinex.eyefilter.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import com.belrinex.eyefilter.free.dialog.ActivityHelper;

public class WidgetFilterList extends AppCompatActivity {

    private ListView listView;
    private Context context;
    private Activity activity;
    public ActivityHelper dialog;
    public Spinner sizeSpinner;
    Toolbar toolbar;

    private String[] filterNames = new String[]{};

    /**
     * Resolves attr through the current theme, following references. A value that is not a color
     * literal, such as a drawable reference, yields Color.TRANSPARENT.
     */
    private int getAttrColor(int attr) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attr, typedValue, true);
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typedValue.data;
        }
        return Color.TRANSPARENT;
    }

    /**
     * Runs before setContentView so the inflated views pick up the chosen theme. When nothing is
     * saved, index 9 is used. A stored theme_style outside ThemeStyles.themes throws
     * ArrayIndexOutOfBoundsException.
     */
    private void applyTheme() {
        SharedPreferences prefs = getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE);
        int themeId = prefs.getInt("theme_style", 9);
        int style = ThemeStyles.themes[themeId];
        setTheme(style);
        // setStatusBarColor exists only from Lollipop on, hence the version check. The color comes
        // from the theme that was just set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getAttrColor(R.attr.colorPrimaryDark));
        }
    }

    /**
     * Name i gets background index i + 1, so three names receive indexes 1, 2 and 3. Called while
     * filterNames is still the initial empty array, it returns an empty list.
     */
    private ArrayList<FilterItem> buildFilterItems() {
        ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
        for (int i = 0; i < filterNames.length; i++) {
            FilterItem item = new FilterItem();
            item.setLabel(filterNames[i]);
            item.setBgIndex(i + 1);
            filterItems.add(item);
        }
        return filterItems;
    }

    /**
     * Uses the context field, so it only works after onCreate has assigned it.
     */
    public void setupSizeSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.filter_widget_size_array, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        sizeSpinner.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setContentView(R.layout.option_widget_filter_list);
        context = this.getApplicationContext();
        activity = this;
        dialog = new ActivityHelper(activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.filter_widget_title));

        sizeSpinner = (Spinner) findViewById(R.id.spinnerWidgetSize);
        setupSizeSpinner();
        // The stored size is used directly as a position, so it must lie within
        // filter_widget_size_array.
        sizeSpinner.setSelection(Main.settings.getWidgetSize());
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position itself is saved as the size, which keeps the array order
                // and the stored value in step.
                Main.settings.setWidgetSize(position);
                Intent actionIntent = new Intent(context, FilterService.class);
                actionIntent.putExtra("actionEvent",40002);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(actionIntent);
                } else {
                    startForegroundService(actionIntent);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Resources res = getResources();
        // Loaded before buildFilterItems, which would otherwise see the empty initial array.
        filterNames = res.getStringArray(R.array.filter_widget_array);

        ArrayList<FilterItem> filterItems = buildFilterItems();
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new FilterListAdapter(this, filterItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the zero-based position, while the row displayed background index
                // position + 1.
                Main.settings.setWidgetFilterIndex(position);
                // The launching intent is reused as result data, so any extras it already carried
                // go back to the caller along with result.
                Intent data = getIntent();
                data.putExtra("result", 70002);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow enabled in onCreate closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("WidgetFilterList", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
