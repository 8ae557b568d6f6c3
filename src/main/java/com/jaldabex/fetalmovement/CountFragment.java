/*
 * Runs one timed fetal-movement counting session per screen, started through YohoService, with a
 * ring that shows elapsed time and the number of movements. A tap on the ring starts a session
 * while the ring is ready; after that, each tap records a movement, but only when at least five
 * minutes have passed since the last recorded one. The count and the time of the last movement
 * live in static YohoApp fields, so they survive view rebuilds and are restored from there and
 * from YohoService. The service's countdown broadcasts drive the ring, and the finish dialog opens
 * when elapsed time equals the session total. The finish and count-again dialogs are started on
 * the activity, so MainActivity receives their results and forwards them back here, where they may
 * start a new session.
 */
package com.jaldabex.fetalmovement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldabex.fetalmovement.db.utils.Constants;
import com.jaldabex.fetalmovement.service.YohoService;
import com.jaldabex.view.component.RingProgress;
import com.jaldabex.view.component.RingProgressScale;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CountFragment extends BaseFragment {

	/**
	 * 300000 ms; compared in onFetalMovementClick with the time since the last recorded movement,
	 * so a tap 4 min 59 s after it shows the alert and does not count.
	 */
	private static final long MIN_INTERVAL = 5 * 60 * 1000; // 不能低于5分钟再次点击

	private TextView mCurrentMonthView;
	private TextView mCurrentDayOfMonthView;
	private LinearLayout mCountProgressWrap;
	private TextView mCountProgressTotalCountView;
	private TextView mMinIntervalAlertDesc;
	private RingProgress mRingProgress;
	private ImageButton mAdjustPostureBtn;
	private ImageView mPlusoneView;
	
	/**
	 * Created and registered in initListener on every onCreateView; onDestroyView unregisters it,
	 * so each registration lasts exactly one view lifetime.
	 */
	private UpdateDownMillisReceiver mUpdateDownMillisReceiver;
	private AlphaAnimation mMinIntervalAlertDescAnim; // 提醒点击间隔至少需要5分钟的提示语的动画
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Calendar now = Calendar.getInstance();
		// When no session is running but today already has a saved record, offer to count again;
		// the answer returns through MainActivity as REQUEST_COUNT_AGAIN_CODE.
		if (!YohoService.isCounting() 
				&& YohoApp.persist.fetalMovementDao.isFetalMovementExist(now)) {
			showHadCountDialog();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().setBackgroundDrawableResource(R.drawable.bg_count);
		View root = inflater.inflate(R.layout.fragment_count, null);
		// Order matters: initView fills the view fields the later steps use, initData builds the
		// fade animation before any tap can show the alert, initViewContent may open the finish
		// dialog, and only then is the receiver registered.
		initView(root);
		initData();
		initViewContent();
		initListener();
		
		// 检查是否要自动开始计数
		boolean isStart = getActivity().getIntent().getBooleanExtra(Constants.START_COUNT, false);
		// MainActivity also reads this START_COUNT extra to select the count tab, so a launch that
		// asks to start counting lands here and starts at once.
		if (isStart) {
			startCount();
		}
		return root;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Called by MainActivity, which forwards both dialog results; both codes start a new
		// session only when the result is OK and the START_COUNT extra is true.
		switch (requestCode) {
		case MainActivity.REQUEST_COUNT_FINISH_CODE:
			if (resultCode == Activity.RESULT_OK) {
				boolean startCount = data.getBooleanExtra(Constants.START_COUNT, false);
				if (startCount) {
					startCount();
				}
			}
			break;
			
			case MainActivity.REQUEST_COUNT_AGAIN_CODE:
				if (resultCode == Activity.RESULT_OK) {
					boolean startCount = data.getBooleanExtra(Constants.START_COUNT, false);
					if (startCount) {
						startCount();
					}
				}
				break;
				
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroyView() {
		if (mUpdateDownMillisReceiver != null) {
			getActivity().unregisterReceiver(mUpdateDownMillisReceiver);
		}
		
		super.onDestroyView();
	}

	private void initView(View root) {
		mAdjustPostureBtn = (ImageButton) root.findViewById(R.id.btn_adjustposture);
		mCurrentMonthView = (TextView) root.findViewById(R.id.month);
		mCurrentDayOfMonthView = (TextView) root.findViewById(R.id.day_of_month);
		mMinIntervalAlertDesc = (TextView) root.findViewById(R.id.min_interval_alert_desc);
		mRingProgress = (RingProgress) root.findViewById(R.id.ring_progress);
		mCountProgressWrap = (LinearLayout) root.findViewById(R.id.count_progress);
		mCountProgressTotalCountView = (TextView) root.findViewById(R.id.count_progress_total_count);
		mPlusoneView = (ImageView) root.findViewById(R.id.plusone);
		
		// Four labels around the ring; the ring itself places them.
		ArrayList<RingProgressScale> scales = new ArrayList<RingProgressScale>();
		scales.add(new RingProgressScale("15"));
		scales.add(new RingProgressScale("30"));
		scales.add(new RingProgressScale("45"));
		scales.add(new RingProgressScale("60"));
		mRingProgress.setScales(scales);
	}
	
	private void initData() {
		// Fades the interval alert from opaque to transparent in 300 ms; the end listener sets it
		// GONE, otherwise the view would return to full opacity once the animation is over.
		mMinIntervalAlertDescAnim = new AlphaAnimation(1.0f, 0.0f);
		mMinIntervalAlertDescAnim.setDuration(300);
		mMinIntervalAlertDescAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mMinIntervalAlertDesc.setVisibility(View.GONE);
			}
		});
	}
	
	private void initViewContent() {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so March (2) is shown as 3月.
		mCurrentMonthView.setText((now.get(Calendar.MONTH) + 1) + "月");
		mCurrentDayOfMonthView.setText(now.get(Calendar.DAY_OF_MONTH) + "");
		
		// app恢复时将之前状态取出
		if (YohoService.isCounting()) { // 在计数的话，显示计数记录和进度
			// When the view is rebuilt during a session, the ring and count are restored from the
			// service's static state and YohoApp instead of waiting for the next broadcast.
			int progress = YohoService.getProgress();
			long passMillis = YohoService.getPassMillis();
			mRingProgress.setProgress(progress, passMillis);
			updateProgress(YohoApp.fetalMovementCount);
			
			// 假如判断计数完成，没必要等到广播里面才去更新ui，再去弹出计数完成dialog
			if (isCountFinish(passMillis)) {
				showCountFinishDialog(YohoApp.fetalMovementCount);
			}
		}
	}
	
	private boolean isCountFinish(long passMillis) {
		// Exact equality: a session counts as finished only when the service reports elapsed
		// millis equal to its total; used both on restore and for each broadcast.
		return passMillis == YohoService.getTotalMillis();
	}
	
	private void initListener() {
		mUpdateDownMillisReceiver = new UpdateDownMillisReceiver();
		getActivity().registerReceiver(mUpdateDownMillisReceiver, 
				new IntentFilter(YohoService.ACTION_DOWN_TIMER));
		mRingProgress.setOnClickListener(new OnRingProgressClickListener());
		mAdjustPostureBtn.setOnClickListener(new OnAdjustPostureClickListener());
	}
	
	private void startCount() {
		// Resetting the date to null lets the first tap of the new session pass the interval check
		// at once.
		YohoApp.fetalMovementCount = 0;
		YohoApp.fetalMovementDate = null;
		Intent service = new Intent(getActivity(), YohoService.class);
		service.putExtra(YohoService.KEY_TYPE, YohoService.TYPE_START_COUNT);
		getActivity().startService(service);
	}
	
	private void onFetalMovementClick() {
		Calendar now = Calendar.getInstance();
		// Example: last movement recorded at 10:00:00 and a tap at 10:05:00 gives a difference of
		// 300000 ms, which is accepted; a tap at 10:04:59 falls into the else branch.
		if (YohoApp.fetalMovementDate == null 
				|| (now.getTimeInMillis() - YohoApp.fetalMovementDate.getTimeInMillis()) >= MIN_INTERVAL) {
			
			playVibrator();
			
			// +1动画
			mCountProgressWrap.setVisibility(View.GONE);
			mPlusoneView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.plus_one_anim);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mPlusoneView.setVisibility(View.GONE);
					// Count and timestamp change only when the animation ends, so the five-minute
					// window starts from that moment, not from the tap.
					YohoApp.fetalMovementCount++;
					YohoApp.fetalMovementDate = Calendar.getInstance();
					updateProgress(YohoApp.fetalMovementCount);
				}
			});
			mPlusoneView.startAnimation(animation);
			
		} else { // 点击间隔太近
			setMinIntervalAlertDescVisible(true);
		}
	}
	
	private void playVibrator() { 
		Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// Pattern of 0 ms wait then 500 ms vibration; -1 plays it once without repeating.
		vibrator.vibrate(new long[] {0, 500}, -1);
	}
	
	private void showCountFinishDialog(int count) {
		Intent intent = new Intent(getActivity(), CountFinishDialogActivity.class);
		intent.putExtra(Constants.FETAL_MOVEMENT_COUNT, count);
		// Started on the activity, so the result reaches MainActivity under
		// REQUEST_COUNT_FINISH_CODE, which routes it back to onActivityResult here.
		getActivity().startActivityForResult(intent, MainActivity.REQUEST_COUNT_FINISH_CODE);
		// The ring is cleared right after the dialog opens, so the finished session no longer
		// shows on it.
		mRingProgress.setProgress(0, 0);
	}
	
	private void showHadCountDialog() {
		Intent intent = new Intent(getActivity(), CountAgainDialogActivity.class);
		getActivity().startActivityForResult(intent, MainActivity.REQUEST_COUNT_AGAIN_CODE);
	}

	private void setMinIntervalAlertDescVisible(boolean visible) {
		mMinIntervalAlertDesc.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			// The alert stays visible for 3000 ms and then fades. The Timer runs on its own
			// thread, so the animation is posted to the UI thread.
			// The activity is taken now, as the fragment may leave it before the 3000 ms pass.
			final Activity activity = getActivity();
			new Timer().schedule(new TimerTask() { // 这两行基本上是等mMinIntervalAlertDesc显示 完成了才被执行到
				
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mMinIntervalAlertDesc.startAnimation(mMinIntervalAlertDescAnim);
						}
					});
				}
			}, 3000);
		}
	}
	
	private void updateProgress(int count) {
		// With a count of 0 the label is hidden; the ring still receives the count.
		if (count > 0) { // 显示点击数
			mCountProgressWrap.setVisibility(View.VISIBLE);
			mCountProgressTotalCountView.setText(count + "");
		} else {
			mCountProgressWrap.setVisibility(View.GONE);
		}
		
		mRingProgress.updateFetalMovement(count);
	}

	// 胎动点击操作
	private class OnRingProgressClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The ring reports ready before a session starts; in that state the tap starts
			// counting instead of recording a movement.
			if (mRingProgress.isReady()) { // 计数之前的状态
				startCount();
			} else {
				onFetalMovementClick();
			}
		}
	}

	// 调整计数姿势教程
	private class OnAdjustPostureClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), AdjustPostureDialogActivity.class);
			startActivity(intent);
		}
	}
	
	// 服务倒计时广播接收器
	private class UpdateDownMillisReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0, which leaves the ring at its start.
			int progress = intent.getIntExtra(Constants.DOWN_PROGRESS, 0);
			long passMillis = intent.getLongExtra(Constants.PASS_MILLIS, 0);
			if (mRingProgress != null) {
				mRingProgress.setProgress(progress, passMillis);
			}
			
			// Checked on every broadcast; once elapsed equals the total, the finish dialog opens
			// with the current count.
			if (isCountFinish(passMillis)) {
				showCountFinishDialog(YohoApp.fetalMovementCount);
			}
		}
	}
}
