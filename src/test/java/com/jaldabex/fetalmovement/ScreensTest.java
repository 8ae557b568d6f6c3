/*
 * Drives MainActivity and the dialog activities it starts through Robolectric, checking which
 * screen opens, what each dialog saves to preferences and what the main screen shows after a
 * dialog returns. The usual pattern is to launch or build an activity, click a view, take the next
 * started activity with open or assertStarted, and for dialogs that return a result hand it back
 * with returnResult before checking the main screen. Fragment-backed tabs need idle() after
 * switching so their views exist. The count-time test also runs the started service by hand and
 * reads the alarm it scheduled from the shadow AlarmManager.
 */
package com.jaldabex.fetalmovement;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jaldabex.fetalmovement.service.YohoService;
import com.jaldabex.fetalmovement.utils.DateUtils;
import com.jaldabex.fetalmovement.utils.PrefsUtils;
import com.jaldabex.view.component.CirclePageIndicator;
import com.jaldabex.view.component.wheel.AbstractWheel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the tabs and of the dialogs that they open.
 */
public class ScreensTest extends AppTest {

    @Test
    public void launchShowsTheCountTabAndTheOtherTabsOpen() {
        // With the due date at week 30 the launch must land on the count tab with its progress
        // ring shown.
        dueDateAtWeek(30);
        MainActivity main = launchMain(null);
        assertEquals("count", tabs(main).getCurrentTabTag());
        assertTrue(main.findViewById(R.id.ring_progress).isShown());

        // Tab 0 shows current_week and tab 2 holds the QR code; idle lets the tab's fragment build
        // its views before they are looked up.
        tabs(main).setCurrentTab(0);
        idle();
        assertTrue(main.findViewById(R.id.current_week).isShown());
        tabs(main).setCurrentTab(2);
        idle();
        assertTrue(main.findViewById(R.id.qrcode).isShown());
    }

    @Test
    public void firstRunAsksWhyThenDueDateThenCountTime() {
        // Without dueDateAtWeek, the first launch starts the why-count dialog and clears the
        // first-open flag.
        launchMain(null);
        assertStarted(WhyCountDialogActivity.class);
        assertFalse(PrefsUtils.isFirstOpenApp());
        SetDueDateForTheFirstTimeDialogActivity dueDate = open(SetDueDateForTheFirstTimeDialogActivity.class);
        // In this first-run dialog neither a tap outside nor Back closes it: Back is consumed, the
        // activity keeps running, and there is no Done button.
        dueDate.findViewById(R.id.dialog_shader).performClick();
        assertTrue(dueDate.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dueDate.isFinishing());
        assertEquals(View.GONE, dueDate.findViewById(R.id.btn_done).getVisibility());

        // Next saves the date the wheels preview and moves on to the count-time dialog, whose
        // Previous button leads back to the due-date dialog.
        dueDate.findViewById(R.id.btn_next).performClick();
        assertTrue(dueDate.isFinishing());
        assertEquals(text(dueDate.getWindow().getDecorView(), R.id.due_date), DateUtils.formatCnYYYYMMDD(PrefsUtils.getDueDate()));
        SetCountTimeForTheFirstTimeDialogActivity countTime = open(SetCountTimeForTheFirstTimeDialogActivity.class);
        countTime.findViewById(R.id.dialog_shader).performClick();
        assertFalse(countTime.isFinishing());
        countTime.findViewById(R.id.btn_pre).performClick();
        assertTrue(countTime.isFinishing());
        assertStarted(SetDueDateForTheFirstTimeDialogActivity.class);
    }

    @Test
    public void setDueDatePreviewsSavesAndWarnsBeforeWeek28() {
        dueDateAtWeek(30);
        MainActivity main = launchMain(null);
        tabs(main).setCurrentTab(2);
        idle();
        // Earlier started activities are dropped so that the null check below sees only what
        // saving starts.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.set_the_due_date).findViewById(R.id.clickable_layout).performClick();
        SetDueDateDialogActivity dialog = open(SetDueDateDialogActivity.class);

        AbstractWheel day = (AbstractWheel) dialog.findViewById(R.id.day_of_month);
        // Steps the day back unless the wheel sits on its first item, so the new position stays in
        // range; the preview must follow at once.
        int step = day.getCurrentPosition() > 0 ? -1 : 1;
        Calendar expected = PrefsUtils.getDueDate();
        expected.add(Calendar.DATE, step);
        day.setCurrentItem(day.getCurrentPosition() + step);
        assertEquals(DateUtils.formatCnYYYYMMDD(expected), text(dialog.getWindow().getDecorView(), R.id.due_date));

        // Done returns a result; after returnResult the date is saved and shown in the settings
        // row, and at week 30 no warning follows.
        dialog.findViewById(R.id.btn_done).performClick();
        returnResult(main, dialog);
        assertEquals(DateUtils.formatCnYYYYMMDD(expected), DateUtils.formatCnYYYYMMDD(PrefsUtils.getDueDate()));
        assertEquals(DateUtils.formatCnYYYYMMDD(expected), text(main.findViewById(R.id.set_the_due_date), R.id.content));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A due date 200 days ahead leaves 280 - 200 = 80 days elapsed, 11 whole weeks, so saving
        // it opens the under-28 warning with 11 in its text.
        PrefsUtils.saveDueDate(daysFromNow(200));
        main.findViewById(R.id.set_the_due_date).findViewById(R.id.clickable_layout).performClick();
        dialog = open(SetDueDateDialogActivity.class);
        dialog.findViewById(R.id.btn_done).performClick();
        returnResult(main, dialog);
        PregnancyWeekLess28DialogActivity warning = open(PregnancyWeekLess28DialogActivity.class);
        assertEquals(main.getString(R.string.due_date_lt_28_week_desc, 11), text(warning.getWindow().getDecorView(), R.id.desc));
    }

