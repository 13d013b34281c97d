/*
 * Lets the user pick the flash widget's size and style. onCreate applies the saved theme before
 * inflating. It fills the size spinner and preselects the stored size. Changing the size saves it
 * and starts FilterService with an event extra. Style rows come from a string array, and tapping
 * one saves its position, returns RESULT_OK with a result extra on the launching intent, and
 * finishes.
 */
package com.belrinex.eyefilter.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.belrinex.eyefilter.free.dialog.ActivityHelper;

import java.util.ArrayList;

public class WidgetFlashList extends android.support.v7.app.AppCompatActivity {
    Toolbar toolbar;
    public Spinner sizeSpinner;
    public ActivityHelper dialog;
    private Activity activity;
    private Context appContext;
    private ListView listView;
    private String[] widgetNames = new String[0];

    /**
     * resolveAttribute follows references, and the result is used only if it ends as a plain color
     * int. A state list or an unresolved attribute gives 0, which is fully transparent.
     */
    private int resolveAttrColor(int attributeId) {
        final TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(attributeId, tv, true);
        if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return tv.data;
        }
        return 0;
    }

    private void applyTheme() {
        SharedPreferences sharedPref =
                getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE);
        // With no saved theme, index 9 of ThemeStyles.themes is used; any stored value must be a
        // valid index there.
        int themeStyle = sharedPref.getInt("theme_style", 9);
        setTheme(ThemeStyles.themes[themeStyle]);
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(resolveAttrColor(R.attr.colorPrimaryDark));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, or the inflated views would not use its
        // attributes.
        applyTheme();
        setContentView(R.layout.option_widget_flash_list);
        appContext = getApplicationContext();
        activity = this;
        dialog = new ActivityHelper(activity);

        // Config toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null only because setSupportActionBar ran just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.flash_widget_title));
        // Spinner widget size
        sizeSpinner = findViewById(R.id.spinnerWidgetSize);
        // The adapter must be in place before setSelection, which indexes into its items.
        initSizeSpinner();
        // The stored size is a position in flash_widget_size_array, which is how the listener
        // below saves it.
        sizeSpinner.setSelection(Main.settings.getFlashWidgetSize());

        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner position is saved as the size value.
                Main.settings.setFlashWidgetSize(position);
                Intent intent = new Intent(appContext, FilterService.class);
                intent.putExtra("actionEvent", 40001);
                // From API 26 a background app cannot start a plain service, so
                // startForegroundService is used, and the service must then call startForeground
                // promptly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(intent);
                } else {
                    startForegroundService(intent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        widgetNames = getResources().getStringArray(R.array.flash_widget_array);
        // widgetNames must be loaded first; with the initial empty array the list would have no
        // rows.
        ArrayList<FlashItem> flashItems = buildItems();

        // List widget style item
        listView = findViewById(R.id.listView);
        listView.setAdapter(new FlashListAdapter(this, flashItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped position becomes the style value that FlashListAdapter compares
                // against to place the check mark.
                Main.settings.setFlashWidgetStyle(position);
                // The launching intent is reused as result data, so its extras go back to the
                // caller along with the result code.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("result", 70003);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes without calling setResult, so the caller gets RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void initSizeSpinner() {
        ArrayAdapter<CharSequence> spinnerAdapter =
                ArrayAdapter.createFromResource(appContext, R.array.flash_widget_size_array,
                        R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        sizeSpinner.setAdapter(spinnerAdapter);
    }

    /**
     * bgIndex counts from 1, so three names give indexes 1, 2 and 3. FlashListAdapter subtracts
     * one, giving backgrounds 0, 1 and 2.
     */
    private ArrayList<FlashItem> buildItems() {
        ArrayList<FlashItem> items = new ArrayList<>();
        for (int i = 0; i < widgetNames.length; ++i) {
            FlashItem item = new FlashItem();
            item.setLabel(widgetNames[i]);
            item.setBgIndex(i + 1);
            items.add(item);
        }
        return items;
    }
}
