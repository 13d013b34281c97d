/*
 * A brief activity that starts TokenTopicTask and then closes itself by moving its task to the
 * back and finishing. It closes at once when no network is connected, otherwise 300 ms after
 * onCreate. Apart from logging, only onDestroy acts, and it repeats the same move and finish.
 */
package com.belrinex.eyefilter.free.msg;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.belrinex.eyefilter.free.sub.DebugLog;

public class TP extends Activity {

    //-------------LIFE CYCLE-----------
    @Override
    protected void onCreate(Bundle savedInstanceState) {        //시작

        super.onCreate(savedInstanceState);
        DebugLog.log("onCreate () @" + getClass());


        // Closing here does not skip the rest of onCreate: TokenTopicTask still starts, holding
        // this activity for its package name and preferences.
        if (!isOnline(this)) {            //접속 오프라인 이면.
            closeInterstitial();                  //인터스티셜 닫기.
        }

        //콜 토큰 경우.
        new TokenTopicTask(this).execute();

        //콜인터스티셜.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Runs on the main thread 300 ms later, also when the offline path already
                // finished the activity, so closeInterstitial can run twice.
                closeInterstitial();
            }
        }, 300L);
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.log("onStart () @" + getClass());
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("onResume () @" + getClass());
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("onPause () @" + getClass());
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.log("onStop () @" + getClass());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy () @" + getClass());
        //--------ANOTHER-------
        moveTaskToBack(true);
        finish();
    }

    //---------METHOD-------
    private boolean isOnline(Context ctx) {

        DebugLog.log("isOnline () @" + getClass());

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    private void closeInterstitial() {

        DebugLog.log("closeInterstitial () @" + getClass());

        // Any exception from either call is printed, so a failed close leaves the activity open.
        try {
            moveTaskToBack(true);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
