/*
 * Checks the app's rules directly against the record DAO, the preferences, the date helpers and
 * two dialog activities built under Robolectric, without going through the main screen. Each test
 * seeds state through AppTest helpers such as dueDateAtWeek and record, then asserts on what the
 * rule code returns or on the text a dialog shows. Some tests call YohoApp.persist.clear() midway
 * so that a second case starts from an empty record store. The daylight-saving test swaps the JVM
 * default time zone and restores it in a finally block so later tests keep their zone.
 */
package com.jaldabex.fetalmovement;

import android.content.Intent;
import android.view.View;

import com.jaldabex.fetalmovement.db.metadata.FetalMovementTable.Columns;
import com.jaldabex.fetalmovement.db.persist.FetalMovementDao;
import com.jaldabex.fetalmovement.db.utils.SQLBuilder;
import com.jaldabex.fetalmovement.utils.DateUtils;
import com.jaldabex.fetalmovement.utils.PrefsUtils;
import com.jaldabex.fetalmovement.utils.Utils;
import com.jaldabex.fetalmovement.utils.ViewUtils;
import com.jaldabex.view.component.wheel.AbstractWheel;
import com.jaldabex.view.component.wheel.AbstractWheelTextAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the jobs rest on: what counts as normal, the finish text, the queries, the
 * due-date window, the pregnancy week and day differences.
 */
public class RulesTest extends AppTest {

    /**
     * Shared record DAO from the app's persistence holder; the query and average tests read back
     * through it what record() and save() wrote.
     */
    private final FetalMovementDao dao = YohoApp.persist.fetalMovementDao;

    @Test
    public void normalNeedsThreeMovementsAndNoLargeChangeFromLastWeekFromWeek28On() {
        // Two days of 14 just before today give a last-week average of 14, by the rule the average
        // test below pins down.
        dueDateAtWeek(30);
        record(-1, 14);
        record(-2, 14);
        // Seventy days back is ten weeks before week 30, so about week 20, well before week 28,
        // where a single movement still counts as normal.
        assertTrue(movement(daysFromNow(-70), 1).isNormal());
        // Two falls under the three-movement floor named in the test.
        assertFalse(movement(daysFromNow(0), 2).isNormal());
        assertFalse(movement(daysFromNow(0), 6).isNormal());
        assertFalse(movement(daysFromNow(0), 22).isNormal());
        assertTrue(movement(daysFromNow(0), 4).isNormal());
        assertTrue(movement(daysFromNow(0), 10).isNormal());
    }

