/*
 * Derives pregnancy progress from a date. The due date stored in PrefsUtils minus 280 days gives
 * the pregnancy start, and getPregnancyDay measures the given date against that start. That day
 * count feeds both the week number and the day within the week. Also converts dp to pixels using
 * the display density.
 */
package com.jaldabex.fetalmovement.utils;

import android.content.Context;

import com.jaldabex.fetalmovement.db.utils.Constants;
import com.jaldabex.fetalmovement.model.FetalMovement;

import java.util.Calendar;

public class Utils {
    /**
     * 妊娠期天数
     */
    public static final int PREGNANCY_PERIOD = 7 * 40; // 280天，40周

    /**
     * 检查一次胎动时间内，胎动次数是否正常
     * @param fetalMovement
     * @return
     */
    public static boolean fetalMovementIsNormal(FetalMovement fetalMovement) {
        fetalMovement.getCountNum();
        return false;
    }

    public static boolean isValidPregnancyWeek(Calendar dueDate) {
        int currentWeek = getPregnancyWeek(dueDate);
        return currentWeek >= Constants.MIN_PREGNANCY_WEEK;
    }

    public static boolean isNotValidPregnancyWeek(Calendar dueDate) {
        return !isValidPregnancyWeek(dueDate);
    }

    /**
     * @param dueDate 日期
     * @return 妊娠周
     */
    public static int getPregnancyWeek(Calendar dueDate) {
        int day = getPregnancyDay(dueDate);
        if (day < 0) { // 非法
            return -1;
        }
        // Integer division by 7, so day 45 gives week 6, and getCurrentPregancyWeekDay gives the
        // remainder, 3.
        return (day) / 7;
    }

    /**
     * 当前妊娠周里的第几天
     * @param dueDate 日期
     * @return 当前妊娠周里的第几天，从0算起
     */
    public static int getCurrentPregancyWeekDay(Calendar dueDate) {
        int day = getPregnancyDay(dueDate);
        if (day < 0) { // 非法
            return -1;
        }
        return day % 7;
    }

    public static Calendar getPregnancyStartDate() {
        Calendar dueDate = PrefsUtils.getDueDate();
        Calendar pregnancyStartDate = dueDate == null ? null : DateUtils.copyDate(dueDate);
        if (pregnancyStartDate != null) {
            pregnancyStartDate.add(Calendar.DAY_OF_MONTH, -PREGNANCY_PERIOD);
        }
        return pregnancyStartDate;
    }

    /**
     * Returns -1 when dueDate is null, when no due date is stored, or when DateUtils.before
     * reports dueDate as before the start. Otherwise it returns the DateUtils.diffDay result. The
     * parameter is the date being measured, while the start always comes from the stored due date.
     */
    private static int getPregnancyDay(Calendar dueDate) {
        int dayOfWeek = -1; // 非法
        if (dueDate != null) {
            Calendar pregnancyStartDate = getPregnancyStartDate();
            // 与妊娠开始日期相距天数
            if (pregnancyStartDate != null
                    && !DateUtils.before(dueDate, pregnancyStartDate, true)) {
                dayOfWeek = DateUtils.diffDay(dueDate, pregnancyStartDate);
            }
        }
        return dayOfWeek;
    }


    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5
        // and becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
