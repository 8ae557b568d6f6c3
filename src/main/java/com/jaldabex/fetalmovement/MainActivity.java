/*
 * Hosts three tabs (statistics, count, settings) in a FragmentTabHost and handles the results of
 * the dialog activities opened by itself and by its fragments. The selected tab is kept in
 * mCurrentTab, which updates on each tab change and is forced to the count tab when the intent
 * carries START_COUNT. initViewContent runs in both onCreate and onNewIntent, and it asks for a
 * due date while none is saved. Count results either switch to the statistics tab or are passed to
 * CountFragment, found by its tab tag. Settings results are passed to SettingsFragment and may
 * then open the pregnancy-week notice.
 */
package com.jaldabex.fetalmovement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaldabex.fetalmovement.db.utils.Constants;
import com.jaldabex.fetalmovement.utils.PrefsUtils;
import com.jaldabex.fetalmovement.utils.Utils;
import com.jaldabex.fetalmovement.utils.ViewUtils;

import java.util.Calendar;

/**
 * 使用了FragmentTabHost，其工作时会自动调用FragmentManager
 * 去寻找R.id.realtabcontent表示的View容器，如果不存在，会抛找不到contentView异常
 * 所以这里就算没内容也需要有个FraemntLayout去占位
 */
public class MainActivity extends FragmentActivity {

	public static final int REQUEST_SET_DUE_DATE_CODE = 1; // 设置预产期
	public static final int REQUEST_SET_COUNT_TIME_CODE = 2; // 设置提醒计数时间
	/**
	 * CountFragment starts its dialogs through getActivity(), so results for this code and
	 * REQUEST_COUNT_AGAIN_CODE arrive here first.
	 */
	public static final int REQUEST_COUNT_FINISH_CODE = 3; // 点击次数结束弹出之后
	public static final int REQUEST_COUNT_AGAIN_CODE = 4; // 再次计数弹出之后
	
	/**
	 * Parallel arrays: index i in TAB_TAGS, TAB_NAMES, TAB_ICONS and TAB_CLASSES describes one tab
	 * (0 statistics, 1 count, 2 settings); the tag is also the fragment tag used by
	 * findFragmentByTag.
	 */
	private String[] TAB_TAGS = { "statistics", "count", "settings" };
	private int[] TAB_NAMES = { R.string.tab_statistics, R.string.tab_count, R.string.tab_settings };
	private int[] TAB_ICONS = { R.drawable.icon_btnbar_statistic,
			R.drawable.icon_btnbar_count, R.drawable.icon_btnbar_settings };
	private Class<?>[] TAB_CLASSES = { StatisticsFragment.class, CountFragment.class,
			SettingsFragment.class
	};
	private FragmentTabHost mTabHost;
	/**
	 * Starts on tab 1, the count tab.
	 */
	private int mCurrentTab = 1;

