/*
 * Runs the hour's count end to end under Robolectric. A ring tap starts the service, and later
 * taps count movements at least five minutes apart. At the hour's end a record is saved and the
 * finish dialog opens. The daily alarm gives a notification and a start dialog only when switched
 * on, and a boot re-arms the alarm. Time passes by advancing the main looper clock, and service
 * starts are run by hand because Robolectric only records them.
 */
package com.jaldabex.fetalmovement;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jaldabex.fetalmovement.service.YohoService;
import com.jaldabex.fetalmovement.utils.PrefsUtils;
import com.jaldabex.fetalmovement.utils.ViewUtils;
import com.jaldabex.view.component.RingProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hour's count: the ring, the service, the finish dialog, the daily reminder and the boot.
 */
public class CountTest extends AppTest {

    /** Runs the service that the app asked for with its start intent; gives what it asks of a restart. */
    private int runStartedService() {
        // The next recorded start must target YohoService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(YohoService.class.getName(), service.getComponent().getClassName());
        // The service is built with that intent, then create and onStartCommand run in order, with
        // flags 0 and startId 1.
        int restart = Robolectric.buildService(YohoService.class, service).create().get().onStartCommand(service, 0, 1);
        idle();
        return restart;
    }

    private void tap(View ring) {
        ring.performClick();
        // Each tap is followed by one second of looper time, so work the click posted with up to a
        // second's delay has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void tapMovements(View ring, int count) {
        for (int i = 0; i < count; i++) {
            // Moving the last count time back five minutes before each tap puts every tap outside
            // the minimum gap, so each one counts; with no last count time yet, the tap goes
            // through unchanged.
            if (YohoApp.fetalMovementDate != null) {
                YohoApp.fetalMovementDate.add(Calendar.MINUTE, -5);
            }
            tap(ring);
        }
    }

    @Test
    public void ringStartsTheHourMovesWithItAndCountsOncePerFiveMinutes() throws InterruptedException {
        dueDateAtWeek(30);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        RingProgress ring = (RingProgress) main.findViewById(R.id.ring_progress);
        assertTrue(ring.isReady());
        tap(ring);
        runStartedService();
        assertTrue(YohoService.isCounting());

        // A minute of looper time must bring the ring's private progress field to 60 while it is
        // still counting.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(RingProgress.STATUS_COUNTING, ring.getStatus());
        assertEquals(60, (int) ReflectionHelpers.getField(ring, "mProgress"));

        // The first tap counts and shows 1.
        tap(ring);
        assertEquals(1, YohoApp.fetalMovementCount);
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.count_progress_total_count));
        // An immediate second tap falls inside five minutes, so the count stays 1 and the interval
        // alert shows; a backdated third tap brings it to 2.
        tap(ring);
        assertEquals(1, YohoApp.fetalMovementCount);
        assertEquals(View.VISIBLE, main.findViewById(R.id.min_interval_alert_desc).getVisibility());
        tapMovements(ring, 1);
        assertEquals(2, YohoApp.fetalMovementCount);

        // the alert's 3-second timer ends after the screen has gone
        final Throwable[] uncaught = new Throwable[1];
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        // This handler records anything thrown on any thread during the sleep, and the finally
        // restores the old handler so other tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
        try {
            tap(ring);
            controller.pause().stop().destroy();
            // This tap shows the alert again, and a real 3.5-second sleep outlasts its 3-second
            // timer after the activity is destroyed.
            Thread.sleep(3500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
        assertNull(uncaught[0]);
    }

    @Test
    public void afterTheHourTheRecordIsSavedAndTheFinishDialogLeadsToStatistics() {
        dueDateAtWeek(30);
        MainActivity main = launchMain(null);
        View ring = main.findViewById(R.id.ring_progress);
        tap(ring);
        // START_NOT_STICKY asks the system not to recreate the service after killing it.
        assertEquals(Service.START_NOT_STICKY, runStartedService());
        tapMovements(ring, 4);
        // Four counted taps, then a full hour of looper time ends the count.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);

        assertFalse(YohoService.isCounting());
        // Today's saved record holds the four movements.
        assertEquals(4, YohoApp.persist.fetalMovementDao.findByDate(Calendar.getInstance()).getCountNum());
        CountFinishDialogActivity dialog = open(CountFinishDialogActivity.class);
        // The expected text is the first-time normal message filled with the count 4.
        assertEquals(ViewUtils.format(R.string.count_finish_fetal_movement_normal_first_time, 4),
                text(dialog.getWindow().getDecorView(), R.id.fetal_movement_desc));
        clickText(dialog, R.string.close);
        // Robolectric does not route results by itself, so the dialog's result is handed back;
        // closing the dialog lands MainActivity on the statistics tab.
        returnResult(main, dialog);
        assertEquals("statistics", tabs(main).getCurrentTabTag());
    }

    @Test
    public void countAgainAfterAZeroCountStartsANewCount() {
        dueDateAtWeek(30);
        MainActivity main = launchMain(null);
        tap(main.findViewById(R.id.ring_progress));
        runStartedService();
        // No tap before the hour runs out, so the count is zero.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);

        // A zero count leaves no record, so there is no first movement date.
        assertNull(YohoApp.persist.fetalMovementDao.findFirstFetalMovementDate());
        CountFinishDialogActivity dialog = open(CountFinishDialogActivity.class);
        assertEquals(main.getString(R.string.count_finish_zero_title), text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        clickText(dialog, R.string.count_again);
        returnResult(main, dialog);
        // Count again makes MainActivity start the service once more, and that start is run here.
        runStartedService();
        assertTrue(YohoService.isCounting());
    }

    @Test
    public void dailyAlarmRemindsOnlyWhenSwitchedOnAndStartCountsFromTheDialog() {
        dueDateAtWeek(30);
        // The reminder time is now, so the service schedules its alarm from the current time.
        PrefsUtils.saveCountTime(Calendar.getInstance());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the reminder off, the alarm is still scheduled, but firing it must start no
        // activity and post no notification.
        PrefsUtils.saveIsCountAlarm(false);
        // Creating the service is enough to schedule the alarm here; onStartCommand is not run.
        Robolectric.buildService(YohoService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // fireAlarm delivers the alarm's intent at once instead of waiting for its time.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(notifications).size());

        PrefsUtils.saveIsCountAlarm(true);
        // The same alarm, still first in the list, is fired again with the reminder on.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        // The notification with id 100 is posted; start now cancels it and finishes the dialog.
        assertNotNull(shadowOf(notifications).getNotification(100));
        CountAlarmDialogActivity dialog = open(CountAlarmDialogActivity.class);
        clickText(dialog, R.string.start_now);
        assertNull(shadowOf(notifications).getNotification(100));
        assertTrue(dialog.isFinishing());

        Intent start = shadowOf(app).getNextStartedActivity();
        // The dialog starts MainActivity with the start_count extra, and launching with that
        // intent starts the service without a tap.
        assertTrue(start.getBooleanExtra("start_count", false));
        launchMain(start);
        runStartedService();
        assertTrue(YohoService.isCounting());
    }

    @Test
    public void bootStartsTheServiceWhichArmsTheAlarm() {
        PrefsUtils.saveCountTime(Calendar.getInstance());
        // The boot broadcast only records a service start; running it must leave exactly one
        // scheduled alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        runStartedService();
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
