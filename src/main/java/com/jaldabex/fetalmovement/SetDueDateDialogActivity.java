/*
 * Shows a bottom dialog with year, month and day wheels for picking a due date between today and
 * 251 days from today. It starts from the saved due date, or from three months ahead when none is
 * saved. onCreate runs initView, initData, initViewContent and initListener in that order.
 * mSelectedDate is the shared state: each wheel handler edits it, pulls it back inside the window,
 * then rebuilds the lower wheels. Those wheels' adapters take their row counts and first values
 * from that date and from the mInit fields. Done saves the date, sets RESULT_OK and finishes.
 */
package com.jaldabex.fetalmovement;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldabex.fetalmovement.utils.DateUtils;
import com.jaldabex.fetalmovement.utils.PrefsUtils;
import com.jaldabex.fetalmovement.utils.ViewUtils;
import com.jaldabex.view.component.wheel.AbstractWheel;
import com.jaldabex.view.component.wheel.AbstractWheelTextAdapter;
import com.jaldabex.view.component.wheel.OnWheelChangedListener;

import java.util.Calendar;

public class SetDueDateDialogActivity extends BaseActivity {

    /**
     * Value shown in row 0 of each wheel; adapters map a row to a value as mInit plus row.
     * initDefaultDate must recompute these whenever the selected year or month changes, before the
     * matching wheel is rebuilt.
     */
    protected int mInitYear;
    protected int mInitMonth;
    protected int mInitDayOfMonth;

    /**
     * Today, captured once in initData; it is the lower bound of the window and the source of the
     * first year, month and day rows.
     */
    protected Calendar mCurrentDate;
    /**
     * The date being edited; handlers and refresh methods write into it, and the month and day
     * adapters read its year and month to size their rows.
     */
    protected Calendar mSelectedDate;
    /**
     * Upper bound of the window, 251 days after the moment initData runs.
     */
    protected Calendar mMaxDate;

    protected View mDialogShaderView;
    protected TextView mDueDateView;
    protected AbstractWheel mYearView;
    protected AbstractWheel mMonthView;
    protected AbstractWheel mDayOfMonthView;
    protected Button mNextBtn;
    protected Button mDoneBtn;
    /**
     * Each refresh method builds a new adapter, stores it here and attaches it, so handlers read
     * values through the adapter currently on the wheel.
     */
    protected YearAdapter mYearAdapter;
    protected MonthAdapter mMonthAdapter;
    protected DayOfMonthAdapter mDayOfMonthAdapter;

