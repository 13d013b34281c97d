/*
 * Settings screen listing status bar icon names from a string array resource, with an options menu
 * that picks when the status bar icon is shown. A bouncing tip image appears until Main.settings
 * records that the tip was seen, which happens on the first options menu selection. Each menu
 * choice stores a mode of 0, 1 or 2, shows its label in a toast and sends FilterService a command
 * with the default extra. Row clicks go to FilterIconClickListener, which receives this activity.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrinex.eyefilter.free.dialog.ActivityHelper;

import java.util.ArrayList;

public class FilterIconListActivity extends android.support.v7.app.AppCompatActivity {

    Toolbar toolbar;
    private ListView listView;
    private String[] iconNames = new String[0];
    private Activity activity;
    public ActivityHelper listDialog;
    /**
     * These values are the menu item ids and also the mode values 0, 1 and 2 that
     * onOptionsItemSelected stores.
     */
    private final int optionAlways = 0;
    private final int optionFilterOn = 1;
    private final int optionNone = 2;
    private Context appContext;
    private ImageView tipImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setContentView(R.layout.activity_filter_icon);

        appContext = getApplicationContext();
        activity = this;
        listDialog = new ActivityHelper(activity);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.filter_icon_title));

        tipImage = (ImageView)findViewById(R.id.imgTip);

        // The tip bounces only until the first menu selection marks it as shown; after that it is
        // hidden from the start.
        if(!Main.settings.isIconTipShown()) {
            Animation bounceAnimation = AnimationUtils.loadAnimation(activity, R.anim.bounce);
            tipImage.startAnimation(bounceAnimation);
        } else {
            tipImage.setVisibility(View.GONE);
        }

        iconNames = getResources().getStringArray(R.array.filter_icon_array);

        ArrayList<QuickItem> itemList = buildIconItems();
        listView = (ListView)findViewById(R.id.listView);
        QuickAdapter adapter = new QuickAdapter(this, itemList);
        listView.setAdapter(adapter);
        FilterIconClickListener clickListener = new FilterIconClickListener(this);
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
     * Items are numbered from 1 in resource order, so the first icon name becomes item 1.
     */
    private ArrayList<QuickItem> buildIconItems() {
        ArrayList<QuickItem> items = new ArrayList<QuickItem>();
        for(int i = 0; i < iconNames.length; i++) {
            QuickItem item = new QuickItem();
            item.setName(iconNames[i]);
            item.setNumber(i + 1);
            items.add(item);
        }

        return items;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 0 to 2 differ from android.R.id.home, so the up button falls to the finish branch of
        // onOptionsItemSelected.
        menu.add(0, optionAlways, 1, getResources().getString(R.string.filter_statusbar_icon_always));
        menu.add(0, optionFilterOn, 2, getResources().getString(R.string.filter_statusbar_icon_filter_on));
        menu.add(0, optionNone, 3, getResources().getString(R.string.filter_statusbar_icon_none));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any menu selection, the up button included, marks the tip as shown and removes the
        // background of the tip image.
        if(!Main.settings.isIconTipShown()) {
            Main.settings.setIconTipShown(true);
            tipImage.setBackground(null);
        }

        // Each mode is saved before FilterService is started, so the command with the default
        // extra is sent after the new mode is stored.
        if(id == optionAlways) {
            Main.settings.setStatusBarIconMode(0);
            Toast.makeText(appContext, getResources().getString(R.string.filter_statusbar_icon_always), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(appContext, FilterService.class);
            intent.putExtra("default", true);
            appContext.startService(intent);
        } else if(id == optionFilterOn) {
            Main.settings.setStatusBarIconMode(1);
            Toast.makeText(appContext, getResources().getString(R.string.filter_statusbar_icon_filter_on), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(appContext, FilterService.class);
            intent.putExtra("default", true);
            appContext.startService(intent);
        } else if(id == optionNone) {
            Main.settings.setStatusBarIconMode(2);
            Toast.makeText(appContext, getResources().getString(R.string.filter_statusbar_icon_none), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(appContext, FilterService.class);
            intent.putExtra("default", true);
            appContext.startService(intent);
        } else {
            finish();
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the menu shown, and the three options stay the same whatever mode
        // is stored.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // The caller receives RESULT_OK with the result extra 40000 on the reused launching
        // intent, and the screen closes instead of staying behind.
        Intent intent = getIntent();
        intent.putExtra("result", 40000);
        setResult(RESULT_OK, intent);
        finish();
    }
}
