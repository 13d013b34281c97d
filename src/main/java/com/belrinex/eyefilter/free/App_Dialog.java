/*
 * Popup activity with no title bar. onCreate reads the link from the preferences file named by
 * PrefsNameHelper, decodes the image file that PopupHelper stores, and wires two clicks. Tapping
 * the image opens the link with whatever handles ACTION_VIEW. The close-today button returns
 * RESULT_OK with extra result set to "close_today", which reaches the caller only if it started
 * this activity for a result.
 */
package com.belrinex.eyefilter.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.belrinex.eyefilter.free.dialog.PopupHelper;
import com.config.remote.util.PrefsNameHelper;

/**
 * The popup: shows the stored popup image (fetched by PopupHelper); a tap opens the stored link,
 * "close today" returns RESULT_OK so that Main keeps it away until tomorrow.
 */
public class App_Dialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_dialog);
        SharedPreferences prefs = getSharedPreferences(PrefsNameHelper.getPrefsName(getPackageName()), MODE_PRIVATE);
        // Read once at creation, so a link stored while the popup is open isn't picked up.
        final String popupUrl = prefs.getString("global-app-popup-url", null);
        ImageView imageView = (ImageView) findViewById(R.id.popupImage);
        // decodeFile returns null for a missing or unreadable file, which leaves the image view
        // empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(PopupHelper.getImageFile(this).getPath()));
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(popupUrl)));
            }
        });
        findViewById(R.id.btnCloseToday).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("result", "close_today");
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
