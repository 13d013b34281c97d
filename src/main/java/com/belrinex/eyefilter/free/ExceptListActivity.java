/*
 * Screen for turning app exceptions on and off and for showing the app list they apply to.
 * onCreate applies the stored theme before inflating the layout and reads the excepted package
 * names from the shared FilterService.cursor into taskPackages. It then wires the toggle switch
 * and the list to listener and adapter classes that receive this activity. enableExcept and
 * disableExcept keep Main.settings, the header texts, the list loader and ExceptService in step
 * with each other. The options menu flips filterMode between two values and reloads the list only
 * while exceptions are enabled.
 */
package com.belrinex.eyefilter.free;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrinex.eyefilter.free.dialog.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class ExceptListActivity extends android.support.v7.app.AppCompatActivity {

    Toolbar toolbar;
    /**
     * Static, so this field holds the switch of the most recently created instance, and any code
     * reading it sees only that one.
     */
    public static SwitchCompat toggleSwitch;
    public TextView titleText;
    public TextView featureText;
    public ActivityHelper confirmDialog;
    private Activity activity;
    private View loadingContainer;
    public String packageName;
    Context appContext;
    static final String TAG = ExceptListActivity.class.getSimpleName();
    /**
     * These two values serve as menu item ids and as the values of filterMode, and the list starts
     * in the allOption mode.
     */
    final int downloadOption = 0;
    private final int allOption = 1;
    int filterMode = allOption;
    private ListView listView = null;
    AppTaskAdapter adapter = null;
    private AsyncTask loadTask = null;
    PackageManager packageManager;
    List taskPackages = new ArrayList<String>();
    /**
     * Created during field initialisation, before onCreate runs, with this activity passed in.
     */
    AdapterView.OnItemClickListener itemClickListener = new ExceptItemClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, otherwise the inflated views would not
        // use it.
        applyTheme();
        setContentView(R.layout.activity_apptask);

        appContext = getApplicationContext();
        activity = this;
        confirmDialog = new ActivityHelper(activity);
        packageName = getPackageName();

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.setting_title_except));

        loadingContainer = findViewById(R.id.loading_container);

        // Fills taskPackages before the adapter below is created.
        loadTaskPackages();

        titleText = (TextView)findViewById(R.id.txtToggleTitle);
        featureText = (TextView)findViewById(R.id.txtToggleFeature);

        toggleSwitch = (SwitchCompat)findViewById(R.id.toggleSwitch);
        toggleSwitch.setTextOn("");
        toggleSwitch.setTextOff("");
        toggleSwitch.setOnCheckedChangeListener(new ToggleCheckedListener(this));

        listView = (ListView)findViewById(R.id.listView);
        adapter = new AppTaskAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Resolves a theme attribute to a color, following references. Any value that is not a plain
     * color int yields 0, which as an ARGB color is fully transparent.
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
     * True only when the mode is MODE_ALLOWED, so both a MODE_DEFAULT result and a denied result
     * count as no access.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean hasUsageAccess(Context context)
    {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Keeps exactly one of the loading container and the list visible.
     */
    void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored theme index, which is 9 when none was saved. A value outside
     * ThemeStyles.themes throws here. The status bar color can only be set from API 21.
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
     * Each call starts a new AppListLoader and keeps only the latest task in loadTask, which is
     * the task disableExcept cancels.
     */
    private void startLoad() {
        loadTask = new AppListLoader(this).execute();
    }

    /**
     * Configures the shared confirmDialog and shows it. The accent color comes from
     * ThemeStyles.colors, indexed by the current theme style. New confirm, close and key listeners
     * are attached on every call.
     */
    public void showConfirm(String title, String message, String yesText, boolean showNo) {
        confirmDialog.setCancelable(false);
        confirmDialog.setTitleText(title);
        confirmDialog.setMessageText(message);
        confirmDialog.setButtonText(yesText);

        confirmDialog.setAccentColor(showNo, ContextCompat.getColor(activity, ThemeStyles.colors[Main.settings.getThemeStyle()]));
        confirmDialog.setOnConfirmClickListener(new ConfirmListener(this));
        confirmDialog.setOnCloseClickListener(new CancelListener(this));
        confirmDialog.setOnKeyListener(new ConfirmKeyListener(this));
        confirmDialog.show();
    }

    /**
     * The setting is written first, then the list load starts and the headers switch to their on
     * texts. The AppTask extra makes ExceptService run one foreground check as soon as the command
     * arrives, whether or not the service was already running.
     */
    public void enableExcept() {
        Main.settings.setExceptEnabled(true);

        startLoad();
        titleText.setText(R.string.filter_except_toggle_title_on);
        featureText.setText(R.string.filter_except_toggle_feature_on);

        Intent intent = new Intent(appContext, ExceptService.class);
        intent.putExtra("AppTask", true);
        appContext.startService(intent);
    }

    /**
     * Passing true to cancel allows a running loader to be interrupted. Both the list and the
     * loading container are then hidden, so nothing shows below the headers until exceptions are
     * enabled again.
     */
    public void disableExcept() {
        Main.settings.setExceptEnabled(false);

        if(loadTask != null) loadTask.cancel(true);
        listView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        titleText.setText(R.string.filter_except_toggle_title_off);
        featureText.setText(R.string.filter_except_toggle_feature_off);

        appContext.stopService(new Intent(appContext, ExceptService.class));
    }

    /**
     * Rebuilds taskPackages from the except table, one package name per row. Any exception is
     * swallowed, which leaves the list empty or holding only the rows read so far. The cursor is
     * kept in the shared static FilterService.cursor, which ExceptService also reassigns; the
     * previous one is closed first.
     */
    public void loadTaskPackages() {
        taskPackages.clear();

        try {
            if (FilterService.cursor != null) FilterService.cursor.close();
            FilterService.cursor = null;
            FilterService.cursor = FilterService.database.getExceptTasks();
            System.out.println("mCursor.getCount() :" + FilterService.cursor.getCount());
            if (FilterService.cursor.moveToFirst()) {
                // The row count is read before the loop, and the cursor is advanced after each
                // row. getColumnIndex gives -1 when the column is missing, which makes getString
                // throw into the catch below.
                for (int i = 0; i < FilterService.cursor.getCount(); i++) {
                    taskPackages.add(FilterService.cursor.getString(FilterService.cursor.getColumnIndex("taskPackageName")));
                    FilterService.cursor.moveToNext();
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The option ids are 0 and 1, so the id of the up button matches neither and reaches the
        // finish branch of onOptionsItemSelected.
        menu.add(0, downloadOption, 1, getResources().getString(R.string.filter_except_app_download));
        menu.add(0, allOption, 2, getResources().getString(R.string.filter_except_app_all));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared after the superclass call, so the destroyed activity no longer holds the
        // adapter.
        adapter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Picking a mode reloads the list only while exceptions are enabled; otherwise the new
        // mode is only remembered for the next startLoad. Any other id, the up button included,
        // finishes the screen.
        if (itemId == downloadOption) {
            filterMode = downloadOption;
            if(Main.settings.isExceptEnabled()) startLoad();
        } else if(itemId == allOption) {
            filterMode = allOption;
            if(Main.settings.isExceptEnabled()) startLoad();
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
        // Only the option for the mode not in use is visible, so the menu always offers a switch
        // to the other mode.
        if(filterMode == downloadOption) {
            menu.findItem(downloadOption).setVisible(false);
            menu.findItem(allOption).setVisible(true);
        } else {
            menu.findItem(downloadOption).setVisible(true);
            menu.findItem(allOption).setVisible(false);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");

        // setChecked notifies ToggleCheckedListener only when the checked state actually changes,
        // so resuming with the stored state already shown makes no listener call.
        if(Main.settings.isExceptEnabled()) {
            toggleSwitch.setText("");
            toggleSwitch.setChecked(true);
        } else {
            toggleSwitch.setText("");
            toggleSwitch.setChecked(false);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        Intent intent = getIntent();
        // The launching intent is reused as the result. The caller gets RESULT_OK with the result
        // extra 40000, and this screen finishes instead of staying behind when the user leaves.
        intent.putExtra("result", 40000);
        setResult(RESULT_OK, intent);
        finish();
    }
}
