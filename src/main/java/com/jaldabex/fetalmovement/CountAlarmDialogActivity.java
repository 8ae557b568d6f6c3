/*
 * Alarm screen that wakes the device, plays the notification sound once and offers to start a
 * count. onCreate turns the screen on for three seconds through a wake lock and window flags, then
 * plays the sound. Start cancels the alarm notification and opens MainActivity with START_COUNT;
 * cancel also removes the notification; a shade tap closes without touching it.
 */
package com.jaldabex.fetalmovement;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.jaldabex.fetalmovement.db.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class CountAlarmDialogActivity extends BaseActivity {

    private PowerManager.WakeLock mWakeLock;
    /**
     * Shows this window over the lock screen, turns the screen on and keeps it on until
     * releaseWakeLock clears these flags.
     */
    private int mWindowFlags =
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
    private boolean mIsCancelable = true;

    private View.OnClickListener onDialogShaderClick = new View.OnClickListener() {
        public void onClick(View view) {
            if (mIsCancelable) {
                closeDialog();
            }
        }
    };

    public void onCancelClick(View view) {
        cancelCountAlarmNotification();
        closeDialog();
    }

    public void onStartClick(View view) {
        cancelCountAlarmNotification();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Constants.START_COUNT, true);
        startActivity(intent);
        closeDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_alarm);
        findViewById(R.id.dialog_shader).setOnClickListener(onDialogShaderClick);
        wakeScreenUp();
        playRingtone();
    }

    private void wakeScreenUp() {
        // The release is scheduled rather than immediate, so the screen stays awake for 3000 ms
        // after launch.
        acquireWakeLock();
        releaseWakeLock();
    }

    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CountAlarm");
        mWakeLock.acquire();
        getWindow().addFlags(mWindowFlags);
    }

    private void releaseWakeLock() {
        // The TimerTask runs on the Timer's own thread, so clearing the window flags is posted to
        // the UI thread while the wake lock is released directly.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().clearFlags(mWindowFlags);
                    }
                });
                mWakeLock.release();
            }
        }, 3000);
    }

    private void cancelCountAlarmNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification under the id that CountAlarmReceiver posts it with.
        notificationManager.cancel(Constants.NOTIFIACTION_COUNT_ALARM_ID);
    }

    private void playRingtone() {
        // With no default notification sound configured, the dialog stays silent.
        Uri alert = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
        if (alert == null) {
            return;
        }
        MediaPlayer mediaPlayer = MediaPlayer.create(this, alert);
        // A sound that can't be opened gives no player, and the dialog is shown silently too.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setLooping(false);
        // The player is released once the sound has played.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    private void closeDialog() {
        finish();
    }

}
