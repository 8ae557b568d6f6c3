/*
 * Runs the one-hour counting session and schedules the daily reminder. A start-count command
 * creates a CountDownTimer that ticks each second and broadcasts elapsed time under
 * ACTION_DOWN_TIMER. When the timer finishes, it saves a FetalMovement with the start time and the
 * tap count held in YohoApp.fetalMovementCount. The counting flag and elapsed millis are static,
 * so CountAlarmReceiver and other callers can read them without binding. onCreate and the
 * update-alarm command both re-register a repeating alarm that fires CountAlarmReceiver at the
 * saved count time each day.
 */
package com.jaldabex.fetalmovement.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.jaldabex.fetalmovement.YohoApp;
import com.jaldabex.fetalmovement.db.utils.Constants;
import com.jaldabex.fetalmovement.model.FetalMovement;
import com.jaldabex.fetalmovement.receiver.CountAlarmReceiver;
import com.jaldabex.fetalmovement.utils.PrefsUtils;

import java.util.Calendar;
import java.util.UUID;

public class YohoService extends Service {

    /** 倒计时进度广播 */
    public static final String ACTION_DOWN_TIMER = "com.jaldabex.fetalmovement.service.CountFetalMovementService.DOWN_TIMER";

    private static final long downIntervalMillis = 1000;
    private static final long downTotalMillis = 1000 * 60 * 60;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Static elapsed millis of the current session. After a session ends it keeps its last value,
     * the full hour, until the next start resets it.
     */
    private static long mPassMillis = 0;
    private Calendar mFetalMovementStartTime;
    /**
     * Set true in the timer's constructor and false in onFinish. CountAlarmReceiver reads it to
     * skip the reminder during a session.
     */
    private static boolean mIsCounting = false;
    private CountFetalMovementDownTimer mCountFetalMovementDownTimer;

    public static boolean isCounting() {
        return mIsCounting;
    }

    public static int getProgress() {
        if (mPassMillis <= 0) {
            return 0;
        }
        // Returns whole elapsed seconds: long division runs first, so 2500 ms gives 2.
        return Math.round(mPassMillis / 1000);
    }

    public static long getPassMillis() {
        return mPassMillis;
    }

    public static long getTotalMillis() {
        return downTotalMillis;
    }

    public class LocalBinder extends Binder {
        YohoService getService() {
            return YohoService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setCountAlarm();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public static final int TYPE_START_COUNT = 1;

    public static final String KEY_TYPE = "type";
    public static final int TYPE_UPDATE_COUNT_ALARM = 2;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A missing extra yields -1, which matches neither command, so a bare start such as
        // BootReceiver's does nothing here.
        int type = intent.getIntExtra(KEY_TYPE, -1);
        if (TYPE_START_COUNT == type) {
            // A start command that arrives while a timer runs is ignored, so at most one session
            // is active in this service instance.
            if (mCountFetalMovementDownTimer == null) {
                mPassMillis = 0;
                mCountFetalMovementDownTimer = new CountFetalMovementDownTimer(downTotalMillis, downIntervalMillis);
                mCountFetalMovementDownTimer.start();
            }
        } else if (TYPE_UPDATE_COUNT_ALARM == type) {
            // 修改 设置 统计闹钟 时间
            setCountAlarm();
        }
        // If the process is killed, the service is not restarted and no intent is redelivered, so
        // no count starts on its own.
        return Service.START_NOT_STICKY;
    }

    private static final int SET_COUNT_ALARM_CODE = 1;

    /**
     * 每天固定时间去统计提醒
     */
    private void setCountAlarm() {
        final Calendar countTime = PrefsUtils.getCountTime();
        if (countTime != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(getApplicationContext(), CountAlarmReceiver.class);
            intent.setAction(CountAlarmReceiver.ACTION);

            // 取消之前设置的闹钟后重新设置
            PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), SET_COUNT_ALARM_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(alarmIntent);

            final Calendar nowCal = Calendar.getInstance();
            final int year = nowCal.get(Calendar.YEAR);
            final int month = nowCal.get(Calendar.MONTH);
            final int date = nowCal.get(Calendar.DATE);
            // Moves the saved time onto today's date. If that moment has passed, AlarmManager
            // delivers the first alarm right away, and CountAlarmReceiver's one-minute check then
            // ignores it.
            countTime.set(year, month, date);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, countTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    alarmIntent);
        }
    }



    class CountFetalMovementDownTimer extends CountDownTimer {

        public CountFetalMovementDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The constructor sets the flag and records the start, so the saved countAt is when
            // the timer was created, not when start was called.
            mIsCounting = true;
            mFetalMovementStartTime = Calendar.getInstance();
        }

        @Override
        public void onFinish() {
            // Passing 0 makes the final broadcast report the full 3600000 ms.
            updateProgress(0);
            final FetalMovement fetalMovement = new FetalMovement();
            fetalMovement.setUuid(UUID.randomUUID().toString());
            fetalMovement.setCountAt(mFetalMovementStartTime);
            fetalMovement.setCountNum(YohoApp.fetalMovementCount);
            YohoApp.persist.fetalMovementDao.save(fetalMovement);
            mIsCounting = false;
            // Clearing the field lets the next start command create a new timer.
            mCountFetalMovementDownTimer = null;

        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateProgress(millisUntilFinished);
        }

        private void updateProgress(long millisUntilFinished) {
            mPassMillis = downTotalMillis - millisUntilFinished;
            // Whole elapsed seconds, using long division before widening to float; for example,
            // 90500 ms gives 90.
            final float progress = (mPassMillis / downIntervalMillis);
            // 发送消息 告诉页面刷新进程
            final Intent intent = new Intent(ACTION_DOWN_TIMER);
            intent.putExtra(Constants.PASS_MILLIS, mPassMillis);
            intent.putExtra(Constants.DOWN_PROGRESS, Math.round(progress));
            sendBroadcast(intent);
        }
    }
}
