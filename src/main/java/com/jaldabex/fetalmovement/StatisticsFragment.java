/*
 * Shows fetal movement records one pregnancy week per ViewPager page, from the week of the first
 * recorded movement to the week of the last. initData derives those week bounds and the page count
 * from Utils and the DAO on YohoApp.persist, and initViewContent opens the pager on the current
 * week, capped at the last page. Button clicks and swipes both go through the previous-week and
 * next-week methods, which keep mCurrentPage, the pager position and mCurrentDate moving together
 * one week at a time. The adapter builds each page's chart fragment for a seven-day range.
 */
package com.jaldabex.fetalmovement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldabex.fetalmovement.utils.DateUtils;
import com.jaldabex.fetalmovement.utils.Utils;
import com.jaldabex.fetalmovement.utils.ViewUtils;

import java.util.Calendar;

public class StatisticsFragment extends BaseFragment {

	// top bar
	private TextView mCurrentWeekView;
	private ImageButton mBtnPreWeek;
	private ImageButton mBtnNextWeek;

	// View Pager
	private ViewPager mViewPager;
	
	private ViewPagerAdapter mAdapter;
	
	/**
	 * Base date for every derived date: the current date and the start of each page's range are
	 * whole weeks after it.
	 */
	private Calendar mPregnancyDate;
	
	// 胎儿第一次记录所在天
	private Calendar mFirstFetalMovementDate;
	
	// 胎儿最后一次记录所在天
	private Calendar mLastFetalMovementDate;
	
	// 当前页面所在的日期
	private Calendar mCurrentDate;
	
	// 当前页面所在页码
	private int mCurrentPage;
	
	// 第一次记录的孕周
	private int mFirstWeek = 0;
	
	// 最后一次记录的孕周
	private int mLastWeek = 0;
	
	// 有记录的总周数
	private int mTotalWeek = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.getActivity().getWindow().setBackgroundDrawableResource(R.drawable.bg_statistics_settings);
		
		View rootView = inflater.inflate(R.layout.fragment_statistics, null);
		
		initTopBar(rootView);
		
		initView(rootView);
		
		initData();
		
		initViewContent();
		
		initListener();

