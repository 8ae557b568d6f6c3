/*
 * Shows one week of fetal movement counts as a bar chart above a list of individual records.
 * newInstance stores the start and end dates in the arguments as milliseconds. onCreateView reads
 * them back in initData, loads per-day entries for the chart and all records for the list, then
 * fills the chart and list or shows only the empty view. The empty check looks at the list
 * records, so any week that has records gets the chart, which is padded toward seven days when
 * fewer days have data.
 */
package com.jaldabex.fetalmovement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldabex.fetalmovement.model.FetalMovement;
import com.jaldabex.fetalmovement.utils.CollectionUtils;
import com.jaldabex.fetalmovement.utils.DateUtils;
import com.jaldabex.fetalmovement.utils.SortUtils;
import com.jaldabex.fetalmovement.utils.StringUtils;
import com.jaldabex.fetalmovement.utils.Utils;
import com.jaldabex.fetalmovement.utils.ViewUtils;
import com.jaldabex.view.component.chart.BarChart;
import com.jaldabex.view.component.chart.BarChartDescItem;
import com.jaldabex.view.component.chart.BarChartItem;
import com.jaldabex.view.component.chart.BarItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AWeekOfFetalMovementChartFragment extends BaseFragment {

	private static final String KEY_START_DATE = "start_date";
	private static final String KEY_END_DATE = "end_date";

	private BarChart mBarChart;
	private TextView mEmptyView;
	private LinearLayout mFetalMovementListView;
	private View mFetalMovementWrap;

	private Calendar mStartDate;
	private Calendar mEndDate;
	/**
	 * Per-day entries for the bars, padded with zero-count placeholders; mFetalMovements holds
	 * every record shown in the list below the chart.
	 */
	private ArrayList<FetalMovement> mFetalMovementsForBarChart;
	private ArrayList<FetalMovement> mFetalMovements;
	private LayoutInflater mInflater;

	/**
	 * Use this rather than the constructor: initData reads both keys from getArguments and has no
	 * fallback when they are absent.
	 */
	public static AWeekOfFetalMovementChartFragment newInstance(Calendar startDate, Calendar endDate) {
		AWeekOfFetalMovementChartFragment newFragment = new AWeekOfFetalMovementChartFragment();
		Bundle args = new Bundle();
		args.putLong(KEY_START_DATE, startDate.getTimeInMillis());
		args.putLong(KEY_END_DATE, endDate.getTimeInMillis());
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View root = inflater.inflate(R.layout.fragment_fetal_movement_chart, null);

		// initData must run before the visibility branch because it fills mFetalMovements, and
		// initView must run before it because the branch touches the views.
		initData();
		initView(root);

		if (CollectionUtils.isNotEmpty(mFetalMovements)) {
			mFetalMovementWrap.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			initBarChart();
			initFetalMovementListView();
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mFetalMovementWrap.setVisibility(View.GONE);
		}

		return root;
	}

	private void initData() {
		mStartDate = DateUtils.convertToDate(getArguments().getLong(KEY_START_DATE));
		mEndDate = DateUtils.convertToDate(getArguments().getLong(KEY_END_DATE));
		mFetalMovementsForBarChart = YohoApp.persist.fetalMovementDao.findMaxByDate(mStartDate, mEndDate);
		addBarChartEmptyFetalMovements();
		mFetalMovements = YohoApp.persist.fetalMovementDao.findByDate(mStartDate, mEndDate);
		SortUtils.sortFetalMovementDesc(mFetalMovements);
	}

	private void addBarChartEmptyFetalMovements() {
		// Nothing is padded when there are no chart entries or there are already seven or more.
		if (!CollectionUtils.isNotEmpty(mFetalMovementsForBarChart) || !(mFetalMovementsForBarChart.size() < 7)) {
			return;
		}

		// Inserts a placeholder wherever index i does not hold the day i days after mStartDate,
		// which lines up only with one entry per day in ascending order. Example: entries for days
		// 0 and 2 mismatch at i=1 (diff 2), so a placeholder goes in at 1 and day 2 moves to index
		// 2; i=3 to 6 are past the end and each appends one, ending with seven.
		for (int i = 0; i < 7; i++) {
			if (i > mFetalMovementsForBarChart.size() - 1) {
				addEmptyFetalMovement(i);
				continue;
			}

			Calendar date = mFetalMovementsForBarChart.get(i).getCountAt();
			if (DateUtils.diffDay(date, mStartDate) != i) {
				addEmptyFetalMovement(i);
			}
		}
	}

	/**
	 * Builds a zero-count record dated i days after mStartDate and inserts it at index i, shifting
	 * later entries right.
	 */
	private void addEmptyFetalMovement(int i) {
		FetalMovement item = new FetalMovement();
		Calendar countAt = DateUtils.copyDate(mStartDate);
		countAt.add(Calendar.DAY_OF_MONTH, i);
		item.setCountAt(countAt);
		item.setCountNum(0);
		mFetalMovementsForBarChart.add(i, item);
	}

	private void initView(View root) {
		mFetalMovementWrap = root.findViewById(R.id.fetal_movement_wrap);
		mBarChart = (BarChart) root.findViewById(R.id.barchart);
		mFetalMovementListView = (LinearLayout) root.findViewById(R.id.fetal_movement_list);
		mEmptyView = (TextView) root.findViewById(R.id.empty_view);
	}

	private void initBarChart() {
		ArrayList<BarChartItem> barChartItems = new ArrayList<>();

		for (FetalMovement item: mFetalMovementsForBarChart) {
			boolean isNormal = item.isNormal();
			boolean isNotValidWeek = Utils.isNotValidPregnancyWeek(item.getCountAt());

			ArrayList<BarItem> barItems = new ArrayList<>();
			final int count = item.getCountNum();
			// The bar value is the count times 12, e.g. 3 movements give 36; both colors depend on
			// item.isNormal.
			BarItem barItem = new BarItem(count * 12, getStartColor(isNormal), getEndColor(isNormal));
			// The number is drawn on the bar only for a nonzero count dated today or on a day
			// Utils.isNotValidPregnancyWeek flags.
			if (count > 0 && (DateUtils.isToday(item.getCountAt()) || isNotValidWeek)) {
				barItem.setDisplayCount(true);
			}
			barItems.add(barItem);

			String title;
			// Labels carry only the day of month, except on the first of a month, where the month
			// is added to mark the change.
			if (item.getCountAt().get(Calendar.DAY_OF_MONTH) != 1) {
				title = DateUtils.format(item.getCountAt(), "dd日");
			} else {
				title = DateUtils.format(item.getCountAt(), "MM月dd日");
			}
			BarChartItem barChartItem = new BarChartItem(title, barItems);
			barChartItems.add(barChartItem);
		}

		ArrayList<BarChartDescItem> barChartDescItems = new ArrayList<BarChartDescItem>();
		barChartDescItems.add(new BarChartDescItem("正常", ViewUtils.getColor(R.color.bar_chart_normal_color_start)));
		barChartDescItems.add(new BarChartDescItem("异常", ViewUtils.getColor(R.color.bar_chart_abnormal_color_start)));

		mBarChart.setBars(barChartItems);
		mBarChart.setBarDescs(barChartDescItems);
	}

	private int getStartColor(boolean isNormal) {
		return isNormal ? ViewUtils.getColor(R.color.bar_chart_normal_color_start) : ViewUtils.getColor(R.color.bar_chart_abnormal_color_start);
	}

	private int getEndColor(boolean isNormal) {
		return isNormal ? ViewUtils.getColor(R.color.bar_chart_normal_color_end) : ViewUtils.getColor(R.color.bar_chart_abnormal_color_end);
	}

	private void initFetalMovementListView() {
		// i counts rows actually added; the row at position length - 1 gets plain
		// match-parent/wrap-content params with zero margins instead of those from the item
		// layout.
		int i = 0;
		int length = mFetalMovements.size();
		for (FetalMovement item : mFetalMovements) {
			// Records without a uuid get no row.
			if (StringUtils.isEmpty(item.getUuid())) {
				continue;
			}

			View view = buildFetalMovementItemView(item);
			if (i == length - 1) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				);
				params.setMargins(0, 0, 0, 0);
				view.setLayoutParams(params);
			}
			mFetalMovementListView.addView(view);
			i++;
		}
	}

	private View buildFetalMovementItemView(FetalMovement item) {
		// Inflating against the list with attachToRoot false gives the view LinearLayout params
		// from the XML without adding it; the caller adds it.
		View view = mInflater.inflate(R.layout.layout_fetal_movement_item, mFetalMovementListView, false);

		TextView countView = (TextView) view.findViewById(R.id.movement_count);
		TextView descView = (TextView) view.findViewById(R.id.movement_desc);
		TextView countAtView = (TextView) view.findViewById(R.id.movement_date);

		// Concatenated into a String, because setText with a bare int would be taken as a string
		// resource id.
		countView.setText("" + item.getCountNum());

		if (item.isNormal()) {
			int textColor = ViewUtils.getColor(R.color.fetal_movement_item_date_normal_color);
			countView.setBackgroundResource(R.drawable.fetal_movement_item_count_bg_normal);
			descView.setText(R.string.fetal_movement_normal);
			descView.setTextColor(textColor);
			countAtView.setTextColor(textColor);
		} else {
			int textColor = ViewUtils.getColor(R.color.yoho_color);
			countView.setBackgroundResource(R.drawable.fetal_movement_item_count_bg_abnormal);
			descView.setText(R.string.fetal_movement_abnormal);
			descView.setTextColor(textColor);
			countAtView.setTextColor(textColor);
		}

		Calendar countAt = item.getCountAt();
		// Today and yesterday get a fixed label before the time, older records show month and day;
		// every form uses the CHINA locale for the AM/PM marker.
		if (DateUtils.isToday(countAt)) {
			countAtView.setText("今天 " + DateUtils.format(countAt, "ahh:mm", Locale.CHINA));
		} else if (DateUtils.isYesterday(countAt)) {
			countAtView.setText("昨天 " + DateUtils.format(countAt, "ahh:mm", Locale.CHINA));
		} else {
			countAtView.setText(DateUtils.format(countAt, "MM月dd日 ahh:mm", Locale.CHINA));
		}

		return view;
	}

}