    /**
     * When false, the back key and taps on the shaded area no longer close the dialog; the
     * first-run subclass clears it in initData.
     */
    protected boolean mIsCancelable = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is swallowed when the dialog cannot be cancelled; repeated key
        // events still get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && mIsCancelable == false) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private View.OnClickListener onDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // saveDueDate sets RESULT_OK, which has to happen before finish for the caller to
            // receive it.
            saveDueDate();
            SetDueDateDialogActivity.this.closeDialog();
        }
    };

    /**
     * Persists mSelectedDate and marks the result OK; both the Done button here and the first-run
     * Next button call it before closing.
     */
    protected void saveDueDate() {
        PrefsUtils.saveDueDate(mSelectedDate);
        setResult(RESULT_OK);
    }

    private View.OnClickListener onDialogShaderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes without saving, so the result is not set to OK.
            if(mIsCancelable) {
                SetDueDateDialogActivity.this.closeDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_due_date);
        // initData must run before initViewContent because the wheel refreshes read mSelectedDate
        // and the mInit values. initListener runs last, so any change events raised while the
        // wheels are first positioned reach no handler.
        initView();
        initData();
        initViewContent();
        initListener();
    }

    protected void initView() {
        mDialogShaderView = findViewById(R.id.dialog_shader);
        mDueDateView = (TextView) findViewById(R.id.due_date);
        mYearView = (AbstractWheel) findViewById(R.id.year);
        mMonthView = (AbstractWheel) findViewById(R.id.month);
        mDayOfMonthView = (AbstractWheel) findViewById(R.id.day_of_month);
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mDoneBtn = (Button) findViewById(R.id.btn_done);
    }

    protected void initData() {
        mCurrentDate = Calendar.getInstance();

        mMaxDate = Calendar.getInstance();
        mMaxDate.add(Calendar.DATE, 251);

        initSelectedDate();
        initDefaultDate();
    }

    private void initSelectedDate() {
        // Falls back to three months from now when no due date has been saved.
        mSelectedDate = PrefsUtils.getDueDate();

        if(mSelectedDate == null) {
            Calendar defaultDate = Calendar.getInstance();
            defaultDate.add(Calendar.MONTH, 3);
            mSelectedDate = defaultDate;
        }
    }

    /**
     * The year wheel starts at this year. The month wheel starts at this month only when the
     * selected year is this year, else January (0). The day wheel starts at today only when the
     * selected date is in the current month of the current year, else 1. Example: today 10 June;
     * selected 5 June of the same year gives month 5, day 10; selected 5 August gives month 5, day
     * 1.
     */
    protected void initDefaultDate() {

        // first values shown on the year, month and day wheels
        mInitYear = mCurrentDate.get(Calendar.YEAR);

        if(mCurrentDate.get(Calendar.YEAR) == mSelectedDate.get(Calendar.YEAR)) {
            mInitMonth = mCurrentDate.get(Calendar.MONTH);

            if(mCurrentDate.get(Calendar.MONTH) == mSelectedDate.get(Calendar.MONTH)) {
                mInitDayOfMonth = mCurrentDate.get(Calendar.DAY_OF_MONTH);
            } else {
                mInitDayOfMonth = 1;
            }
        } else {
            mInitMonth = 0;
            mInitDayOfMonth = 1;
        }
    }

    protected void initViewContent() {
        // The base dialog shows Done; the first-run subclass swaps these after calling super.
        mNextBtn.setVisibility(View.GONE);
        mDoneBtn.setVisibility(View.VISIBLE);

        // Year, month, day order is required: each refresh writes its field into mSelectedDate,
        // and the next adapter sizes its rows from the fields already set.
        refreshYearWheel(mSelectedDate.get(Calendar.YEAR));
        refreshMonthWheel(mSelectedDate.get(Calendar.MONTH));
        refreshDayOfMonthWheel(mSelectedDate.get(Calendar.DAY_OF_MONTH));
        setDueDateViewContent();

        setDialogContentRealHeight();
    }

    private void setDueDateViewContent() {
        mDueDateView.setText(DateUtils.formatCnYYYYMMDD(mSelectedDate));
    }

    protected void initListener() {
        mDialogShaderView.setOnClickListener(onDialogShaderClick);
        mYearView.addChangingListener(onYearChange());
        mMonthView.addChangingListener(onMonthChange());
        mDayOfMonthView.addChangingListener(onDayOfMonthChange());
        mDoneBtn.setOnClickListener(onDoneClick);
    }

    /**
     * Applies the new year, then clamps. A date before today moves to today's month and day; a
     * date after mMaxDate moves to its month and day. Example: today 10 June, selected 5 March
     * next year; moving the year wheel to this year gives 5 March, before today, so the date
     * becomes 10 June.
     */
    private OnWheelChangedListener onYearChange() {
        return new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldIndex, int newIndex) {

                // Negative indices are ignored and leave the date unchanged.
                if(newIndex < 0) {
                    return;
                }

                int oldYear = mSelectedDate.get(Calendar.YEAR);
                int newYear = mYearAdapter.getItem(newIndex);
                mSelectedDate.set(Calendar.YEAR, newYear);
                // Recomputed before any wheel is rebuilt, since the new year decides whether the
                // month and day wheels start at today or at January 1.
                initDefaultDate();

                if (DateUtils.diffDay(mSelectedDate, mCurrentDate) < 0) {
                    // selected date before limit
                    int month = mCurrentDate.get(Calendar.MONTH);
                    int dayOfMonth = mCurrentDate.get(Calendar.DAY_OF_MONTH);
                    refreshMonthWheel(month);
                    // The month is now today's, so the day wheel starts at today.
                    initDefaultDate();
                    refreshDayOfMonthWheel(dayOfMonth);
                } else if (DateUtils.diffDay(mSelectedDate, mMaxDate) > 0) {
                    // selected date after limit
                    int month = mMaxDate.get(Calendar.MONTH);
                    int dayOfMonth = mMaxDate.get(Calendar.DAY_OF_MONTH);
                    // Here the mInit values stay as computed for the new year, so the month wheel
                    // starts at January unless the new year is this year.
                    refreshMonthWheel(month);
                    refreshDayOfMonthWheel(dayOfMonth);
                } else if(oldYear != newYear) {
                    // When the date stays inside the window, the month adapter is only notified,
                    // so it recounts its rows for the new year without being rebuilt.
                    mMonthAdapter.notifyDataChangedEvent();
                }

                // Redrawn so the row styles follow the wheel's new current position.
                mYearAdapter.notifyDataChangedEvent();
                setDueDateViewContent();
            }// end OnWheelChanged

        };
    }

    /**
     * Moves mSelectedDate to the chosen month while keeping the day valid, clamps it to the
     * window, then rebuilds the day wheel for that month.
     */
    private OnWheelChangedListener onMonthChange() {
        return new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldIndex, int newIndex) {

                if (newIndex < 0) {
                    return;
                }

                int oldMonth = mMonthAdapter.getItem(oldIndex);
                int month = mMonthAdapter.getItem(newIndex);


                //check day of month out max day of month for mSelectedDate month.
                int dayOfMonth = mSelectedDate.get(Calendar.DAY_OF_MONTH);
                // The day is set to 1 before the month so the lenient Calendar cannot roll over;
                // Jan 31 moved to February would otherwise land in March. The kept day 31 is then
                // cut to 28 in a 28-day February.
                mSelectedDate.set(Calendar.DAY_OF_MONTH, 1);
                mSelectedDate.set(Calendar.MONTH, month);
                int selectedMaxDayOfMonth = mSelectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (selectedMaxDayOfMonth - dayOfMonth < 0) {
                    mSelectedDate.set(Calendar.DAY_OF_MONTH, selectedMaxDayOfMonth);
                }

                initDefaultDate();
                
                // Continuing the example: the month changed and 31 > 28, so dayOfMonth becomes 28
                // before the window check.
                if (month - oldMonth != 0 && dayOfMonth > selectedMaxDayOfMonth) {
                    // selected month change and day out of selected month max day
                    dayOfMonth = selectedMaxDayOfMonth;
                }

                mSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // If the day still lies outside the window, only the day is pulled to today's or
                // mMaxDate's day; the chosen month stays.
                if (DateUtils.diffDay(mSelectedDate, mCurrentDate) < 0) {
                    // selected date before limit
                    dayOfMonth = mCurrentDate.get(Calendar.DAY_OF_MONTH);
                } else if (DateUtils.diffDay(mSelectedDate, mMaxDate) > 0) {
                    // selected date after limit
                    dayOfMonth = mMaxDate.get(Calendar.DAY_OF_MONTH);
                }

                // refresh day of month adapter
                refreshDayOfMonthWheel(dayOfMonth);

                // reset selected date day of month
                mSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Notified so the month rows restyle around the new position.
                mMonthAdapter.notifyDataChangedEvent();
                setDueDateViewContent();
            }// end OnWheelChanged
        };
    }

    /**
     * The day wheel lists only days inside the window, so this handler stores the value without
     * clamping.
     */
    private OnWheelChangedListener onDayOfMonthChange() {
        return new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldIndex, int newIndex) {

                if(newIndex < 0) {
                    return;
                }

                mSelectedDate.set(Calendar.DAY_OF_MONTH, mDayOfMonthAdapter.getItem(newIndex));

                setDueDateViewContent();
                mDayOfMonthAdapter.notifyDataChangedEvent();
            }// end OnWheelChanged
        };
    }

    /**
     * Writes the value into mSelectedDate, attaches a fresh adapter sized from that date, and
     * selects the row for the value, which is the value minus the mInit offset. The mInit values
     * must be current first, or the row position is off.
     */
    private void refreshYearWheel(int year) {
        mSelectedDate.set(Calendar.YEAR, year);
        mYearAdapter = new YearAdapter(this);
        mYearView.setViewAdapter(mYearAdapter);
        int pos = mYearAdapter.getItemPosition(year);
        mYearView.setCurrentItem(pos);
    }

    /**
     * Same pattern as refreshYearWheel; the new adapter's row count depends on the year already in
     * mSelectedDate.
     */
    private void refreshMonthWheel(int month) {
        mSelectedDate.set(Calendar.MONTH, month);
        mMonthAdapter = new MonthAdapter(this);
        mMonthView.setViewAdapter(mMonthAdapter);
        int pos = mMonthAdapter.getItemPosition(month);
        mMonthView.setCurrentItem(pos);
    }

    /**
     * The day adapter's row count depends on the year and month already in mSelectedDate, so this
     * must follow the year and month refreshes.
     */
    private void refreshDayOfMonthWheel(int dayOfMonth) {
        mSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        mDayOfMonthAdapter = new DayOfMonthAdapter(this);
        mDayOfMonthView.setViewAdapter(mDayOfMonthAdapter);
        int pos = mDayOfMonthAdapter.getItemPosition(dayOfMonth);
        mDayOfMonthView.setCurrentItem(pos);
    }

    /**
     * Styles a row by its distance from the wheel's current position. Distances 1 and 2 use their
     * own size and color resources, while the selected row and rows farther away use the selector
     * resources.
     */
    private void setWheelTextStyle(int index, AbstractWheel wheel, TextView numberView) {
        int currentPos = wheel.getCurrentPosition();

        float textSize = ViewUtils.getDimens(R.dimen.wheel_selector_text_size);
        int textColor = ViewUtils.getColor(R.color.wheel_selector_text_color);

        if(Math.abs(currentPos - index) == 1) {
            textSize = ViewUtils.getDimens(R.dimen.wheel_pre_1_text_size);
            textColor = ViewUtils.getColor(R.color.wheel_pre_1_text_color);
        } else if(Math.abs(currentPos - index) == 2) {
            textSize = ViewUtils.getDimens(R.dimen.wheel_pre_2_text_size);
            textColor = ViewUtils.getColor(R.color.wheel_pre_2_text_color);
        }

        numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        numberView.setTextColor(textColor);
    }

    /**
     * Close hook shared by the Done, shaded-area and first-run Next handlers.
     */
    protected void closeDialog() {
        finish();
    }

    /**
     * Rows start at mInitYear, this year, and a row's value is mInitYear plus the row.
     */
    private class YearAdapter extends AbstractWheelTextAdapter {

        protected YearAdapter(Context context) {
            super(context, R.layout.layout_date_picker_cell_gravity_right, 0);
        }

        @Override
        public int getItemsCount() {
            return DateUtils.diffYear(mMaxDate, mCurrentDate) + 1;
        }

        public int getItemPosition(int year) {
            return year- mInitYear;
        }

        public int getItem(int positon) {
            return mInitYear + positon;
        }

        /**
         * Returns no text because getItem below fills the cell's number view itself.
         */
        @Override
        protected CharSequence getItemText(int index) {
            return null;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View root = super.getItem(index, convertView, parent);

            TextView numberView = (TextView) root.findViewById(R.id.number);
            numberView.setText(getItem(index) + "年");

            setWheelTextStyle(index, mYearView, numberView);

            return root;
        }

    }

    private class MonthAdapter extends AbstractWheelTextAdapter {

        protected MonthAdapter(Context context) {
            super(context, R.layout.layout_date_picker_cell, 0);
        }

        /**
         * Counts the months from mInitMonth to the last allowed month of the selected year.
         * Example, today in June (5): if the window also ends this year in October (9), there are
         * 9 − 5 + 1 = 5 rows. If only the current year matches, there are 11 − 5 + 1 = 7 rows,
         * June to December. In the max year alone the rows run from January to the max month;
         * otherwise there are 12.
         */
        @Override
        public int getItemsCount() {
            int currentYear = mCurrentDate.get(Calendar.YEAR);
            int selectedYear = mSelectedDate.get(Calendar.YEAR);
            int maxYear = mMaxDate.get(Calendar.YEAR);

            if (currentYear == selectedYear && selectedYear == maxYear) {
                return mMaxDate.get(Calendar.MONTH) - mCurrentDate.get(Calendar.MONTH) + 1;
            } else if (currentYear == selectedYear) {
                return mSelectedDate.getActualMaximum(Calendar.MONTH) - mCurrentDate.get(Calendar.MONTH) + 1;
            } else if (selectedYear == maxYear) {
                return mMaxDate.get(Calendar.MONTH) + 1;
            } else {
                return mSelectedDate.getActualMaximum(Calendar.MONTH) + 1;
            }
        }

        public int getItemPosition(int month) {
            return month - mInitMonth;
        }

        public int getItem(int positon) {
            return mInitMonth + positon;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return null;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View root = super.getItem(index, convertView, parent);

            TextView numberView = (TextView) root.findViewById(R.id.number);
            // Calendar months are 0-based, so one is added for the label.
            numberView.setText((mInitMonth + index + 1) + "月");
            setWheelTextStyle(index, mMonthView, numberView);

            return root;
        }

    }

    /**
     * day of month adapter
     */
    private class DayOfMonthAdapter extends AbstractWheelTextAdapter {

        protected DayOfMonthAdapter(Context context) {
            super(context, R.layout.layout_date_picker_cell_gravity_left, 0);
        }

        /**
         * Uses the same four cases as the month count, applied to days. Example: today 10 June,
         * selected June of this year, window ending later gives 30 − 10 + 1 = 21 rows, 10 to 30
         * June. When the selected month is the max month only, the rows run from 1 to the max day.
         */
        @Override
        public int getItemsCount() {
            int currentYear = mCurrentDate.get(Calendar.YEAR);
            int selectedYear = mSelectedDate.get(Calendar.YEAR);
            int maxYear = mMaxDate.get(Calendar.YEAR);

            int currentMonth = mCurrentDate.get(Calendar.MONTH);
            int selectedMonth = mSelectedDate.get(Calendar.MONTH);
            int maxMonth = mMaxDate.get(Calendar.MONTH);

            if (currentYear == selectedYear && selectedYear == maxYear &&
                    currentMonth == selectedMonth && selectedMonth == maxMonth) {
                return mMaxDate.get(Calendar.DAY_OF_MONTH) - mCurrentDate.get(Calendar.DAY_OF_MONTH) + 1;
            } else if (currentYear == selectedYear && currentMonth == selectedMonth) {
                return mSelectedDate.getActualMaximum(Calendar.DAY_OF_MONTH) - mCurrentDate.get(Calendar.DAY_OF_MONTH) + 1;
            } else if (selectedYear == maxYear && selectedMonth == maxMonth) {
                return mMaxDate.get(Calendar.DAY_OF_MONTH);
            } else {
                return mSelectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        }

        public int getItemPosition(int dayOfMonth) {
            return dayOfMonth - mInitDayOfMonth;
        }

        public int getItem(int positon) {
            return mInitDayOfMonth + positon;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return null;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View root = super.getItem(index, convertView, parent);

            TextView numberView = (TextView) root.findViewById(R.id.number);
            numberView.setText((mInitDayOfMonth + index) + "日");
            setWheelTextStyle(index, mDayOfMonthView, numberView);

            return root;
        }

    }

    /**
     * The posted runnable runs after the view has been laid out, so child heights can be read. It
     * then gives the content wrapper a fixed height from its children, pinned to the bottom. The
     * new LayoutParams replace those from the layout file, and the parent must be a RelativeLayout
     * for them to apply.
     */
    private void setDialogContentRealHeight() {
        final LinearLayout contentWrap = (LinearLayout) findViewById(R.id.dialog_content_wrap);
        contentWrap.post(new Runnable() {
            @Override
            public void run() {
                int height = ViewUtils.getChildrenHeight(contentWrap);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, height);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                contentWrap.setLayoutParams(params);
            }
        });
    }

}
