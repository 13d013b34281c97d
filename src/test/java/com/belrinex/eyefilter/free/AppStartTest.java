/*
 * Checks app start under Robolectric: SplashActivity's delayed start of Main, then Main's four
 * tabs and four drawer items, with the filter tab's layout printed to standard output for
 * inspection. Each test gets its own StubServer on a fresh port and points ServerUrl at it through
 * the eyefilter.server property, so the app's requests go to the local machine.
 */
package com.belrinex.eyefilter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrinex.eyefilter.stubserver.StubServer;
import com.config.remote.util.PrefsNameHelper;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the launcher's SplashActivity, one second later Main, and what Main shows.
 * The app's servers are the stand-in StubServer on a free loopback port (property eyefilter.server).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system pick a free port; the socket is closed at once so StubServer can
        // bind that port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        StubServer.start(port);
        // ServerUrl reads the property on each call, so every address the app builds from now on
        // goes to the local server.
        System.setProperty("eyefilter.server", "http://127.0.0.1:" + port);
    }

    @After
    public void stopServer() {
        StubServer.stop();
        // Cleared so later tests in the same JVM use the fixed addresses unchanged.
        System.clearProperty("eyefilter.server");
    }

    @Test
    public void splashOpensMainWithTabsAndDrawer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper clock one second, which runs the splash screen's delayed start
        // of Main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        // Main is built from the splash's own Intent, so any extras it set reach Main.
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Main started the push registration (TokenTopicTask), which waits for callbacks on the
        // main looper: let it end here rather than keep waiting after the test.
        SharedPreferences config = main.getSharedPreferences(PrefsNameHelper.getPrefsName(main.getPackageName()), 0);
        // Up to 500 rounds of 10 ms, about 5 seconds: sleeping lets background work progress and
        // idle runs the callbacks it posts; the loop ends once registerTopicAll is written, or
        // gives up silently and the test goes on.
        for (int i = 0; i < 500 && config.getString("registerTopicAll", null) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        TabLayout tabs = main.findViewById(R.id.tabs);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView navigation = main.findViewById(R.id.nav_view);
        assertNotNull(drawer);
        assertEquals(4, tabs.getTabCount());
        Menu menu = navigation.getMenu();

        System.out.println("Main: " + toolbar.getTitle());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
            // The names printed come from this array by position, not from the tab's own icon, so
            // they only label the output.
            System.out.println("  tab " + i + ": " + main.getResources().getResourceEntryName(
                    new int[] {R.drawable.ic_menu_1, R.drawable.ic_menu_2, R.drawable.ic_menu_3, R.drawable.ic_menu_4}[i]));
        }
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        }
        assertEquals(4, menu.size());
        System.out.println("  drawer: " + items);
        System.out.println("  Filter tab:");
        // Fragment 0 is taken as the filter tab.
        print(main.getSupportFragmentManager().getFragments().get(0).getView(), "    ");
    }

    /**
     * Prints only leaves: groups are walked but not printed, and a leaf shows when it is visible
     * and has an id, even inside a hidden group; any TextView subclass, such as a Button, adds its
     * text.
     */
    private static void print(View view, String indent) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        } else if (view.getVisibility() == View.VISIBLE && view.getId() != View.NO_ID) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()) + text);
        }
    }
}