    /**
     * Builds the finish dialog for one count through the fetal_movement_count extra and checks its
     * title and description; in every case asserted here the count-again button stays hidden.
     */
    private static void assertFinishText(int count, int titleId, String desc) {
        View dialog = Robolectric.buildActivity(CountFinishDialogActivity.class,
                new Intent().putExtra("fetal_movement_count", count)).setup().get().getWindow().getDecorView();
        assertEquals(ViewUtils.getText(titleId), text(dialog, R.id.dialog_title));
        assertEquals(desc, text(dialog, R.id.fetal_movement_desc));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_count_again).getVisibility());
    }

    @Test
    public void finishTextFollowsTheWeekTheCountAndLastWeek() {
        // At week 20 the less-than-28 text is chosen, with the count filled in.
        dueDateAtWeek(20);
        assertFinishText(5, R.string.count_finish_pregnancy_week_less_28_title,
                ViewUtils.format(R.string.count_finish_pregnancy_week_less_28, 5));
        dueDateAtWeek(30);
        // From week 30 with no earlier records, two movements give the not-active text.
        assertFinishText(2, R.string.count_finish_fetal_movement_not_active_title,
                ViewUtils.format(R.string.count_finish_fetal_movement_not_active, 2));
        // With a last-week average of 14, counts of 6, 22 and 10 select the slow, intense and
        // normal-and-frequent texts in turn.
        record(-1, 14);
        record(-2, 14);
        assertFinishText(6, R.string.count_finish_fetal_movement_slow_title,
                ViewUtils.format(R.string.count_finish_fetal_movement_slow, 6));
        assertFinishText(22, R.string.count_finish_fetal_movement_intense_title,
                ViewUtils.getText(R.string.count_finish_fetal_movement_intense));
        assertFinishText(10, R.string.count_finish_normal,
                ViewUtils.getText(R.string.count_finish_fetal_movement_normal_and_frequent));
        // After the store is emptied, the records of one movement one and three days back leave no
        // day with three or more.
        YohoApp.persist.clear();
        record(-1, 1);
        record(-3, 1);
        assertFinishText(4, R.string.count_finish_normal,
                ViewUtils.format(R.string.count_finish_fetal_movement_normal_not_first_time, 4, 3));
    }

    @Test
    public void queriesTakeWholeDaysOneBarPerDayAndCountEarlierDays() {
        // Three records on one day, at its first instant, at noon and at its last instant, plus
        // one at the start of yesterday and one today, so each query below meets a day boundary.
        Calendar day = DateUtils.startOfDate(daysFromNow(-2));
        dao.save(movement(DateUtils.copyDate(day), 5));
        Calendar noon = DateUtils.copyDate(day);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        dao.save(movement(noon, 8));
        dao.save(movement(DateUtils.endOfDate(DateUtils.copyDate(day)), 7));
        dao.save(movement(DateUtils.startOfDate(daysFromNow(-1)), 9));
        record(0, 4);

        // A same-day range takes in both the start and the end instant, so all three of that day;
        // the single-date lookup returns 5, the record at the day's start.
        assertEquals(3, dao.findByDate(day, day).size());
        assertEquals(5, dao.findByDate(daysFromNow(-2)).getCountNum());
        // findMaxByDate yields one entry per day, three for the three days through today, and for
        // one day it keeps the largest count, 8 from noon.
        assertEquals(3, dao.findMaxByDate(day, daysFromNow(0)).size());
        assertEquals(8, dao.findMaxByDate(day, day).get(0).getCountNum());
        // Only the two days before today are counted; today's record is left out.
        assertEquals(2, dao.getHadCountDay());
        // The OR clause built by SQLBuilder matches the 9 record and the 4 record.
        assertEquals(2, dao.findList(new SQLBuilder(Columns.COUNT_NUM + "=9").or(Columns.COUNT_NUM + "=4").toString()).size());
    }

    @Test
    public void lastWeekAverageTakesTheSevenDaysBeforeTodayWithThreeOrMoreFromWeek28() {
        // Only days one to seven before today, at week 28 or later, with three or more count:
        // today's 30 and the 30 eight days back fall outside, 2 is under three, so the mean is (4
        // + 8) / 2 = 6.
        dueDateAtWeek(30);
        record(0, 30);
        record(-8, 30);
        record(-7, 4);
        record(-3, 2);
        record(-1, 8);
        assertEquals(6f, dao.findLastWeekValidAvg(), 0.001f);

        YohoApp.persist.clear();
        dueDateAtWeek(28);
        // The expected 4 shows the day five back lies before week 28 and only the 4 two days back
        // counts; at week 27 no day qualifies and the average is 0.
        record(-5, 20);
        record(-2, 4);
        assertEquals(4f, dao.findLastWeekValidAvg(), 0.001f);
        dueDateAtWeek(27);
        assertEquals(0f, dao.findLastWeekValidAvg(), 0.001f);
    }

    private static void turn(AbstractWheel wheel, boolean last) {
        // Reads the wheel's item count from its private mViewAdapter field by reflection, then
        // jumps to the first or last item.
        int count = ((AbstractWheelTextAdapter) ReflectionHelpers.getField(wheel, "mViewAdapter")).getItemsCount();
        wheel.setCurrentItem(last ? count - 1 : 0);
    }

    @Test
    public void dueDateWheelsRunFromTodayToTodayPlus251Days() {
        // January of next year where the window reaches it, so that the month wheel stays at its
        // first item when the year wheel turns back to this year
        Calendar due = daysFromNow(251);
        if (due.get(Calendar.YEAR) > Calendar.getInstance().get(Calendar.YEAR)) {
            due.set(Calendar.MONTH, Calendar.JANUARY);
        }
        PrefsUtils.saveDueDate(due);
        SetDueDateDialogActivity dialog = Robolectric.buildActivity(SetDueDateDialogActivity.class).setup().get();
        View root = dialog.getWindow().getDecorView();
        // Each pass turns year, month and day in that order: first items must give today, last
        // items today plus 251 days.
        for (boolean last : new boolean[] {false, true}) {
            turn((AbstractWheel) dialog.findViewById(R.id.year), last);
            turn((AbstractWheel) dialog.findViewById(R.id.month), last);
            turn((AbstractWheel) dialog.findViewById(R.id.day_of_month), last);
            assertEquals(DateUtils.formatCnYYYYMMDD(daysFromNow(last ? 251 : 0)), text(root, R.id.due_date));
        }
    }

    @Test
    public void monthChangeKeepsTheDayInsideTheNewMonth() {
        Calendar due = daysFromNow(1);
        // the first 31st of January, March, May, August or October: a shorter month follows
        while (due.get(Calendar.DAY_OF_MONTH) != 31 || "02479".indexOf('0' + due.get(Calendar.MONTH)) < 0) {
            due.add(Calendar.DATE, 1);
        }
        PrefsUtils.saveDueDate(due);
        SetDueDateDialogActivity dialog = Robolectric.buildActivity(SetDueDateDialogActivity.class).setup().get();
        AbstractWheel month = (AbstractWheel) dialog.findViewById(R.id.month);
        // Moving the month wheel one item forward from a 31st must clamp the day to the next
        // month's last day.
        month.setCurrentItem(month.getCurrentPosition() + 1);

        // Going to day 1 before adding a month keeps the result in the next month, then the day is
        // raised to its maximum: 31 August gives 30 September.
        due.set(Calendar.DAY_OF_MONTH, 1);
        due.add(Calendar.MONTH, 1);
        due.set(Calendar.DAY_OF_MONTH, due.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(DateUtils.formatCnYYYYMMDD(due), text(dialog.getWindow().getDecorView(), R.id.due_date));
    }

    @Test
    public void pregnancyWeekCountsWholeWeeksFromDueDateMinus280Days() {
        PrefsUtils.saveDueDate(daysFromNow(100));
        // start lies PREGNANCY_PERIOD days before the due date, day 0 of week 0.
        Calendar start = daysFromNow(100 - Utils.PREGNANCY_PERIOD);
        assertEquals(0, Utils.getPregnancyWeek(start));
        // Day 13 is one whole week; 182 more reach day 195, 27 weeks and 6 days, still invalid,
        // and one more, day 196, is week 28 and valid.
        start.add(Calendar.DATE, 13);
        assertEquals(1, Utils.getPregnancyWeek(start));
        start.add(Calendar.DATE, 28 * 7 - 14);
        assertEquals(27, Utils.getPregnancyWeek(start));
        assertTrue(Utils.isNotValidPregnancyWeek(start));
        start.add(Calendar.DATE, 1);
        assertFalse(Utils.isNotValidPregnancyWeek(start));
        // A day before start gives -1.
        assertEquals(-1, Utils.getPregnancyWeek(daysFromNow(99 - Utils.PREGNANCY_PERIOD)));
    }

    private static Calendar at(int month, int day, int hour) {
        // A fixed-year time in the default zone at half past the given hour; month is a Calendar
        // constant.
        Calendar date = Calendar.getInstance();
        date.set(2026, month, day, hour, 30, 0);
        return date;
    }

    @Test
    public void diffDayCountsCalendarDaysAcrossADaylightSavingChange() {
        TimeZone saved = TimeZone.getDefault();
        // New York moves its clocks forward between the two times, so from 23:30 on the 5th to
        // 00:30 on the 15th only nine times 24 hours pass, yet diffDay must report ten calendar
        // days, its sign following argument order.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(10, DateUtils.diffDay(at(Calendar.MARCH, 15, 0), at(Calendar.MARCH, 5, 23)));
            assertEquals(-10, DateUtils.diffDay(at(Calendar.MARCH, 5, 23), at(Calendar.MARCH, 15, 0)));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
