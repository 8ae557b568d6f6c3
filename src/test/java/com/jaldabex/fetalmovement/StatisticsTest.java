package com.jaldabex.fetalmovement;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The statistics tab: one page per pregnancy week, from the first record's week to the last.
 */
public class StatisticsTest extends AppTest {

    @Test
    public void weeksShowBarsAndANewestFirstListOrTheEmptyViewAndPageWithTheButtons() {
        dueDateAtWeek(30);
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

        View week = page(pager);
        assertEquals(View.GONE, week.findViewById(R.id.empty_view).getVisibility());
        assertEquals(7, ((List<?>) ReflectionHelpers.getField(week.findViewById(R.id.barchart), "mBarItems")).size());
        ViewGroup list = (ViewGroup) week.findViewById(R.id.fetal_movement_list);
        assertEquals(3, list.getChildCount());
        assertEquals("12", text(list.getChildAt(0), R.id.movement_count));
        assertEquals(main.getString(R.string.fetal_movement_normal), text(list.getChildAt(0), R.id.movement_desc));
        assertEquals("2", text(list.getChildAt(2), R.id.movement_count));
        assertEquals(main.getString(R.string.fetal_movement_abnormal), text(list.getChildAt(2), R.id.movement_desc));

        main.findViewById(R.id.btn_pre_week).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.current_week_format, 29), text(main.getWindow().getDecorView(), R.id.current_week));
        assertEquals(View.VISIBLE, page(pager).findViewById(R.id.empty_view).getVisibility());
        main.findViewById(R.id.btn_next_week).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.btn_next_week).getVisibility());
    }

    private static View page(ViewPager pager) {
        StatisticsFragment.ViewPagerAdapter adapter = (StatisticsFragment.ViewPagerAdapter) pager.getAdapter();
        return adapter.getRegisteredFragment(pager.getCurrentItem()).getView();
    }
}
