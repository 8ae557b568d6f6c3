/*
 * Checks the statistics tab built from seeded records: how many week pages the pager holds, which
 * week opens, what a page's chart and list show, how the previous and next buttons move between
 * pages, and how the bar chart measures its width. Pages are reached through the adapter's
 * registered fragments, so only pages the pager has built can be inspected.
 */
package com.jaldabex.fetalmovement;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldabex.view.component.chart.BarChart;
import com.jaldabex.view.component.chart.BarChartItem;
import com.jaldabex.view.component.chart.BarItem;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The statistics tab: one page per pregnancy week, from the first record's week to the last.
 */
public class StatisticsTest extends AppTest {

    @Test
    public void weeksShowBarsAndANewestFirstListOrTheEmptyViewAndPageWithTheButtons() {
        dueDateAtWeek(30);
        // The record 17 days back falls in week 28, as the next test shows, so pages run from week
        // 28 to 30: three pages, opening on the last, with no next button.
        record(-17, 6);
        record(-3, 2);
        record(-2, 10);
        record(-1, 12);
        MainActivity main = launchMain(null);
        tabs(main).setCurrentTab(0);
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(main.getString(R.string.current_week_format, 30), text(main.getWindow().getDecorView(), R.id.current_week));
        assertEquals(View.GONE, main.findViewById(R.id.btn_next_week).getVisibility());

        // Week 30 shows seven bars, one per day, and its three records newest first: 12 from
        // yesterday marked normal down to 2 from three days back marked abnormal.
        View week = page(pager, 2);
        assertEquals(View.GONE, week.findViewById(R.id.empty_view).getVisibility());
        assertEquals(7, ((List<?>) ReflectionHelpers.getField(week.findViewById(R.id.barchart), "mBarItems")).size());
        ViewGroup list = (ViewGroup) week.findViewById(R.id.fetal_movement_list);
        assertEquals(3, list.getChildCount());
        assertEquals("12", text(list.getChildAt(0), R.id.movement_count));
        assertEquals(main.getString(R.string.fetal_movement_normal), text(list.getChildAt(0), R.id.movement_desc));
        assertEquals("2", text(list.getChildAt(2), R.id.movement_count));
        assertEquals(main.getString(R.string.fetal_movement_abnormal), text(list.getChildAt(2), R.id.movement_desc));

        // the page beside it, built ahead, holds its own week
        assertEquals(View.VISIBLE, page(pager, 1).findViewById(R.id.empty_view).getVisibility());
        // Previous moves to the empty week 29; next returns to the last page and is hidden again.
        main.findViewById(R.id.btn_pre_week).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.current_week_format, 29), text(main.getWindow().getDecorView(), R.id.current_week));
        assertEquals(View.VISIBLE, page(pager, 1).findViewById(R.id.empty_view).getVisibility());
        main.findViewById(R.id.btn_next_week).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.btn_next_week).getVisibility());
    }

    @Test
    public void aWeekPastTheLastRecordOpensOnTheLastRecordedWeek() {
        dueDateAtWeek(30);
        // With the only record in week 28 and today in week 30, the tab opens on week 28 as its
        // only page, both buttons hidden, and that page is not empty.
        record(-17, 6);
        MainActivity main = launchMain(null);
        tabs(main).setCurrentTab(0);
        idle();
        assertEquals(main.getString(R.string.current_week_format, 28), text(main.getWindow().getDecorView(), R.id.current_week));
        assertEquals(View.GONE, main.findViewById(R.id.btn_pre_week).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_next_week).getVisibility());
        assertEquals(View.GONE, page((ViewPager) main.findViewById(R.id.viewpager), 0).findViewById(R.id.empty_view).getVisibility());
    }

    /** The chart's width, measured with seven days of that many bars of that count. */
    private static int width(BarChart chart, int bars, int count) {
        ArrayList<BarChartItem> days = new ArrayList<>();
        for (int day = 1; day <= 7; day++) {
            ArrayList<BarItem> items = new ArrayList<>();
            for (int bar = 0; bar < bars; bar++) {
                items.add(new BarItem(count, 0, 0));
            }
            days.add(new BarChartItem(day + "日", items));
        }
        chart.setBars(days);
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the result is the width the chart
        // asks for with these seven days.
        chart.measure(0, 0);
        return chart.getMeasuredWidth();
    }

    @Test
    public void chartScalesAnEmptyWeekAsALowOneAndMakesRoomForEveryBar() {
        BarChart chart = (BarChart) LayoutInflater.from(app).inflate(R.layout.fragment_fetal_movement_chart, null)
                .findViewById(R.id.barchart);
        // A week of zeros must measure as wide as one of twelves, and two bars a day must widen
        // it.
        int low = width(chart, 1, 12);
        // scale labels 0, 13, 26 and 39, not four zeros
        assertEquals(low, width(chart, 1, 0));
        assertTrue(width(chart, 2, 12) > low);
    }

    private static View page(ViewPager pager, int position) {
        // getRegisteredFragment only knows fragments the pager has made, so position must be the
        // current page or one built beside it.
        StatisticsFragment.ViewPagerAdapter adapter = (StatisticsFragment.ViewPagerAdapter) pager.getAdapter();
        return adapter.getRegisteredFragment(position).getView();
    }
}
