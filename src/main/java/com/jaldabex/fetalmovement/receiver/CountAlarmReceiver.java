/*
 * Handles the daily alarm broadcast that YohoService schedules. It reminds the user only when
 * every check passes: the pregnancy week passes the Utils check, the saved count time matches now
 * within a minute, no session is running, the DAO reports no record for now, and the alarm
 * preference is on. The reminder is shown twice: a dialog activity and a notification that opens
 * MainActivity. The receiver and the service both read the count time from PrefsUtils, so changing
 * how it is stored affects both.
 */
package com.jaldabex.fetalmovement.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jaldabex.fetalmovement.CountAlarmDialogActivity;
import com.jaldabex.fetalmovement.MainActivity;
import com.jaldabex.fetalmovement.R;
import com.jaldabex.fetalmovement.YohoApp;
import com.jaldabex.fetalmovement.db.utils.Constants;
import com.jaldabex.fetalmovement.service.YohoService;
import com.jaldabex.fetalmovement.utils.DateUtils;
import com.jaldabex.fetalmovement.utils.Logger;
import com.jaldabex.fetalmovement.utils.PrefsUtils;
import com.jaldabex.fetalmovement.utils.Utils;
import com.jaldabex.fetalmovement.utils.ViewUtils;

import java.util.Calendar;

public class CountAlarmReceiver extends BroadcastReceiver {

    /**
     * The service sets this action on an intent that already names this class, so the action does
     * not decide where the broadcast goes.
     */
    public static final String ACTION = "com.jaldabex.fetalmovement.receiver.CountAlarmReceiver";
    /**
     * Set on the MainActivity intent built for the notification.
     */
    private static final String ACTION_COUNT_ALARM = "com.jaldabex.fetalmovement.receiver.CountAlarmReceiver.ACTION_COUNT_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("CountAlarmReceiver onReceive");

        Calendar nowTime = Calendar.getInstance();

        // 判断怀孕是否足月
        boolean isValidPregnancyWeek = !Utils.isNotValidPregnancyWeek(nowTime);

        if (isValidPregnancyWeek) {

            Calendar countTime = PrefsUtils.getCountTime();

            if (countTime != null) {
                // Works on a copy, so the Calendar from PrefsUtils is left unchanged. It moves the
                // saved hour, minute and seconds onto today's date so the time can be compared
                // with now.
                final Calendar currentCalendar = DateUtils.copyDate(countTime);
                int currentYear = nowTime.get(Calendar.YEAR);
                int currentMonth = nowTime.get(Calendar.MONTH);
                int currentDate = nowTime.get(Calendar.DATE);
                currentCalendar.set(currentYear, currentMonth, currentDate);

                // For example, a count time of 20:00 and an alarm arriving at 20:00:40 give a diff
                // of 40000 ms, which is inside the window. A repeating alarm delivered more than a
                // minute late is ignored.
                final long diff = Math.abs(currentCalendar.getTimeInMillis() - nowTime.getTimeInMillis());
                Logger.e("diff : " + diff);

                // 与设定的统计时间相差不超过1分钟
                if (diff <= 60000L) {

                    if (!YohoService.isCounting()) {
                        // 当前没在统计 才提醒用户统计
                        final boolean isFetalMovementExist = YohoApp.persist.fetalMovementDao.isFetalMovementExist(nowTime);
                        if (!isFetalMovementExist) {
                            // 判断用户是否设置了闹钟
                            boolean isCountAlarm = PrefsUtils.isCountAlarm();

                            if (isCountAlarm) {

                                // AlarmDialog的方式
                                showCountAlarmDialog(context);

                                // 通知的方式
                                showCountAlarmOnNotification(context);
                            }
                        }
                    }
                }
            }
        }
    }

    private void showCountAlarmDialog(Context context) {
        final Intent dialogIntent = new Intent(context, CountAlarmDialogActivity.class);
        // A receiver's Context is not an Activity, and starting an activity from it without
        // NEW_TASK throws.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }

    private void showCountAlarmOnNotification(Context context) {
        final String desc = ViewUtils.getText(R.string.count_alarm_dialog_desc);
        final Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setAction(ACTION_COUNT_ALARM);
        final int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, flag);

        Notification noti = new NotificationCompat.Builder(context)
                .setTicker(ViewUtils.getText(R.string.app_name))
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setContentTitle(ViewUtils.getText(R.string.app_name))
                .setContentText(desc)
                .setContentIntent(contentIntent)
                .build();
        // Assigns the flags field outright, replacing any flags the builder set, so the
        // notification is removed when tapped.
        noti.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under a fixed id replaces an earlier reminder instead of stacking a second one.
        notiMgr.notify(Constants.NOTIFIACTION_COUNT_ALARM_ID, noti);
    }
}