	/**
	 * 设置预产期，设置提醒计数时间，计数结束通知fragment更新显示
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
			case REQUEST_SET_DUE_DATE_CODE:
				if (resultCode == Activity.RESULT_OK) {
					settingsCallback(requestCode, resultCode, data);
				}
				break;
				
			case REQUEST_SET_COUNT_TIME_CODE:
				if (resultCode == Activity.RESULT_OK) {
					settingsCallback(requestCode, resultCode, data);
				}
				break;
			
			case REQUEST_COUNT_FINISH_CODE:
				if (resultCode == Activity.RESULT_OK) {
					// GO_TO_STATISTICS true selects tab 0; otherwise the data goes to
					// CountFragment, which starts a new session if START_COUNT is set.
					boolean goToStatistics = data.getBooleanExtra(Constants.GO_TO_STATISTICS, false);		
					if (goToStatistics) { // 跳到统计界面
						mCurrentTab = 0;
						mTabHost.setCurrentTab(mCurrentTab);
					} else { // 在计数界面显示半小时
						// Looked up by its tab tag; the lookup returns null until that tab's
						// fragment has been created, and then nothing is forwarded.
						Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[1]);
						if (fragment != null && fragment instanceof CountFragment) {
							CountFragment countFragment = (CountFragment) fragment;
							countFragment.onActivityResult(requestCode, resultCode, data);
						}
					}
				}
				break;
				
			case REQUEST_COUNT_AGAIN_CODE:
				if (resultCode == Activity.RESULT_OK) {
					boolean goToStatistics = data.getBooleanExtra(Constants.GO_TO_STATISTICS, false);		
					if (goToStatistics) { // 跳到统计界面
						mCurrentTab = 0;
						mTabHost.setCurrentTab(mCurrentTab);
					} else {  // 再次计数
						Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[1]);
						if (fragment != null && fragment instanceof CountFragment) {
							CountFragment countFragment = (CountFragment) fragment;
							countFragment.onActivityResult(requestCode, resultCode, data);
						}
					}
					
				}
				break;
				
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 通知SettingsFragment去更新显示
	 * 其实SettingsFragment中可直接重写onResume来刷新显示
	 */
	private void settingsCallback(int requestCode, int resultCode, Intent data) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[2]);
		if (fragment != null && fragment instanceof SettingsFragment) {
			SettingsFragment settingsFragment = (SettingsFragment) fragment;
			settingsFragment.onActivityResult(requestCode, resultCode, data);
		}
		
		// 更新预产期后，检查是否要弹出不建议28w以前计数的提示对话框
		if (Utils.isNotValidPregnancyWeek(Calendar.getInstance())) {
			Intent intent = new Intent(this, PregnancyWeekLess28DialogActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// TabHost的setup方法带有FragmengManager,
		// 说明第三个参数是FragmentManager对应的容器id
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);		
		// A null divider removes the lines between tab indicators.
		mTabHost.getTabWidget().setDividerDrawable(null);
		
		// 这方法后，所添加的fragment都根据顺序加入这个容器进行管理
		for (int i = 0; i < TAB_TAGS.length; i++) {
			mTabHost.addTab(mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(getTabView(i)),
					TAB_CLASSES[i], null);
		}
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Keeps mCurrentTab in step with the user's choice, so a later initViewContent
				// reselects the same tab unless START_COUNT is set.
				mCurrentTab = mTabHost.getCurrentTab();
			}
		});
		
		initViewContent();
		
		// 第一次打开app，弹出计数原因介绍AlertDialog
		if(PrefsUtils.isFirstOpenApp()){
			// The flag is saved before the dialog opens, so the introduction shows only on the
			// first launch.
			PrefsUtils.saveIsFirstOpenApp(false);
			Intent intent = new Intent(this, WhyCountDialogActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets initViewContent, and CountFragment.onCreateView through
		// getActivity().getIntent(), read the new START_COUNT extra.
		setIntent(intent);
		
		initViewContent();
	}
	
	/**
	 * Because super is not called, no fragment or view state goes into the bundle, and onCreate
	 * rebuilds the tabs from scratch.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}
	
	private void initViewContent() {
		boolean isStartCount = getIntent().getBooleanExtra(Constants.START_COUNT, false);
		if (isStartCount) {
			mCurrentTab = 1;
		}
		
		mTabHost.setCurrentTab(mCurrentTab);
		
		// Runs on every onCreate and onNewIntent until a due date is saved; the dialog's result
		// comes back as REQUEST_SET_DUE_DATE_CODE and goes to settingsCallback.
		if (PrefsUtils.getDueDate() == null) {
			Intent intent = new Intent(this, SetDueDateForTheFirstTimeDialogActivity.class);
			startActivityForResult(intent, REQUEST_SET_DUE_DATE_CODE);
		}
	}

	/**
	 * 得到Tab的自定义View
	 */
	private View getTabView(int index) {
		View view = View.inflate(this, R.layout.layout_tab_item, null);
		// The tab layout's root is itself a TextView; the icon is drawn above the label.
		TextView textView = (TextView) view;
		textView.setText(TAB_NAMES[index]);
		textView.setCompoundDrawablesWithIntrinsicBounds(null, 
				ViewUtils.getDrawable(TAB_ICONS[index]), null, null);
		return view;
	}
}
