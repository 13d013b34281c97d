/*
 * Settings screen listing filter type names from a string array resource. onCreate applies the
 * stored theme before inflating the layout and turns each name into a QuickItem numbered from 1
 * for a QuickAdapter. Row clicks are handled by FilterTypeClickListener, which receives this
 * activity, and both the up button and leaving the app finish the screen.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;

public class FilterTypeListActivity extends android.support.v7.app.AppCompatActivity {

    Toolbar toolbar;
    private ListView listView;
    /**
     * Empty until onCreate reads the resource, so buildTypeItems returns an empty list if it runs
     * before then.
     */
    private String[] typeNames = new String[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setContentView(R.layout.activity_filter_type);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.filter_type_title));

        typeNames = getResources().getStringArray(R.array.filter_type_array);

        ArrayList<QuickItem> itemList = buildTypeItems();
        listView = (ListView)findViewById(R.id.listView);
        QuickAdapter adapter = new QuickAdapter(this, itemList);
        listView.setAdapter(adapter);
        FilterTypeClickListener clickListener = new FilterTypeClickListener(this);
        listView.setOnItemClickListener(clickListener);
    }

    /**
     * Returns 0, which is transparent in ARGB, when the attribute does not resolve to a plain
     * color int.
     */
    private int getThemeAttrColor(int attrColor) {
        TypedValue typedValue = new TypedValue();
        int color = 0;

        getTheme().resolveAttribute(attrColor, typedValue, true);
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT)
        {
            color = typedValue.data;
        }

        return color;
    }

    /**
     * Must run before setContentView. The stored index, 9 by default, must lie inside
     * ThemeStyles.themes.
     */
    private void applyTheme() {
        SharedPreferences preferences = getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE);
        int themeStyle = preferences.getInt("theme_style", 9);
        setTheme(ThemeStyles.themes[themeStyle]);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getThemeAttrColor(R.attr.colorPrimaryDark));
        }
    }

    /**
     * Numbering starts at 1 in resource order: the name at index 0 becomes item 1.
     */
    private ArrayList<QuickItem> buildTypeItems() {
        ArrayList<QuickItem> items = new ArrayList<QuickItem>();
        for(int i = 0; i < typeNames.length; i++) {
            QuickItem item = new QuickItem();
            item.setName(typeNames[i]);
            item.setNumber(i + 1);
            items.add(item);
        }

        return items;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The up arrow arrives as android.R.id.home and finishes the screen. Other ids go to the
        // superclass, and its return value is passed on.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // The caller receives RESULT_OK with the result extra 40000 on the reused launching
        // intent, and the screen closes when the user leaves.
        Intent intent = getIntent();
        intent.putExtra("result", 40000);
        setResult(RESULT_OK, intent);
        finish();
    }
}