    /** Drags the wheel's items up by that many item heights, slowly enough not to fling. */
    private static void dragUp(View wheel, float items) {
        float distance = items * ((ViewGroup) wheel).getChildAt(0).getHeight();
        // All events share one down time; the half-way move starts the scroll and the second move
        // reaches the full distance.
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10, 100 - distance / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 10, 100 - distance, 0));
        // The up event comes 900 ms after the last move, so the release carries almost no speed
        // and the wheel settles instead of flinging.
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 10, 100 - distance, 0));
    }

    @Test
    public void setCountTimeSavesItAndReArmsTheDailyAlarm() {
        SetCountTimeDialogActivity dialog = Robolectric.buildActivity(SetCountTimeDialogActivity.class).setup().get();
        // The default count time is 8 PM in the 上午/下午 format.
        assertEquals("下午 08:00", text(dialog.getWindow().getDecorView(), R.id.count_time));
        // After dragging up one and a half items the hour settles on 9; with minute 30 and the AM
        // item the preview reads 9:30 AM.
        dragUp(dialog.findViewById(R.id.hour), 1.5f);
        ((AbstractWheel) dialog.findViewById(R.id.minute)).setCurrentItem(30);
        ((AbstractWheel) dialog.findViewById(R.id.ampm)).setCurrentItem(0);
        assertEquals("上午 09:30", text(dialog.getWindow().getDecorView(), R.id.count_time));

        // Done saves the time and starts a service; the test runs that intent itself, since
        // Robolectric only records started services.
        dialog.findViewById(R.id.btn_done).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(9, PrefsUtils.getCountTime().get(Calendar.HOUR_OF_DAY));
        Intent service = shadowOf(dialog).getNextStartedService();
        Robolectric.buildService(YohoService.class, service).create().startCommand(0, 1);

        // Exactly one alarm must result, at 9:30 on the current calendar day, repeating every
        // INTERVAL_DAY.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(0, DateUtils.diffDay(at, Calendar.getInstance()));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    @Test
    public void countAgainDialogOpensWhenTodayIsCountedAndLeadsToStatistics() {
        dueDateAtWeek(30);
        // A record for today makes launch open the count-again dialog; choosing statistics returns
        // a result that switches to that tab.
        record(0, 8);
        MainActivity main = launchMain(null);
        CountAgainDialogActivity dialog = open(CountAgainDialogActivity.class);
        clickText(dialog, R.string.view_statistics);
        returnResult(main, dialog);
        assertEquals("statistics", tabs(main).getCurrentTabTag());
    }

    @Test
    public void adjustPosturePagesThroughTwoImagesWithTheIndicator() {
        dueDateAtWeek(30);
        MainActivity main = launchMain(null);
        main.findViewById(R.id.btn_adjustposture).performClick();
        AdjustPostureDialogActivity dialog = open(AdjustPostureDialogActivity.class);
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator) dialog.findViewById(R.id.indicator);
        // Two pages; after the pager moves and the looper runs, the indicator's private
        // mCurrentPage must be 1.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, (int) ReflectionHelpers.getField(indicator, "mCurrentPage"));
        clickText(dialog, R.string.close);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void settingsSwitchWhyCountCopyAndSaveQrcode() {
        dueDateAtWeek(30);
        MainActivity main = launchMain(null);
        shadowOf(app).clearNextStartedActivities();
        tabs(main).setCurrentTab(2);
        idle();

        // The switch turns the count-alarm preference off; the why-count row reopens that dialog,
        // and the copy row puts the account string on the clipboard.
        main.findViewById(R.id.switch_btn).performClick();
        assertFalse(PrefsUtils.isCountAlarm());
        main.findViewById(R.id.why_count).findViewById(R.id.clickable_layout).performClick();
        assertStarted(WhyCountDialogActivity.class);
        main.findViewById(R.id.copy_weixin_account).findViewById(R.id.clickable_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.weixin_account), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Tapping the QR code must write a non-empty PNG under external storage's DCIM/Camera
        // folder.
        main.findViewById(R.id.qrcode).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/jaldabex_qrcode.png");
        assertTrue(saved.length() > 0);
    }

    @Test
    public void clearEmptiesPreferencesAndRecords() {
        dueDateAtWeek(30);
        record(-1, 8);
        // app.clear() must remove both the saved due date and the records.
        app.clear();
        assertNull(PrefsUtils.getDueDate());
        assertNull(YohoApp.persist.fetalMovementDao.findFirstFetalMovementDate());
    }
}
