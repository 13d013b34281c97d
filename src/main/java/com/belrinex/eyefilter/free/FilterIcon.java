/*
 * Lets the user pick the filter's icon from a themed list and returns the choice to the screen
 * that started it. onCreate applies the saved theme before inflating the layout, fills a
 * QuickAdapter from a string array resource through buildItems, and a tap stores the row position
 * in Main's static settings, sets result code 60002 and finishes. Main later reads that position
 * back as an index into ThemeStyles.filterIcons. Main.settings is assigned only in Main.onCreate,
 * so this screen depends on Main having been created earlier in the same process.
 */
package com.belrinex.eyefilter.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class FilterIcon
  extends AppCompatActivity
{
  Toolbar toolbar;
  private Context context;
  private Activity activity;
  private ListView listView;
  private String[] items = new String[0];
  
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
  
  /**
   * Reads theme_style, defaulting to 9, as an index into ThemeStyles.themes. onCreate calls this
   * before setContentView so the inflated views take that theme. The status bar colour is set only
   * on Lollipop and later, where that window call exists.
   */
  private void applyTheme()
  {
    int style = getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE).getInt("theme_style", 9);
    setTheme(ThemeStyles.themes[style]);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(getThemeColor(R.attr.colorPrimaryDark));
    }
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    applyTheme();
    setContentView(R.layout.filter_icon);
    this.context = getApplicationContext();
    this.activity = this;
    this.toolbar = ((Toolbar)findViewById(R.id.toolbar));
    setSupportActionBar(this.toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(getResources().getString(R.string.filter_icon_title));
    // Must be loaded before buildItems, which reads this.items and would otherwise build an empty
    // list from the initial zero-length array.
    this.items = getResources().getStringArray(R.array.filter_icon_array);
    ArrayList itemList = buildItems();
    this.listView = ((ListView)findViewById(R.id.listView));
    this.listView.setAdapter(new QuickAdapter(this, itemList));
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The position is zero-based, so the first row stores 0 even though buildItems labels it
        // 1.
        Main.settings.setFilterIcon(position);
        // Reusing the launch intent sends its existing extras back together with the added result
        // code.
        Intent intent = FilterIcon.this.getIntent();
        // RESULT_OK plus result 60002 is what Main.onActivityResult needs to
        // refresh the icon view and notify FilterService.
        intent.putExtra("result", 60002);
        FilterIcon.this.setResult(RESULT_OK, intent);
        FilterIcon.this.finish();
      }
    });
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
    // The toolbar's up arrow finishes without setting a result, so the caller sees no change.
    case android.R.id.home: 
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  public void onPause()
  {
    super.onPause();
  }
  
  // Builds the list entries, numbered from 1
  private ArrayList<QuickItem> buildItems()
  {
    ArrayList itemList = new ArrayList();
    for (int i = 0; i < this.items.length; i++)
    {
      QuickItem filterItem = new QuickItem();
      filterItem.setName(this.items[i]);
      filterItem.setNumber(i + 1);
      itemList.add(filterItem);
    }
    return itemList;
  }
}
