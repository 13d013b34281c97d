/*
 * Shows the installed version and, once a background VersionCheckThread reports back, the latest
 * published version with a button that opens the store. onCreate fills in the installed text,
 * blanks the new-version text and the button, then starts the thread with messageHandler. Because
 * the handler is created on the main thread, it updates the views there from message.obj. An empty
 * string from the thread leaves the button with a blank background and no label.
 */
package com.belrinex.eyefilter.free;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class OptionAppInfo
  extends AppCompatActivity
{
  Toolbar toolbar;
  public TextView oldVersionText;
  public TextView newVersionText;
  public String installedVersion;
  public Button updateButton;
  String oldVersionMsg;
  String newVersionMsg;
  private Context context;
  private Activity activity;
  public String latestVersion = "";
  public String placeholder = "";
  /**
   * Returns the versionName of this package, or "" if the package lookup throws
   * NameNotFoundException.
   */
  public static String getAppVersion(Context appContext)
  {
    try
    {
      return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException ex) {}
    return "";
  }
  
  // Receives the latest published version from the version check thread
  public Handler messageHandler = new Handler()
  {
    public void handleMessage(Message message)
    {
      OptionAppInfo.this.latestVersion = ((String)message.obj);
      if (!OptionAppInfo.this.latestVersion.equals(""))
      {
        OptionAppInfo.this.newVersionText.setText(OptionAppInfo.this.newVersionMsg + " v" + OptionAppInfo.this.latestVersion);
        if (OptionAppInfo.this.latestVersion.equals(OptionAppInfo.this.installedVersion))
        {
          OptionAppInfo.this.updateButton.setEnabled(false);
          OptionAppInfo.this.updateButton.setText(R.string.filter_info_newVersion);
          OptionAppInfo.this.updateButton.setTextColor(Color.parseColor("#c0c0c0"));
        }
        else
        {
          OptionAppInfo.this.updateButton.setEnabled(true);
          OptionAppInfo.this.updateButton.setText(R.string.filter_info_oldVersion);
        }
        OptionAppInfo.this.updateButton.setBackgroundResource(R.drawable.btn_help_bg);
      }
      else
      {
        OptionAppInfo.this.updateButton.setBackgroundResource(R.drawable.blank);
      }
    }
  };
  
  // Resolves a color attribute of the current theme, 0 if it is not a color value
  private int getThemeColor(int attr)
  {
    TypedValue typedValue = new TypedValue();
    getTheme().resolveAttribute(attr, typedValue, true);
    if ((typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT) && (typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
      return typedValue.data;
    }
    return 0;
  }
  
  private void applyTheme()
  {
    // Uses the same theme index and default as the other screens, and is called before
    // setContentView so the layout is inflated with that theme.
    int style = getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE).getInt("theme_style", 9);
    setTheme(ThemeStyles.themes[style]);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(getThemeColor(R.attr.colorPrimaryDark));
    }
  }
  
  void openMarket()
  {
    String packageName = getPackageName();
    // Without an app store to open the link, the tap does nothing.
    try
    {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
    catch (ActivityNotFoundException ex) {}
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    applyTheme();
    setContentView(R.layout.option_info);
    this.context = getApplicationContext();
    this.activity = this;
    this.toolbar = ((Toolbar)findViewById(R.id.toolbar));
    setSupportActionBar(this.toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(getResources().getString(R.string.filter_info_title));
    this.oldVersionMsg = getResources().getString(R.string.filter_info_oldVersion_msg);
    this.newVersionMsg = getResources().getString(R.string.filter_info_newVersion_msg);
    // This is the value that messageHandler compares against the version reported by the thread.
    this.installedVersion = getAppVersion(this.context).toString();
    this.oldVersionText = ((TextView)findViewById(R.id.txtOldVersion));
    this.oldVersionText.setText(this.oldVersionMsg + " v" + this.installedVersion);
    this.oldVersionText.setTextColor(Color.parseColor("#828282"));
    this.newVersionText = ((TextView)findViewById(R.id.txtNewVersion));
    // The new-version text and the button start empty, so nothing is shown until the handler
    // answers.
    this.newVersionText.setText("");
    this.updateButton = ((Button)findViewById(R.id.btnVersionUpdate));
    this.updateButton.setText("");
    this.updateButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (OptionAppInfo.this.latestVersion.toString() == OptionAppInfo.this.installedVersion) {
          return;
        }
        OptionAppInfo.this.openMarket();
      }
    });
    this.updateButton.setBackgroundResource(R.drawable.blank);
    // The thread receives this package name and posts its answer to messageHandler.
    VersionCheckThread versionCheckThread = new VersionCheckThread(this.messageHandler, getPackageName());
    versionCheckThread.start();
  }
  
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  protected void onResume()
  {
    super.onResume();
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case android.R.id.home: 
      // The toolbar's up arrow finishes without setting a result.
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  public void onPause()
  {
    super.onPause();
  }
}
