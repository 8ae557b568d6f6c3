/*
 * Reads and writes the app's stored settings through YohoApp.prefs: the due date and the daily
 * count time as epoch millis, plus two boolean flags. Each save commits at once. The Calendar
 * getters treat a stored 0 as unset and return null, which is how CountAlarmReceiver and
 * YohoService tell that no reminder time exists.
 */
package com.jaldabex.fetalmovement.utils;

import android.content.SharedPreferences;

import com.jaldabex.fetalmovement.YohoApp;

import java.util.Calendar;

public class PrefsUtils {

    private static final String KEY_DUE_DATE = "due_date";
    private static final String KEY_COUNT_TIME = "count_time";
    private static final String KEY_IS_COUNT_ALARM = "is_count_alarm";
    private static final String KEY_IS_FIRST_OPEN_APP = "is_first_open_app";

    public static void saveDueDate(Calendar date) {
        if (date != null) {
            final SharedPreferences.Editor editor = YohoApp.prefs.edit();
            editor.putLong(KEY_DUE_DATE, date.getTimeInMillis());
            // commit writes synchronously, so the value is stored before the method returns.
            editor.commit();
        }
    }

    public static Calendar getDueDate() {
        final long value = YohoApp.prefs.getLong(KEY_DUE_DATE, 0);
        return value == 0 ? null : DateUtils.convertToDate(value);
    }

    public static void saveCountTime(Calendar time) {
        if (time != null) {
            final SharedPreferences.Editor editor = YohoApp.prefs.edit();
            // Keeps the whole instant, but readers use only its time of day and move it onto the
            // current date.
            editor.putLong(KEY_COUNT_TIME, time.getTimeInMillis());
            editor.commit();
        }
    }

    public static Calendar getCountTime() {
        final long value = YohoApp.prefs.getLong(KEY_COUNT_TIME, 0);
        return value == 0 ? null : DateUtils.convertToDate(value);
    }

    public static void saveIsCountAlarm(boolean isCountAlarm) {
        final SharedPreferences.Editor editor = YohoApp.prefs.edit();
        editor.putBoolean(KEY_IS_COUNT_ALARM, isCountAlarm);
        editor.commit();
    }

    public static boolean isCountAlarm() {
        // Defaults to true, so reminders stay on until the user turns them off.
        return YohoApp.prefs.getBoolean(KEY_IS_COUNT_ALARM, true);
    }

    public static boolean isFirstOpenApp() {
        // Defaults to true until saveIsFirstOpenApp stores false.
        return YohoApp.prefs.getBoolean(KEY_IS_FIRST_OPEN_APP, true);
    }

    public static void saveIsFirstOpenApp(boolean isFirstOpenApp) {
        final SharedPreferences.Editor editor = YohoApp.prefs.edit();
        editor.putBoolean(KEY_IS_FIRST_OPEN_APP, isFirstOpenApp);
        editor.commit();
    }
}
