/*
 * Shows the installed applications with a checkbox so the user can pick packages that the except
 * feature leaves unfiltered, and turns that feature on and off. The switch listener calls
 * enableFilter or disableFilter, which store the state in Main.settings and start or stop
 * OptionExceptService. The list is built by an AsyncTask: refresh reads the installed applications
 * and builds AppRow entries in the background, then the adapter is notified on the UI thread.
 * Checkbox changes write to FilterService.database, mark the except list pending so the service
 * reloads it, and rebuild selectedPackages from the database cursor that the service also uses.
 */
package com.belrinex.eyefilter.free;

import android.support.v4.content.ContextCompat;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrinex.eyefilter.free.dialog.ActivityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public class OptionExcept extends android.support.v7.app.AppCompatActivity {

    private static final String TAG = "OptionExcept";

    /**
     * Static so that disableFilter and OptionExceptService can cancel the list load; it holds only
     * the task started last by startLoadingTask.
     */
    public static AsyncTask loadTask = null;
    private PackageManager packageManager = null;

    /**
     * The mode values double as the option menu item ids. Being final with constant initializers,
     * they can also serve as case labels in onOptionsItemSelected.
     */
    private final int modeDownload = 0;
    private final int modeAll = 1;
    /**
     * Starts at modeAll, so the first load lists every application until the download item is
     * picked.
     */
    private int filterMode = modeAll;
    private ListView listView = null;
    private OptionExcept.AppListAdapter adapter = null;

    private View loadingContainer;

    private Context appContext;
    private Activity activity;

    Toolbar toolbar;

    public TextView toggleTitle;
    public TextView toggleFeature;
    public static SwitchCompat toggleSwitch;

    public ActivityHelper dialog;

    // Own package, left out of the application list
    public String packageName = null;
    /**
     * Package names now in the except table. reloadExceptList fills it, and refresh and getView
     * read it to set each row's flag and checkbox.
     */
    private List<String> selectedPackages = new ArrayList<String>();

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView list = (ListView) parent;
            ((TextView) list.findViewById(R.id.app_name)).getText().toString();
            String packageText = ((TextView) list.findViewById(R.id.app_package)).getText().toString();
            Toast.makeText(OptionExcept.this, packageText, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Kept as the tag of each inflated row view so that a recycled row reuses its looked-up
     * children.
     */
    private class ViewHolder {
        public TextView nameView;
        public TextView packageView;
        public android.widget.CheckBox checkView;
    }

    /**
     * getItem and getItemId return null and 0, so only getCount and getView carry data; clicks are
     * handled by listeners set in getView.
     */
    private class AppListAdapter extends BaseAdapter {

        private Context context = null;
        /**
         * Read on the first refresh and reused by later ones, so a mode change filters the same
         * list again without querying the package manager.
         */
        private List<ApplicationInfo> apps = null;
        private ArrayList<AppRow> rows = new ArrayList<AppRow>();

        public AppListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Runs from LoadAppsTask.doInBackground, off the UI thread, and rebuilds rows from scratch
         * on each call.
         */
        public void refresh() {

            // Load applications
            if(this.apps == null) {
                Log.d(TAG, "Is Empty Application List");
                OptionExcept.this.packageManager = OptionExcept.this.getPackageManager();
                apps = OptionExcept.this.packageManager.getInstalledApplications(
                        PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS );
            }

            // Filter bundles
            AppRow.AppFilter filter = null;

            // Only the download mode picks a filter. modeAll leaves filter null, so every
            // application passes.
            if(filterMode == modeDownload) {
                filter = AppRow.downloadFilter;
            }

            if(filter != null) {
                // prepare runs once, before any accept call in the loop.
                filter.prepare();
            }

            this.rows.clear();
            for(ApplicationInfo app : apps) {
                // If there is a filter then apply
                if(filter != null && !filter.accept(app)) {
                    continue;
                }

                AppRow row = new AppRow();

                row.label = app.loadLabel(OptionExcept.this.packageManager).toString();
                row.packageName = app.packageName;

                // A row is built for every application but added only when it is not this app
                // itself. Its flag is set afterwards on the same object, so added rows still get
                // it.
                if (!app.packageName.equals(packageName)) this.rows.add(row);

                row.flag = (selectedPackages.contains(app.packageName) ? "Y" : "N");
            }

            // Sort by name, then by flag
            Collections.sort(rows, AppRow.nameComparator);
            // Collections.sort is stable, so this second sort keeps the name order from the first
            // sort among rows whose flags compare equal.
            Collections.sort(rows, AppRow.flagComparator);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final ViewHolder holder;
            // A null view means a fresh row must be inflated; otherwise the holder stored on the
            // recycled view is reused.
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.apptask_row, null);
                holder.nameView = (TextView) view.findViewById(R.id.app_name);
                holder.packageView = (TextView) view.findViewById(R.id.app_package);
                holder.checkView = (android.widget.CheckBox) view.findViewById(R.id.toggleAppFlag);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            AppRow row = rows.get(i);

            holder.nameView.setText(row.label);
            holder.packageView.setText(row.packageName);

            LinearLayout llTaskContents = (LinearLayout) view.findViewById(R.id.llTaskContents);
            final android.widget.CheckBox toggle = (android.widget.CheckBox) view.findViewById(R.id.toggleAppFlag);
            final TextView packageView = (TextView) view.findViewById(R.id.app_package);


            // The checked state is set in both branches because a recycled row may still show the
            // state of the application it held before. The package text was just set from
            // row.packageName.
            if (selectedPackages.contains(packageView.getText().toString())) {
                toggle.setChecked(true);
            }else {
                toggle.setChecked(false);
            }

            // Keeps the checkbox from taking focus away from the list row.
            toggle.setFocusable(false);

            // The listeners are set again on each bind so that they refer to this row's package
            // view. By the time onClick runs, the checkbox has already toggled, so isChecked gives
            // the new state: checked adds the package, unchecked removes it.
            toggle.setOnClickListener(new android.widget.CheckBox.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG,"mToggleButton.setOnClickListener");
                    // Marks the except list as changed so that
                    // OptionExceptService.checkForegroundApp reloads it on the next change of
                    // foreground app.
                    Main.settings.setExceptPending(true);
                    if( toggle.isChecked() ) {
                        FilterService.database.addExceptPackage(packageView.getText().toString());
                    }else {
                        FilterService.database.removeExceptPackage(packageView.getText().toString());
                    }
                    // Rebuilds selectedPackages from the database so that later getView calls show
                    // the new state.
                    reloadExceptList();
                }
            });
            // A tap on the row body flips the checkbox by hand and applies the same database
            // change as a direct tap on the checkbox.
            llTaskContents.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG,"llTaskContents.setOnClickListener");
                    Main.settings.setExceptPending(true);
                    if( toggle.isChecked() ) {
                        toggle.setChecked(false);
                        FilterService.database.removeExceptPackage(packageView.getText().toString());
                    }else {
                        toggle.setChecked(true);
                        FilterService.database.addExceptPackage(packageView.getText().toString());
                    }
                    reloadExceptList();
                }
            });

            // Return view
            return view;
        }
    }

    /**
     * Shows the loading view, rebuilds the rows in the background, then shows the list.
     * disableFilter and OptionExceptService cancel it through loadTask, and a cancelled AsyncTask
     * does not reach onPostExecute.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... data) {
            // Load application into adapter

            adapter.refresh();

            // Return
            return null;
        }

        protected void onLoadFinished(Void result) {
            // Update list
            try {
                // Any exception here is dropped, including a NullPointerException when onDestroy
                // has already set adapter to null.
                adapter.notifyDataSetChanged();
                showLoading(false);
            } catch (Exception e){}
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            OptionExcept.this.showLoading(true);
        }
    }

    /**
     * Shows either the loading view or the list, never both.
     */
    private void showLoading(boolean show) {
        if (show) {
            loadingContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else {
            listView.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.GONE);
        }
    }


    /**
     * A stored index outside ThemeStyles.themes throws. Index 9 is used when nothing is stored.
     */
    private void applyTheme() {
        SharedPreferences sp = getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE);
        int themeIndex = sp.getInt("theme_style", 9);
        this.setTheme(ThemeStyles.themes[themeIndex]);
        // Colouring the status bar needs API 21. If colorPrimaryDark does not resolve to a plain
        // colour, the value is 0, which is fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(resolveThemeValue(R.attr.colorPrimaryDark));
        }
    }

    /**
     * Resolves a theme attribute, following references, and returns it only when it ends as an
     * inline colour int; any other type gives 0.
     */
    private int resolveThemeValue(int attrId) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attrId, typedValue, true);

        if (typedValue.type < TypedValue.TYPE_FIRST_COLOR_INT || typedValue.type > TypedValue.TYPE_LAST_COLOR_INT) {
            return 0;
        }
        return typedValue.data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, because the theme must be in
        // place before views are inflated.
        applyTheme();
        setContentView(R.layout.apptask);
        appContext = getApplicationContext();
        activity = this;
        dialog = new ActivityHelper(activity);

        // refresh uses this to leave this app out of the list.
        packageName = this.getPackageName();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Add the toolbar to the screen
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(this.getResources().getString(R.string.setting_title_except));

        loadingContainer = findViewById(R.id.loading_container);

        // Loads the selected packages before any list load, so the first getView call has them.
        this.reloadExceptList();

        toggleTitle = (TextView) findViewById(R.id.txtToggleTitle);
        toggleFeature = (TextView) findViewById(R.id.txtToggleFeature);

        toggleSwitch = (SwitchCompat) findViewById(R.id.toggleSwitch);

        // Only the texts are set here; the switch's checked state comes from onResume.
        if (Main.settings.isExceptEnabled()) {
            toggleTitle.setText(R.string.filter_except_toggle_title_on);
            toggleFeature.setText(R.string.filter_except_toggle_feature_on);
        }else {
            toggleTitle.setText(R.string.filter_except_toggle_title_off);
            toggleFeature.setText(R.string.filter_except_toggle_feature_off);
        }

        toggleSwitch.setTextOn("");
        toggleSwitch.setTextOff("");
        toggleSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // From API 22 usage access is needed, because OptionExceptService then reads
                    // the foreground app from usage stats.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (!hasUsageAccess(appContext)){

                            boolean accessGranted = hasUsageAccess(appContext);

                            // Without usage access, the dialog asks the user to grant it and
                            // enableFilter is skipped, so the stored except state stays unchanged.
                            showPermissionDialog(getResources().getString(R.string.permission_except_title),
                                    getResources().getString(R.string.permission_except_messgae),
                                    getResources().getString(R.string.permission_btn_access), accessGranted );
                            return;
                        }
                    }
                    enableFilter();
                }else {
                    disableFilter();
                }
            }
        });

        // The list view is assigned last, but it is ready before onResume sets the switch and the
        // listener first calls showLoading.
        this.listView = (ListView) findViewById(R.id.listView);
        this.adapter = new AppListAdapter(this);
        this.listView.setAdapter(adapter);
    }

    /**
     * Reads the usage stats app-op directly. Only MODE_ALLOWED counts, so MODE_DEFAULT or
     * MODE_IGNORED gives false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean hasUsageAccess(Context context) {

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());

        boolean granted = mode == AppOpsManager.MODE_ALLOWED;

        return granted;
    }

    public void showPermissionDialog(String title, String message, String btnText, boolean accessGranted){

        // Not cancelable, so an outside tap cannot close it. The close button and the back key
        // both uncheck the switch, which runs disableFilter through the switch listener.
        dialog.setCancelable(false);

        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setButtonText(btnText);

        // The accent colour is taken from ThemeStyles.colors at the stored theme index.
        dialog.setAccentColor( accessGranted, ContextCompat.getColor(activity, ThemeStyles.colors[Main.settings.getThemeIndex()]) );

        dialog.setOnConfirmClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The switch stays checked while the user is in settings. onResume later sets it
                // from the stored except state.
                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);

                dialog.dismiss();
            }
        });

        dialog.setOnCloseClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleSwitch.setChecked(false);

                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the back key; any other key returns false and keeps its default
                // handling.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    toggleSwitch.setChecked(false);
                    // The listener's dialog parameter shadows the field, so the field is reached
                    // through OptionExcept.this.
                    OptionExcept.this.dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        dialog.show();

    }

    /**
     * On the service's first start, its onCreate loads the except list and begins polling. This
     * intent carries no actionEvent, so onStartCommand takes its default branch.
     */
    public void enableFilter(){
        Main.settings.setExceptEnabled(true);

        this.startLoadingTask();
        this.toggleTitle.setText(R.string.filter_except_toggle_title_on);
        this.toggleFeature.setText(R.string.filter_except_toggle_feature_on);

        Intent i = new Intent(this.appContext, OptionExceptService.class);
        i.putExtra("AppTask", true);
        // From Android O a background start needs startForegroundService. The service meets that
        // by calling startForeground in every onStartCommand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.appContext.startService(i);
        }else {
            this.appContext.startForegroundService(i);
        }
    }

    /**
     * Besides cancelling the local load, code 80002 makes the service cancel loadTask as well and
     * then stop itself.
     */
    public void disableFilter(){
        Main.settings.setExceptEnabled(false);

        if (loadTask != null) loadTask.cancel(true);
        listView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        this.toggleTitle.setText(R.string.filter_except_toggle_title_off);
        this.toggleFeature.setText(R.string.filter_except_toggle_feature_off);

        Intent i = new Intent(this.appContext, OptionExceptService.class);

        i.putExtra("actionEvent", 80002);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            this.appContext.startService(i);
        }else {
            this.appContext.startForegroundService(i);
        }
    }

    private void startLoadingTask() {
        loadTask = new LoadAppsTask().execute();
    }

    /**
     * Any query or cursor error is swallowed and leaves selectedPackages empty or partly filled.
     * The cursor is kept in the static FilterService.cursor, which
     * OptionExceptService.reloadFilterList also overwrites; the previous one is closed first.
     */
    public void reloadExceptList() {
        this.selectedPackages.clear();
        try {
            if (FilterService.cursor != null) FilterService.cursor.close();
            FilterService.cursor = null;
            FilterService.cursor = FilterService.database.queryExceptPackages();
            System.out.println("mCursor.getCount() :" + FilterService.cursor.getCount());
            if(FilterService.cursor.moveToFirst()) {
                // Steps through getCount rows with moveToNext, so a cursor of three rows adds
                // three package names.
                for (int i = 0; i < FilterService.cursor.getCount(); i++) {
                    selectedPackages.add(FilterService.cursor.getString(FilterService.cursor.getColumnIndex("taskPackageName")));
                    FilterService.cursor.moveToNext();
                }
            }
        }catch(Exception e){}
    }

    // Show only the menu item for the other filter mode
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Works because onCreateOptionsMenu gave the two items ids equal to modeDownload and
        // modeAll.
        if( filterMode == modeDownload ) {
            menu.findItem(modeDownload).setVisible(false);
            menu.findItem(modeAll).setVisible(true);
        }else {
            menu.findItem(modeDownload).setVisible(true);
            menu.findItem(modeAll).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 0 with orders 1 and 2 puts the download item above the all item.
        menu.add(0, modeDownload, 1, this.getResources().getString(R.string.filter_except_app_download));
        menu.add(0, modeAll, 2, this.getResources().getString(R.string.filter_except_app_all));

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG,"onResume()");

        // Setting the switch here fires its listener only when the value changes. With except
        // stored on, the switch goes from unchecked to checked, so enableFilter runs (or the
        // permission dialog appears) and the list loads each time the screen opens.
        if (Main.settings.isExceptEnabled()) {
            toggleSwitch.setText("");
            toggleSwitch.setChecked(true);
        }else {
            toggleSwitch.setText("");
            toggleSwitch.setChecked(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case modeAll :
                filterMode = modeAll;
                // With except off the list is hidden, so it is reloaded only while except
                // is on.
                if( Main.settings.isExceptEnabled() ) this.startLoadingTask();
                break;
            case modeDownload :
                filterMode = modeDownload;
                if( Main.settings.isExceptEnabled() ) this.startLoadingTask();
                break;
            // Any other id, such as the toolbar's up button, closes the screen.
            default :
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.adapter = null;
        // The static switch no longer holds this screen once it is gone.
        toggleSwitch = null;
    }
}
