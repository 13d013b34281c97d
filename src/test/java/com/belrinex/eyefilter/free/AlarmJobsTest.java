/*
 * Drives alarms end to end under Robolectric: rows go into DatabaseHelper directly or through
 * AlramAdd and AlramEdit, AlarmScheduler registers them with the shadow AlarmManager, and firing
 * or booting is checked through the queue of started services. Every test relies on the static
 * Main.settings and FilterService.database that setUp assigns, because the app's screens and
 * services read those fields instead of making their own. Extras are read from the PendingIntents
 * the shadow keeps, so a test sees exactly what the app registered.
 */
package com.belrinex.eyefilter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belrinex.eyefilter.free.db.DatabaseHelper;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** The alarm tab, adding, editing, firing and boot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    private Application app;
    /**
     * Shadow of the system AlarmManager; it lists the PendingIntents the app registered.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        Main.settings = new AppSettings(app);
        // The app reads this static field, so screens and services share the test's open database;
        // the first insert in each test gets alramIdx 1.
        FilterService.database = new DatabaseHelper(app);
        FilterService.database.openDatabase();
    }

    /** A cycle with only the given Calendar.DAY_OF_WEEK checked (0: none). */
    private static String cycle(int day) {
        // Calendar.MONDAY is 2, so cycle(2) gives "N;Y;N;N;N;N;N"; cycle(0) matches no i and gives
        // seven "N".
        String s = "";
        for (int i = 1; i <= 7; i++) s += (i > 1 ? ";" : "") + (i == day ? "Y" : "N");
        return s;
    }

    private Intent nextService() {
        // Started services and broadcasts are queued on the main looper, so it is drained first;
        // the result is null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private Intent onlyAlarm() {
        // Fails unless exactly one alarm is registered, then returns the Intent inside its
        // PendingIntent.
        List<ScheduledAlarm> list = alarms.getScheduledAlarms();
        assertEquals(1, list.size());
        return shadowOf(list.get(0).operation).getSavedIntent();
    }

    @Test
    public void alarmTabListsAlarmsAndOpensAddAndEdit() {
        // Inserted before Main is built, so the alarm tab's first read already sees row 1.
        FilterService.database.insertAlarm("07:05", cycle(Calendar.MONDAY), 7, 5, "Y", "Y");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlarmFragment) tab = f.getView();
        }
        ListView list = tab.findViewById(R.id.alarmListView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("07:05", ((TextView) row.findViewById(R.id.txtAlarmTime)).getText().toString());
        // The cycle's second entry, Monday, shows as "Mon"; switch "Y" selects the filter-on
        // label.
        assertEquals("Mon", ((TextView) row.findViewById(R.id.txtAlarmDays)).getText().toString());
        assertEquals(app.getString(R.string.tab_alarm_filter_on),
                ((TextView) row.findViewById(R.id.txtAlarmFilter)).getText().toString());

        tab.findViewById(R.id.alarmAddButton).performClick();
        assertEquals(AlramAdd.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // All edit extras are strings, even the numbers: idx "1", hour "7", minute "5".
        list.performItemClick(row, 0, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AlramEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("pAlramIdx"));
        assertEquals(cycle(Calendar.MONDAY), edit.getStringExtra("pAlramCycle"));
        assertEquals("7", edit.getStringExtra("pAlramHour"));
        assertEquals("5", edit.getStringExtra("pAlramMinute"));
        assertEquals("Y", edit.getStringExtra("pAlramFilter"));
        assertEquals("Y", edit.getStringExtra("pAlramFlag"));

        FilterService.database.insertAlarm("22:30", cycle(0), 22, 30, "N", "Y");
        // Pausing and resuming makes the tab read the table again; the row with no weekday is
        // listed too, giving 2.
        controller.pause().resume();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void addScreenStoresAndRegistersAlarm() {
        AlramAdd add = Robolectric.buildActivity(AlramAdd.class).setup().get();
        // The time frame opens a TimePickerDialog; setting 7:05 and pressing OK shows zero-padded
        // "07" and "05".
        add.findViewById(R.id.flTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:05", add.hourView.getText() + ":" + add.minuteView.getText().toString());
        // The second weekday box is Monday because the cycle starts at Sunday; it is stored as
        // cycle(Calendar.MONDAY).
        add.weekDay2Check.performClick();
        add.findViewById(R.id.toggleSwitch).performClick();
        assertEquals(app.getString(R.string.alram_filter_on_title), add.filterTitleView.getText().toString());
        add.findViewById(R.id.btnSave).performClick();
        assertTrue(add.isFinishing());

        Cursor c = FilterService.database.getAlarmCursor();
        assertTrue(c.moveToFirst());
        assertEquals(cycle(Calendar.MONDAY), c.getString(c.getColumnIndex("alramCycle")));
        assertEquals("Y", c.getString(c.getColumnIndex("alramFilterSwitch")));
        assertEquals("Y", c.getString(c.getColumnIndex("alramFlag")));
        Intent fire = onlyAlarm();
        assertEquals(c.getInt(c.getColumnIndex("alramIdx")), fire.getIntExtra("alramIdx", -1));
        // A weekday was chosen, so the alarm repeats and alramOneTime is false.
        assertFalse(fire.getBooleanExtra("alramOneTime", true));
        assertTrue(fire.getBooleanExtra("alramFilterFlag", false));
        c.close();
        long at = alarms.getScheduledAlarms().get(0).triggerAtTime; // the next 07:05
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(at);
        // The trigger is 07:05 local time and falls within the next 24 hours, whatever the current
        // time of day.
        assertEquals(7 * 60 + 5, when.get(Calendar.HOUR_OF_DAY) * 60 + when.get(Calendar.MINUTE));
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);

        // No weekday: a one-time alarm; cancel stores nothing.
        AlramAdd once = Robolectric.buildActivity(AlramAdd.class).setup().get();
        // Saving with no weekday ticked registers a second alarm, read at index 1, that carries
        // alramOneTime true.
        once.findViewById(R.id.btnSave).performClick();
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertTrue(shadowOf(alarms.getScheduledAlarms().get(1).operation).getSavedIntent()
                .getBooleanExtra("alramOneTime", false));
        AlramAdd cancel = Robolectric.buildActivity(AlramAdd.class).setup().get();
        cancel.findViewById(R.id.btnCancel).performClick();
        assertTrue(cancel.isFinishing());
        // Cancel finishes without writing, so the two saved rows remain.
        assertEquals(2, FilterService.database.getAlarmCursor().getCount());
    }

    @Test
    public void editScreenUpdatesRowAndReplacesAlarm() {
        FilterService.database.insertAlarm("07:05", cycle(Calendar.SUNDAY), 7, 5, "Y", "Y");
        // Registers the row first, so the edit must replace this alarm rather than add a second
        // one.
        AlarmScheduler.getInstance().scheduleAlarms(app);
        // These extras mirror those the alarm tab sends, all as strings.
        Intent open = new Intent(app, AlramEdit.class).putExtra("pAlramIdx", "1")
                .putExtra("pAlramTitle", "07:05").putExtra("pAlramCycle", cycle(Calendar.SUNDAY))
                .putExtra("pAlramHour", "7").putExtra("pAlramMinute", "5")
                .putExtra("pAlramFilter", "Y").putExtra("pAlramFlag", "Y");
        AlramEdit edit = Robolectric.buildActivity(AlramEdit.class, open).setup().get();
        assertEquals("07:05", edit.hourView.getText() + ":" + edit.minuteView.getText());
        assertTrue(((CheckBox) edit.findViewById(R.id.chkWeekDay1)).isChecked());
        assertTrue(AlramEdit.filterToggle.isChecked());

        // Unticking Sunday leaves no day, which stores cycle(0) and makes the alarm one-time; the
        // toggle turns the filter off, stored as "N".
        edit.findViewById(R.id.chkWeekDay1).performClick();
        edit.findViewById(R.id.toggleSwitch).performClick();
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(edit.isFinishing());
        Cursor c = FilterService.database.getAlarmCursor();
        assertTrue(c.moveToFirst());
        assertEquals(cycle(0), c.getString(c.getColumnIndex("alramCycle")));
        assertEquals("N", c.getString(c.getColumnIndex("alramFilterSwitch")));
        c.close();
        // Still exactly one alarm for idx 1, now one-time and with the filter flag false.
        Intent fire = onlyAlarm();
        assertEquals(1, fire.getIntExtra("alramIdx", -1));
        assertTrue(fire.getBooleanExtra("alramOneTime", false));
        assertFalse(fire.getBooleanExtra("alramFilterFlag", true));

        // Rescheduling gives the registered alarm the row's current values.
        FilterService.database.updateAlarm("1", "07:05", cycle(0), 7, 5, "Y", "Y");
        // The flag comes from the row, not from the earlier registration, so the updated "Y"
        // appears as true.
        AlarmScheduler.getInstance().scheduleAlarms(app);
        assertTrue(onlyAlarm().getBooleanExtra("alramFilterFlag", false));
    }

    @Test
    public void firedAlarmSwitchesFilterOnItsDaysAndRegistersAgain() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        FilterService.database.insertAlarm("a", cycle(today), 7, 5, "Y", "Y");
        // today % 7 + 1 is tomorrow: Saturday 7 gives 1 (Sunday), Monday 2 gives 3.
        FilterService.database.insertAlarm("b", cycle(today % 7 + 1), 8, 0, "Y", "Y");
        // No day and switch "N": a one-time alarm whose filter switch is off.
        FilterService.database.insertAlarm("c", cycle(0), 9, 0, "N", "Y");
        AlarmScheduler.getInstance().scheduleAlarms(app);
        ScheduledAlarm[] fired = new ScheduledAlarm[3];
        // getNextScheduledAlarm takes each alarm off the shadow list, so the list is empty before
        // the first send.
        for (int i = 0; i < 3; i++) fired[i] = alarms.getNextScheduledAlarm();
        for (ScheduledAlarm alarm : fired) {
            // The idx in the Intent, not the alarm's position, decides what it must start, so no
            // registration order is assumed.
            int idx = shadowOf(alarm.operation).getSavedIntent().getIntExtra("alramIdx", -1);
            alarm.operation.send();
            Intent started = nextService();
            // Row 1 (today, switch Y) starts FilterService with 10001; row 2, set only for
            // tomorrow, starts nothing; row 3, one-time with switch N, starts it with 10002.
            if (idx == 1) assertEquals(10001, started.getIntExtra("actionEvent", 0));
            if (idx == 2) assertNull(started);
            if (idx == 3) assertEquals(10002, started.getIntExtra("actionEvent", 0));
            // Three again after every send: each firing leaves all three alarms registered, not
            // only the one that fired.
            assertEquals(3, alarms.getScheduledAlarms().size());
        }
    }

    @Test
    public void bootRestoresFilterAndRegistersAlarms() {
        // Boot starts FilterService with actionEvent 30000; that Intent is kept and delivered
        // below by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = nextService();
        assertEquals(30000, boot.getIntExtra("actionEvent", 0));

        // A second AppSettings writes the same stored preferences that Main.settings reads.
        new AppSettings(app).setFilterEnabled(true);
        FilterService.database.insertAlarm("07:05", cycle(Calendar.MONDAY), 7, 5, "Y", "Y");
        // With the filter enabled and one alarm stored, handling the boot Intent starts the filter
        // with 10001 and registers alarm 1.
        Robolectric.buildService(FilterService.class, boot).create().startCommand(0, 1);
        assertEquals(10001, nextService().getIntExtra("actionEvent", 0));
        assertEquals(1, onlyAlarm().getIntExtra("alramIdx", -1));
    }
}
