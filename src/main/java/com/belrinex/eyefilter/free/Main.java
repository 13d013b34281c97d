/*
 * Runs the app's main screen: a four-tab pager, a navigation drawer, and dispatch of the results
 * that child screens send back. onCreate applies the saved theme, creates the static AppSettings
 * that other screens such as FilterIcon read and write, builds the tabs and drawer, then does
 * startup work: the launcher shortcut, the popup helper, background jobs below Oreo, the
 * conditional popup, and topic registration when online. Child screens return RESULT_OK with an
 * integer "result" extra, and onActivityResult maps each code either to refreshing a static view
 * in FilterFragment or to an intent for FilterService. Request codes 1002 and 336 are handled
 * separately.
 */
package com.belrinex.eyefilter.free;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.config.remote.util.PrefsNameHelper;
import com.evernote.android.job.JobManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belrinex.eyefilter.free.am.ManagerSingleton;
import com.belrinex.eyefilter.free.dialog.ActivityHelper;
import com.belrinex.eyefilter.free.dialog.PopupHelper;
import com.belrinex.eyefilter.free.msg.TokenTopicTask;
import com.belrinex.eyefilter.free.sub.AS;
import com.belrinex.eyefilter.free.sub.DebugLog;
import com.belrinex.eyefilter.free.sub.WakeupJob;
import com.belrinex.eyefilter.free.sub.WakeupJobCreator;
import com.belrinex.eyefilter.free.util.ViewCleaner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Main
  extends AppCompatActivity
  implements NavigationView.OnNavigationItemSelectedListener
{
  private Toolbar toolbar;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  /**
   * Static and checked in onDestroy. When it is true, destroying this activity also ends the whole
   * process.
   */
  public static Boolean killProcessOnDestroy = false;
  /**
   * Static so that other activities reach the same AppSettings. It is replaced on each onCreate,
   * so it stays null until Main has been created once in the process.
   */
  public static AppSettings settings;
  public ActivityHelper dialog;
  private Context context;
  private Activity activity;
  private DrawerLayout drawerLayout;
  private Main.TabPagerAdapter pagerAdapter;
  private Drawable drawable = null;
  private boolean hasLaunched = false;
  
  /**
   * Returns true only when an active network exists and reports connected. A null active network
   * counts as offline.
   */
  private boolean isOnline(Context checkContext)
  {
    DebugLog.log("isOnline () @" + getClass());
    ConnectivityManager connectivityManager = (ConnectivityManager)checkContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return (networkInfo != null) && (networkInfo.isConnected());
  }
  
  /**
   * This uses the same theme lookup as the other screens, but the status bar is transparent
   * rather than the theme's dark primary.
   */
  private void applyTheme()
  {
    // Default 9 applies when no theme has been saved. setTheme has to run before setContentView in
    // onCreate to affect the inflated layout.
    int style = getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE).getInt("theme_style", 9);
    setTheme(ThemeStyles.themes[style]);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
  }
  
  /**
   * Must run after setupWithViewPager, because tabs 0 to 3 exist only once the pager's four pages
   * are attached. getTabAt returns null for a position that has no tab.
   */
  private void setTabIcons()
  {
    int[] icons = { R.drawable.ic_menu_1, R.drawable.ic_menu_2, R.drawable.ic_menu_3, R.drawable.ic_menu_4 };
    TabLayout.Tab tab = this.tabLayout.getTabAt(0);
    tab.setIcon(icons[0]);
    tab = this.tabLayout.getTabAt(1);
    tab.setIcon(icons[1]);
    tab = this.tabLayout.getTabAt(2);
    tab.setIcon(icons[2]);
    tab = this.tabLayout.getTabAt(3);
    tab.setIcon(icons[3]);
  }
  
  /**
   * Page order here fixes tab positions 0 to 3. The titles are stored, but the adapter's getPageTitle()
   * returns null, so tabs show only the icons from setTabIcons.
   */
  private void setupViewPager()
  {
    this.pagerAdapter = new Main.TabPagerAdapter(getSupportFragmentManager());
    this.pagerAdapter.addFragment(new FilterFragment(), "Filter");
    this.pagerAdapter.addFragment(new QuickFragment(), "Quick");
    this.pagerAdapter.addFragment(new AlarmFragment(), "Alram");
    this.pagerAdapter.addFragment(new OptionFragment(), "Option");
    this.viewPager.setAdapter(this.pagerAdapter);
  }
  
  private void showProVersionDialog()
  {
    // Reuses showDialog with three localized strings: title, message and confirm-button text.
    showDialog(getResources().getString(R.string.eyefilter_pro_version), getResources().getString(R.string.eyefilter_pro_version_messgae), getResources().getString(R.string.eyefilter_pro_version_btn));
  }
  
  private void shareApp()
  {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
    // The first entry of the drawer string array also serves as the chooser's title.
    startActivity(Intent.createChooser(intent, getResources().getStringArray(R.array.filter_drawer_array)[0]));
  }
  
  private void openMarket()
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Opens the store listing for this app's own package id through the market: scheme.
    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
    startActivity(intent);
  }
  
  private void openAppInfo()
  {
    DebugLog.log("appinfo () @" + getClass());
    Intent intent = new Intent(this, OptionAppInfo.class);
    // The info screen is not kept on the back stack once left.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    // Request code 0 matches neither 1002 nor 336 in onActivityResult, so only a RESULT_OK with an
    // integer result extra would be acted on.
    startActivityForResult(intent, 0);
  }
  
  /**
   * Reconfigures the single ActivityHelper created in onCreate on every call, then shows it.
   * setCancelable(false) blocks the default cancel, so the key listener below handles the back key
   * itself and the close button is the other way out.
   */
  public void showDialog(String title, String message, String buttonText)
  {
    this.dialog.setCancelable(false);
    this.dialog.setTitleText(title);
    this.dialog.setMessageText(message);
    this.dialog.setButtonText(buttonText);
    // The accent comes from ThemeStyles.colors at the current theme index, so that array
    // needs an entry for every theme style.
    this.dialog.setAccentColor(false, ContextCompat.getColor(this, ThemeStyles.colors[settings.getThemeStyle()]));
    this.dialog.setOnConfirmClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Confirm opens the store page of the separate pro package. The dialog is not dismissed
        // here, so it is still showing when the user comes back.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belrinex.eyefilter.pro"));
        Main.this.startActivity(intent);
      }
    });
    this.dialog.setOnCloseClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Main.this.dialog.dismiss();
      }
    });
    this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
    {
      public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
      {
        // Back key closes the dialog
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
          Main.this.dialog.dismiss();
          return true;
        }
        return false;
      }
    });
    this.dialog.show();
  }
  
  @Override
  public boolean onNavigationItemSelected(MenuItem item)
  {
    // Each known item runs its action, and an unknown id runs none. The drawer is then closed in
    // every case, and returning true marks the item as handled.
    switch (item.getItemId())
    {
    case R.id.nav_pro: 
      showProVersionDialog();
      break;
    case R.id.nav_share: 
      shareApp();
      break;
    case R.id.nav_review: 
      openMarket();
      break;
    case R.id.nav_info: 
      openAppInfo();
    }
    this.drawerLayout = ((DrawerLayout)findViewById(R.id.drawer_layout));
    this.drawerLayout.closeDrawer(GravityCompat.START);
    return true;
  }
  
  /**
   * Does nothing on Oreo and later. Below Oreo it starts AS, registers WakeupJobCreator with the
   * JobManager and schedules WakeupJob. Any exception from the job setup is printed and swallowed,
   * so onCreate continues.
   */
  public void startJobs()
  {
    DebugLog.log("startAllo () @" + getClass());
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
    {
      startService(new Intent(getApplicationContext(), AS.class));
      try
      {
        JobManager jobManager = JobManager.create(this);
        jobManager.addJobCreator(new WakeupJobCreator());
        WakeupJob.scheduleJob();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Broadcasts the launcher INSTALL_SHORTCUT request only while the stored flag is unset. The flag
   * is set afterwards whether or not a launcher acted on the broadcast, so the request goes out at
   * most once per saved settings. The soft-navigation flag is likewise computed only on that first
   * run.
   */
  public void addShortcut()
  {
    if (!settings.isShortcutCreated())
    {
      Intent launchIntent = new Intent(Intent.ACTION_MAIN);
      launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      // The shortcut launches this activity's own class by name, in the same way as the launcher
      // icon.
      launchIntent.setClassName(this.activity, getClass().getName());
      // The same flags as a normal launcher start.
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      Intent shortcutIntent = new Intent();
      shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
      shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", getResources().getString(R.string.app_name));
      shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this.activity, R.mipmap.ic_launcher));
      // Asks the launcher not to add a second copy if an identical shortcut already exists.
      shortcutIntent.putExtra("duplicate", false);
      shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
      sendBroadcast(shortcutIntent);
      updateSoftNavigationFlag();
    }
    settings.setShortcutCreated(true);
  }
  
  // Devices without both hardware back and home keys are treated as using on-screen navigation
  public void updateSoftNavigationFlag()
  {
    // For example, a device that reports a hardware back key but no home key still gets
    // setSoftNavigation(true), because both keys are required for false.
    boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
    if ((hasBackKey) && (hasHomeKey)) {
      settings.setSoftNavigation(false);
    } else {
      settings.setSoftNavigation(true);
    }
  }
  
  // Shows the stored popup unless it was already closed today
  public void showPopupIfNeeded()
  {
    DebugLog.log("onPopup @" + getClass());
    Intent intent = new Intent(this, App_Dialog.class);
    // The popup data lives in the preferences file named by PrefsNameHelper, which is separate
    // from the file that holds the theme index.
    SharedPreferences preferences = getSharedPreferences(PrefsNameHelper.getPrefsName(getPackageName()), Context.MODE_PRIVATE);
    String popupImage = preferences.getString("global-app-popup-img", null);
    String popupUrl = preferences.getString("global-app-popup-url", null);
    String closeDate = preferences.getString("close_chk", null);
    String currentPopupImage = preferences.getString("currPopImg", null);
    Date date = new Date();
    // The formatter uses the device's default time zone, so "today" is the local calendar date.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String today = dateFormat.format(date);
    DebugLog.log("appPopupImg @" + popupImage);
    DebugLog.log("appPopupUrl @" + popupUrl);
    // Both image and url must be non-empty, the image must be the one PopupHelper fetched
    // (currPopImg), and close_chk must differ from today's yyyy-MM-dd string. A popup closed on
    // one day therefore shows again the next day.
    if ((popupImage != null) && (!"".equals(popupImage)) && (popupImage.equals(currentPopupImage)) && (popupUrl != null) && (!"".equals(popupUrl)) && ((
      (closeDate == null) || (!today.equals(closeDate)))))
    {
      DebugLog.log("close_date @" + closeDate);
      DebugLog.log("today_date @" + today);
      preferences.edit().commit();
      // Request code 336 links the popup's result to the close_chk update in onActivityResult.
      startActivityForResult(intent, 336);
    }
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A missing extra reads as 0, which matches no case, so such a result falls through to the
    // request-code checks below.
    if ((resultCode == RESULT_OK) && (data != null))
    {
      int result = data.getIntExtra("result", 0);
      Log.d("Main", "onActivityResult : " + result);
      Intent serviceIntent;
      switch (result)
      {
      case 60000: 
        // Colour set 1 (the 32) uses the alternate colour icon set. getFilterIndex is an index into
        // whichever array is chosen.
        if (settings.getFilterSet() == 1)
        {
          FilterFragment.filterColorView.setBackgroundResource(ThemeStyles.filterColorIconsAlt[settings.getFilterIndex()]);
        }
        else
        {
          FilterFragment.filterColorView.setBackgroundResource(ThemeStyles.filterColorIcons[settings.getFilterIndex()]);
        }
        break;
      case 60001: 
        // The stored level is an index into ThemeStyles.filterLevelIcons, in the same way the icon
        // index is used below.
        FilterFragment.filterLevelView.setBackgroundResource(ThemeStyles.filterLevelIcons[settings.getFilterLevel()]);
        break;
      case 60002: 
        // FilterFragment.filterIconView is static and must already exist. It is updated before
        // FilterService is told to refresh its icon.
        FilterFragment.filterIconView.setBackgroundResource(ThemeStyles.filterIcons[settings.getFilterIcon()]);
        Intent iconIntent = new Intent(this.context, FilterService.class);
        iconIntent.putExtra("FilterIcon", true);
        // From Oreo on, a service started while the app may be in the background has to be started
        // as a foreground service. The same branch repeats for every FilterService intent below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          startService(iconIntent);
        } else {
          startForegroundService(iconIntent);
        }
        break;
      // The service is notified first, then recreate() runs onCreate again so that applyTheme
      // picks up the newly saved theme.
      case 70001: 
        serviceIntent = new Intent(this.context, FilterService.class);
        serviceIntent.putExtra("FilterTheme", true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          startService(serviceIntent);
        } else {
          startForegroundService(serviceIntent);
        }
        recreate();
        break;
      case 70004: 
        serviceIntent = new Intent(this.context, FilterService.class);
        serviceIntent.putExtra("FilterEdit", true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          startService(serviceIntent);
        } else {
          startForegroundService(serviceIntent);
        }
        break;
      // Codes 70003 and 70002 differ only in the actionEvent value they forward, 40001 and 40002
      // respectively.
      case 70003: 
        serviceIntent = new Intent(this.context, FilterService.class);
        serviceIntent.putExtra("actionEvent", 40001);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          startService(serviceIntent);
        } else {
          startForegroundService(serviceIntent);
        }
        break;
      case 70002: 
        serviceIntent = new Intent(this.context, FilterService.class);
        serviceIntent.putExtra("actionEvent", 40002);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          startService(serviceIntent);
        } else {
          startForegroundService(serviceIntent);
        }
        break;
      }
    }
    // Returning from the overlay permission screen
    if (requestCode == 1002) {
      // Below Marshmallow nothing happens here. From Marshmallow on, only a granted permission
      // updates sharedData and starts the service with event 10001, and a denial leaves both
      // untouched.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (Settings.canDrawOverlays(this.context))
        {
          FilterService.sharedData.setOverlayAllowed(true);
          Intent overlayIntent = new Intent(this.context, FilterService.class);
          overlayIntent.putExtra("actionEvent", 10001);
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.context.startService(overlayIntent);
          } else {
            this.context.startForegroundService(overlayIntent);
          }
        }
      }
    }
    // The popup's result extra is read as a string here. The integer lookup above therefore gets 0
    // for it, and only this branch reacts.
    if ((requestCode == 336) && (resultCode == RESULT_OK))
    {
      DebugLog.log("OKresult @" + data.getStringExtra("result"));
      SharedPreferences preferences = getSharedPreferences(PrefsNameHelper.getPrefsName(getPackageName()), Context.MODE_PRIVATE);
      Date date = new Date();
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      String today = dateFormat.format(date);
      SharedPreferences.Editor editor = preferences.edit();
      // The stored date is what showPopupIfNeeded compares against today's date to suppress the
      // popup for the rest of the day.
      editor.putString("close_chk", today);
      editor.commit();
    }
  }
  
  public void onBackPressed()
  {
    this.drawerLayout = ((DrawerLayout)findViewById(R.id.drawer_layout));
    // An open drawer takes the back press instead of leaving the activity.
    if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
      this.drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }
  
  /**
   * The order of steps matters. The theme is applied before the layout is inflated, settings exist
   * before addShortcut and the listeners read them, the pager has its adapter before
   * setupWithViewPager, tabs exist before setTabIcons, and the dialog is created before any drawer
   * action can call showDialog.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    applyTheme();
    setContentView(R.layout.main);
    Log.e("Main", "onCreate");
    this.context = getApplicationContext();
    this.activity = this;
    settings = new AppSettings(this.activity);
    this.toolbar = ((Toolbar)findViewById(R.id.toolbar));
    setSupportActionBar(this.toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    this.toolbar.setTitle(getResources().getString(R.string.app_name));
    this.viewPager = ((ViewPager)findViewById(R.id.viewpager));
    setupViewPager();
    this.tabLayout = ((TabLayout)findViewById(R.id.tabs));
    this.tabLayout.setupWithViewPager(this.viewPager);
    setTabIcons();
    this.drawerLayout = ((DrawerLayout)findViewById(R.id.drawer_layout));
    ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    this.drawerLayout.setDrawerListener(drawerToggle);
    // syncState makes the toolbar's drawer indicator match whether the drawer is currently open.
    drawerToggle.syncState();
    NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);
    this.dialog = new ActivityHelper(this);
    addShortcut();
    PopupHelper.init(this.activity);
    startJobs();
    showPopupIfNeeded();
    SharedPreferences preferences = getSharedPreferences(PrefsNameHelper.getPrefsName(getPackageName()), Context.MODE_PRIVATE);
    String registerTopic = preferences.getString("registerTopic", null);
    String registerTopicAll = preferences.getString("registerTopicAll", null);
    if (isOnline(this))
    {
      // Register topics when either registration is missing
      if ((registerTopic == null) || ("".equals(registerTopic)) || (registerTopicAll == null) || ("".equals(registerTopicAll)))
      {
        TokenTopicTask tokenTopicTask = new TokenTopicTask(this);
        tokenTopicTask.execute();
      }
      // The token is only logged here; registration itself is done by TokenTopicTask when a topic
      // entry is missing.
      DebugLog.log("token @ " + FirebaseInstanceId.getInstance().getToken());
    }
    ManagerSingleton.getInstance().init(this);
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.main, menu);
    // Returning false means the inflated menu is not displayed.
    return false;
  }
  
  /**
   * Detaches the tab and pager views and walks the decor view tree with ViewCleaner to drop view
   * references. The fields are then nulled, so nothing may use them after this point. With
   * killProcessOnDestroy set, the task is moved back and the process is killed, which stops every
   * component running in it.
   */
  public void onDestroy()
  {
    super.onDestroy();
    Log.d("Main", "onDestroy()");
    this.tabLayout.removeAllViews();
    this.tabLayout = null;
    this.viewPager.removeAllViews();
    this.viewPager = null;
    this.pagerAdapter = null;
    ViewCleaner.clear(getWindow().getDecorView());
    System.gc();
    if (killProcessOnDestroy)
    {
      moveTaskToBack(true);
      finish();
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }
  
  public void onLowMemory()
  {
    super.onLowMemory();
    Log.d("Main", "onLowMemory");
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    // The settings item is consumed without any action.
    if (itemId == R.id.action_settings) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  public void onPause()
  {
    super.onPause();
    Log.d("Main", "onPause");
  }
  
  public void onResume()
  {
    super.onResume();
  }
  
  public void onStop()
  {
    super.onStop();
    Log.d("Main", "onStop");
  }
  
  protected void onUserLeaveHint()
  {
    super.onUserLeaveHint();
    Log.d("Main", "onUserLeaveHint");
  }
  
  /**
   * Pages are served in the order addFragment was called: getItem() returns the fragment at that index,
   * getCount() the count, and getPageTitle() null, so tabs carry no text titles.
   */
  class TabPagerAdapter
    extends android.support.v4.app.FragmentPagerAdapter
  {
    /**
     * Parallel lists: index i of both belongs to the same page, in the order addFragment was
     * called.
     */
    private final List<Fragment> fragments = new ArrayList();
    private final List<String> titles = new ArrayList();
    
    public TabPagerAdapter(FragmentManager fragmentManager)
    {
      super(fragmentManager);
    }
    
    public Fragment getItem(int position)
    {
      return this.fragments.get(position);
    }
    
    public void addFragment(Fragment fragment, String title)
    {
      this.fragments.add(fragment);
      this.titles.add(title);
    }
    
    public CharSequence getPageTitle(int position)
    {
      return null;
    }
    
    public int getCount()
    {
      return this.fragments.size();
    }
  }
}
