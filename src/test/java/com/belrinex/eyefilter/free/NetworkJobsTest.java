/*
 * Runs the app's network paths against a StubServer on a free local port, whose address reaches
 * the app through the eyefilter.server system property. The tests cover the splash screen's remote
 * config fetch and Main's popup, token and topic registration, the version check in OptionAppInfo,
 * the navigation drawer and the keep-alive service. Background tasks run on this class's
 * single-thread executor and their callbacks on the paused main looper, so tests wait with
 * drainTasks or await before asserting. Pointing the property at a port with nothing listening
 * makes the server unreachable.
 */
package com.belrinex.eyefilter.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.belrinex.eyefilter.free.dialog.PopupHelper;
import com.belrinex.eyefilter.free.msg.MyFirebaseMessagingService;
import com.belrinex.eyefilter.free.msg.TP;
import com.belrinex.eyefilter.free.sub.AS;
import com.belrinex.eyefilter.free.sub.WakeupJob;
import com.belrinex.eyefilter.stubserver.StubServer;
import com.config.remote.util.PrefsNameHelper;
import com.evernote.android.job.JobManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Remote config and popup, push registration, version check, drawer and keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /**
     * Holds data files for a restarted stub server.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private int port;
    private Application app;
    /**
     * The remote config preferences, named through PrefsNameHelper from the package name.
     */
    private SharedPreferences config;
    private ExecutorService tasks;

    @Before
    public void setUp() throws Exception {
        port = freePort();
        StubServer.start(port);
        // Set before any app code runs, so every request in the test goes to the stub.
        System.setProperty("eyefilter.server", "http://127.0.0.1:" + port);
        app = RuntimeEnvironment.getApplication();
        config = app.getSharedPreferences(PrefsNameHelper.getPrefsName(app.getPackageName()), 0);
        // TokenTopicTask (Main, TP) runs on this test's executor: a task another test class left
        // waiting can't hold it up, and drainTasks() waits for it.
        tasks = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void tearDown() {
        // Restores the default executor before shutdown, so later test classes never submit to a
        // stopped one.
        ShadowPausedAsyncTask.overrideExecutor(null);
        tasks.shutdown();
        StubServer.stop();
        System.clearProperty("eyefilter.server");
    }

    @Test
    public void splashStoresConfigAndMainShowsPopupUntilClosedToday() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the splash fetch has stored the popup link.
        await(() -> config.getString("global-app-popup-url", null) != null);
        assertEquals("https://config.example/img/popup.png", config.getString("global-app-popup-img", null));
        // Lets the splash screen's delayed start of Main run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Main main = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        drainTasks();
        // Waits until the popup image itself has been fetched and recorded.
        await(() -> config.getString("currPopImg", null) != null);
        while (shadowOf(main).getNextStartedActivityForResult() != null) { } // opened only if the fetch came first
        // Called directly, so the popup opens now whatever the fetch order was.
        main.showPopupIfNeeded();
        ShadowActivity.IntentForResult popup = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(336, popup.requestCode);
        App_Dialog dialog = Robolectric.buildActivity(App_Dialog.class, popup.intent).setup().get();
        ImageView image = dialog.findViewById(R.id.popupImage);
        // A width of 240 shows the stub's real image was decoded, not a placeholder.
        assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertEquals(Uri.parse("https://www.example.com/"), shadowOf(dialog).getNextStartedActivity().getData());
        // Close today stores the current date in close_chk in yyyy-MM-dd form.
        dialog.findViewById(R.id.btnCloseToday).performClick();
        assertTrue(dialog.isFinishing());
        shadowOf(main).receiveResult(popup.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), config.getString("close_chk", null));
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        main.showPopupIfNeeded();
        // On the same day the popup stays closed.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // An older date makes the popup show again.
        config.edit().putString("close_chk", "2000-01-01").commit();
        main.showPopupIfNeeded();
        assertEquals(336, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // A new image that is not fetched yet: no popup.
        config.edit().putString("global-app-popup-img", "https://config.example/img/new.png").commit();
        main.showPopupIfNeeded();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void offlineSplashSkipsFetchAndStillOpensMain() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Gives any background fetch time to write before checking that none did.
        Thread.sleep(300);
        assertNull(config.getString("global-config-date", null));
    }

    @Test
    public void mainRegistersTokenAndTopicsOnceAndTpFindsThemStored() throws Exception {
        // Offline and without the server, TP's run stores nothing as registered.
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored for the registration half.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // A freshly freed port with nothing listening, so TP's requests fail.
        System.setProperty("eyefilter.server", "http://127.0.0.1:" + freePort());
        Robolectric.buildActivity(TP.class).setup();
        drainTasks();
        assertNull(config.getString("registerToken", null));
        // A missing key would read as null and concatenate to text starting with null, so an empty
        // result proves both keys are stored as empty strings.
        assertEquals("", config.getString("registerTopic", null) + config.getString("registerTopicAll", null));
        shadowOf(network).setActiveNetworkInfo(online);
        System.setProperty("eyefilter.server", "http://127.0.0.1:" + port);

        // Main's start registers the token and both topics on the executor.
        Robolectric.buildActivity(Main.class).setup();
        drainTasks();
        List<String> registered = registrations();
        assertEquals(3, registered.size());
        assertEquals("token " + FirebaseInstanceId.getInstance().getToken() + " 35", registered.get(0));
        // The topic is two digits, a digit from 0 to 5, then 0 or 5, then OV.
        assertTrue(registered.get(1), registered.get(1).matches("topic \\d\\d[0-5][05]OV 35"));
        assertEquals("topic_all free high", registered.get(2));

        // Running TP again must not register anything a second time: the count stays 3.
        Robolectric.buildActivity(TP.class).setup();
        drainTasks();
        assertEquals(3, registrations().size());
    }

    @Test
    public void newTokenIsStoredOnceTheServerHasIt() throws Exception {
        // The new token is stored only after the stub accepted it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-2");
        assertEquals("token-2", config.getString("registerToken", null));
        assertEquals(Arrays.asList("token token-2 35"), registrations());

        // With the server unreachable, token-3 is not stored and the previous token remains.
        System.setProperty("eyefilter.server", "http://127.0.0.1:" + freePort());
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-3");
        assertEquals("token-2", config.getString("registerToken", null));
    }

    @Test
    public void appInfoOffersUpdateOnlyForNewerVersion() throws Exception {
        OptionAppInfo info = openAppInfo(); // the stub's data says 1.1, the app is 1.0
        assertTrue(info.oldVersionText.getText().toString().endsWith(" v1.0"));
        assertEquals("Latest version v1.1", info.newVersionText.getText().toString());
        assertTrue(info.updateButton.isEnabled());
        info.updateButton.performClick();
        // The update button opens the app's store page.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(info).getNextStartedActivity().getData());
        shadowOf(app).checkActivities(true); // no app store: the tap does nothing
        info.updateButton.performClick();
        assertNull(shadowOf(info).getNextStartedActivity());
        shadowOf(app).checkActivities(false);

        // Restarts the stub on the same port with a versions file naming 1.0, the app's own
        // version, so no update is offered.
        File data = tmp.newFolder();
        Files.write(new File(data, "versions.properties").toPath(), "com.belrinex.eyefilter.free=1.0".getBytes());
        StubServer.stop();
        StubServer.start(port, data);
        assertFalse(openAppInfo().updateButton.isEnabled());

        // With the server unreachable, the button is blank and shows no text.
        System.setProperty("eyefilter.server", "http://127.0.0.1:" + freePort());
        info = openAppInfo();
        assertEquals("", info.updateButton.getText().toString());
        assertEquals(R.drawable.blank, shadowOf(info.updateButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        drainTasks();
        // The pro item starts no activity; it shows a dialog instead.
        assertNull(select(main, R.id.nav_pro));
        assertTrue(main.dialog.isShowing());
        main.dialog.findViewById(R.id.dialogConfirm).performClick();
        // Confirm opens the store page of the pro package.
        assertEquals(Uri.parse("market://details?id=com.belrinex.eyefilter.pro"), shadowOf(main).getNextStartedActivity().getData());
        main.dialog.findViewById(R.id.dialogClose).performClick();
        assertFalse(main.dialog.isShowing());
        select(main, R.id.nav_pro);
        // The back key dismisses the dialog too.
        main.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.dialog.isShowing());

        Intent share = select(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Review opens this app's store page; info opens OptionAppInfo.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), select(main, R.id.nav_review).getData());
        assertEquals(OptionAppInfo.class.getName(), select(main, R.id.nav_info).getComponent().getClassName());
    }

    @Test
    public void keepAliveBelowApi26StartsAsWhenNotRunningAndSchedulesWakeupJob() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        drainTasks();
        // Drains services started during setup so the next check sees only startJobs.
        while (shadowOf(app).getNextStartedService() != null) { }
        // The host is API 35, where startJobs and ManagerSingleton.manage do nothing; the code's
        // below-26 branch runs with SDK_INT set to 25.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            main.startJobs();
            // AS is started because it is not running, and exactly one WakeupJob is scheduled.
            assertEquals(AS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertEquals(1, JobManager.instance().getAllJobRequestsForTag(WakeupJob.TAG).size());
            while (shadowOf(app).getNextStartedService() != null) { }

            MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
            // A push with an empty bundle starts AS when it is not running.
            push.onMessageReceived(new RemoteMessage(new Bundle()));
            assertEquals(AS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, AS.class);
            // Once the activity manager lists AS as running, the next push starts nothing.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
            push.onMessageReceived(new RemoteMessage(new Bundle()));
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            // SDK_INT is a static field, so it is restored even if an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    // Opens the drawer, picks the item as a tap does, checks that the drawer closed; the started activity.
    private Intent select(Main main, int item) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation; the item is then run as a tap would run it.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // At most 100 steps of 20 ms, about two seconds, for the closing slide to finish.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            drawer.computeScroll(); // the host draws no frames: step the closing slide as a frame does
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(main).getNextStartedActivity();
    }

    private OptionAppInfo openAppInfo() throws Exception {
        OptionAppInfo info = Robolectric.buildActivity(OptionAppInfo.class).setup().get();
        // Joins each version-check thread for up to 5 seconds so its result is ready.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof VersionCheckThread) {
                thread.join(5000);
            }
        }
        // Runs the UI updates those threads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    private List<String> registrations() throws Exception {
        String list = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + port + "/eyefilter/free/api/registrations").build()).execute().body().string();
        return Arrays.asList(list.split("\n"));
    }

    // Waits for the tasks started so far, idling the main looper, where their callbacks run.
    private void drainTasks() throws Exception {
        // The executor has one thread and runs tasks in order, so once this empty task is done
        // every earlier one is too.
        Future<?> marker = tasks.submit(() -> { });
        await(marker::isDone);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 tries, 10 ms apart plus idling, about five seconds before giving up.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition is still false after the last try.
        assertTrue(done.call());
    }

    private static int freePort() throws Exception {
        // Port 0 asks the system for any free port; the socket is closed so the stub can bind it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