		return rootView;
	}
	
	private void initTopBar(View rootView) {
		mCurrentWeekView = (TextView) rootView.findViewById(R.id.current_week);
		mBtnPreWeek = (ImageButton) rootView.findViewById(R.id.btn_pre_week);
		mBtnNextWeek = (ImageButton) rootView.findViewById(R.id.btn_next_week);
	}
	
	private void initView(View rootView) {
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
	}
		
	private void initData() {
		// 孕期开始日期
		mPregnancyDate = Utils.getPregnancyStartDate();
		
		Calendar today = Calendar.getInstance();
		
		// 计算现在的孕周
		int pregnancyWeek = Utils.getPregnancyWeek(today);
		
		// 当前日期
		mCurrentDate = DateUtils.copyDate(mPregnancyDate);
		// Moves forward whole weeks from the pregnancy start. Example: week 20 gives the start
		// date plus 140 days.
		mCurrentDate.add(Calendar.DAY_OF_MONTH, pregnancyWeek * 7);
		
		mFirstFetalMovementDate = YohoApp.persist.fetalMovementDao.findFirstFetalMovementDate();
		if   (mFirstFetalMovementDate == null) {
			// With no records, the first week becomes the current week.
			mFirstFetalMovementDate = DateUtils.copyDate(mCurrentDate);
		}
		
		mLastFetalMovementDate = YohoApp.persist.fetalMovementDao.findLastFetalMovmentDate();
		if (mLastFetalMovementDate == null) {
			// With no records, the last date falls back to the pregnancy start.
			mLastFetalMovementDate = DateUtils.copyDate(mPregnancyDate);
		}
		
		mFirstWeek = Utils.getPregnancyWeek(mFirstFetalMovementDate);
		
		mLastWeek = Utils.getPregnancyWeek(mLastFetalMovementDate);
		// Example: first week 12 and last week 20 give 9 pages. An equal or lower last week gives
		// 1 page, so the pager never has zero pages.
		if (mLastWeek > mFirstWeek) {
			mTotalWeek = mLastWeek - mFirstWeek + 1;
		} else {
			mTotalWeek = 1;
		}
	}
	
	private void initViewContent() {
		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		mAdapter = new ViewPagerAdapter(this.getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
		
        mViewPager.setOnPageChangeListener(new OnPageChange());
        
		// Page index is the week offset from the first recorded week. Example: week 20 with the
		// first record in week 12 gives page 8. A current week past the last recorded one opens
		// on the last page, and the current date moves back to its week.
		int page = Utils.getPregnancyWeek(mCurrentDate) - mFirstWeek;
		mCurrentPage = Math.min(page, mTotalWeek - 1);
		mCurrentDate.add(Calendar.WEEK_OF_YEAR, mCurrentPage - page);
		// mCurrentPage is assigned before this call, so the onPageSelected it may trigger sees the
		// same position and changes nothing.
		mViewPager.setCurrentItem(mCurrentPage);
		
		setCurrentWeekViewContent();
		setChangeWeekBtnStatus();
	}
	
	private void setChangeWeekBtnStatus() {
		// With a single page, both buttons are hidden.
		if (mCurrentPage <= 0) {
			mBtnPreWeek.setVisibility(View.GONE);
		} else {
			mBtnPreWeek.setVisibility(View.VISIBLE);
		}
		
		if (mCurrentPage >= (mTotalWeek-1)) {
			mBtnNextWeek.setVisibility(View.GONE);
		} else {
			mBtnNextWeek.setVisibility(View.VISIBLE);
		}
	}
	
	private void refreshViewAfterWeekChange() {
		setCurrentWeekViewContent();
		setChangeWeekBtnStatus();
	}
	
	private void setCurrentWeekViewContent() {
		int week = Utils.getPregnancyWeek(mCurrentDate);
		mCurrentWeekView.setText(ViewUtils.format(R.string.current_week_format, week));
	}
	
	private void initListener() {
		mBtnPreWeek.setOnClickListener(new OnPreWeekClick());
		mBtnNextWeek.setOnClickListener(new OnNextWeekClick());
 	}
	
	private class OnPreWeekClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setCurrentDatePreWeek();
		}
	}
	
	private void setCurrentDatePreWeek() {
		// The page is changed before setCurrentItem, so the onPageSelected it triggers sees an
		// equal position and does not step a second time. The hidden button on the first page
		// keeps this from going below zero.
		mCurrentPage--;
		mViewPager.setCurrentItem(mCurrentPage);
		mCurrentDate.add(Calendar.WEEK_OF_YEAR, -1);
		refreshViewAfterWeekChange();
		// Because getItemPosition returns POSITION_NONE, this makes the pager recreate its page
		// fragments.
		mAdapter.notifyDataSetChanged();
	}
	
	private class OnNextWeekClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setCurrentDateNextWeek();
		}
	}
	
	private void setCurrentDateNextWeek() {
		// The hidden button on the last page keeps this from passing mTotalWeek minus 1.
		mCurrentPage++;
		mViewPager.setCurrentItem(mCurrentPage);
		mCurrentDate.add(Calendar.WEEK_OF_YEAR, 1);
		refreshViewAfterWeekChange();
		mAdapter.notifyDataSetChanged();
	}
	
	private class OnPageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// A move to a higher position steps forward one week, and a move to a lower position
			// steps back one week. An equal position comes from the setCurrentItem calls below and
			// is ignored.
			if (position > mCurrentPage) {
				setCurrentDateNextWeek();
			} else if (position < mCurrentPage) {
				setCurrentDatePreWeek();
			}
		}
	}

	public class ViewPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Maps each position to its live page fragment. Entries are added when a page is
		 * instantiated and removed when it is destroyed, so getRegisteredFragment returns null for
		 * pages that are not alive.
		 */
		SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
		
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		    Fragment fragment = (Fragment) super.instantiateItem(container, position);
		    registeredFragments.put(position, fragment);
		    return fragment;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			registeredFragments.remove(position);
		    super.destroyItem(container, position, object);
		}
		
		public Fragment getRegisteredFragment(int position) {
		    return registeredFragments.get(position);
		}
		
		@Override
		public int getItemPosition(Object object) { 
		    // POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds them
		    // all.
		    return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mTotalWeek;
		}

		/**
		 * Each page covers 7 days of its own week, the first recorded week plus position: the
		 * start date plus 6 days.
		 */
		@Override
		public Fragment getItem(int position) {
			// Example: first week 12 and position 3 give a range from the start date plus 105 days
			// to the start date plus 111 days.
			Calendar startDate = DateUtils.copyDate(mPregnancyDate);
			startDate.add(Calendar.DAY_OF_MONTH, (mFirstWeek + position) * 7);
			Calendar endDate = DateUtils.copyDate(startDate);
			endDate.add(Calendar.DAY_OF_MONTH, 6);
			return AWeekOfFetalMovementChartFragment.newInstance(startDate, endDate);
		}
	}
}
