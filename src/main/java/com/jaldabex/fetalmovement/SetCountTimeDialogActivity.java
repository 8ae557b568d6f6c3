/*
 * Shows a bottom dialog where the user picks a daily count time on three wheels (AM/PM, hour,
 * minute), then saves it and asks YohoService to update the count alarm. onCreate calls initView,
 * initData, initViewContent and initListener in that order, and subclasses extend these protected
 * hooks. The wheels start from mSelectedDate, and each wheel change writes its field back into
 * mSelectedDate and refreshes the time label. The adapters build their items as offsets from
 * mDefaultDate. mIsCancelable decides whether the back key or a tap on the shader view may close
 * the dialog.
 */
package com.jaldabex.fetalmovement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldabex.fetalmovement.service.YohoService;
import com.jaldabex.fetalmovement.utils.DateUtils;
import com.jaldabex.fetalmovement.utils.PrefsUtils;
import com.jaldabex.fetalmovement.utils.ViewUtils;
import com.jaldabex.view.component.wheel.AbstractWheel;
import com.jaldabex.view.component.wheel.AbstractWheelTextAdapter;
import com.jaldabex.view.component.wheel.OnWheelChangedListener;

import java.util.Calendar;

public class SetCountTimeDialogActivity extends BaseActivity {
    protected TextView mCountTimeView;
    protected View mDialogShaderView;
    protected Button mPreBtn;
    protected Button mDoneBtn;

    protected AbstractWheel mAMPMView;
    protected AbstractWheel mHourView;
    protected AbstractWheel mMinuteView;

    protected AMPMAdapter mAMPMAdapter;
    protected HourAdapter mHourAdapter;
    protected MinuteAdapter mMinuteAdapter;

    /**
     * The time being edited; the wheel listeners change it in place and onDoneClick saves it.
     */
    protected Calendar mSelectedDate;
    protected Calendar mDefaultDate;

    /**
     * When false, neither the back key nor a tap on the shader view closes the dialog, so the user
     * must press done or another button.
     */
    protected boolean mIsCancelable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_count_time);

        // initData must run before initViewContent, because the adapters and setCurrentItem read
        // mSelectedDate and mDefaultDate; listeners are added last, after the wheels have their
        // starting positions.
        initView();
        initData();
        initViewContent();
        initListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is consumed, and only when not cancelable;
        // returning true keeps the activity from finishing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && !mIsCancelable) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void initView() {
        mDialogShaderView = findViewById(R.id.dialog_shader);
        mCountTimeView = (TextView) findViewById(R.id.count_time);
        mAMPMView = (AbstractWheel) findViewById(R.id.ampm);
        mHourView = (AbstractWheel) findViewById(R.id.hour);
        mMinuteView = (AbstractWheel) findViewById(R.id.minute);
        mPreBtn = (Button) findViewById(R.id.btn_pre);
        mDoneBtn = (Button) findViewById(R.id.btn_done);
    }

    protected void initData() {
        mSelectedDate = PrefsUtils.getCountTime();
        // With no saved time, the default is today at 20:00:00.000.
        if (mSelectedDate == null) {
            Calendar defaultDate = Calendar.getInstance();
            defaultDate.set(Calendar.HOUR_OF_DAY, 20);
            defaultDate.set(Calendar.MINUTE, 0);
            defaultDate.set(Calendar.SECOND, 0);
            defaultDate.set(Calendar.MILLISECOND, 0);
            mSelectedDate = defaultDate;
        }
        // Base date (AM, first hour, first minute) from which the wheel items are counted
        mDefaultDate = (Calendar) mSelectedDate.clone();
        // Calendar.HOUR runs 0 to 11 with a minimum of 0, so the base is 0:00 AM of the selected
        // day.
        mDefaultDate.set(Calendar.AM_PM, Calendar.AM);
        mDefaultDate.set(Calendar.HOUR, mDefaultDate.getActualMinimum(Calendar.HOUR));
        mDefaultDate.set(Calendar.MINUTE, mDefaultDate.getActualMinimum(Calendar.MINUTE));
    }

    protected void initViewContent() {
        setCountTimeViewContent();
        mPreBtn.setVisibility(View.GONE);

        mAMPMAdapter = new AMPMAdapter(this);
        mAMPMView.setViewAdapter(mAMPMAdapter);
        // Calendar.AM is 0 and PM is 1, so the AM_PM value is also the index into ampmList.
        mAMPMView.setCurrentItem(mSelectedDate.get(Calendar.AM_PM));

        mHourAdapter = new HourAdapter(this);
        mHourView.setViewAdapter(mHourAdapter);
        // The item at index i is base hour 0 plus i, so the index equals the 12-hour value; for
        // example, 20:00 gives HOUR 8 and item 8.
        mHourView.setCurrentItem(mSelectedDate.get(Calendar.HOUR));

        mMinuteAdapter = new MinuteAdapter(this);
        mMinuteView.setViewAdapter(mMinuteAdapter);
        // The base minute is 0, so the minute value is also its wheel index.
        mMinuteView.setCurrentItem(mSelectedDate.get(Calendar.MINUTE));

        setDialogContentRealHeight();
    }

    private void setCountTimeViewContent() {
        mCountTimeView.setText(DateUtils.formatCnHM(mSelectedDate));
    }

    protected void initListener() {
        mDialogShaderView.setOnClickListener(onDialogShaderClick);
        mAMPMView.addChangingListener(onAMPMChange());
        mHourView.addChangingListener(onHourChange());
        mMinuteView.addChangingListener(onMinuteChange());
        mDoneBtn.setOnClickListener(onDoneClick);
    }

    private OnWheelChangedListener onAMPMChange() {
        return new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // A negative position is ignored, so it never reaches the ampmList lookup.
                if (newValue >= 0) {
                    // Only AM_PM changes, so HOUR is kept; for example, 8 AM becomes 8 PM (20:00).
                    mSelectedDate.set(Calendar.AM_PM, mAMPMAdapter.getItem(newValue));
                    setCountTimeViewContent();
                    // Item size and colour depend on the wheel's current position, so the adapter
                    // is notified after every change.
                    mAMPMAdapter.notifyDataChangedEvent();
                }
            }
        };
    }

    private OnWheelChangedListener onHourChange() {
        return new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (newValue >= 0) {
                    // HOUR is the 12-hour field, so the AM/PM half chosen on the other wheel stays
                    // as it is.
                    mSelectedDate.set(Calendar.HOUR, mHourAdapter.getItem(newValue));
                    setCountTimeViewContent();
                    mHourAdapter.notifyDataChangedEvent();
                }
            }
        };
    }

    private OnWheelChangedListener onMinuteChange() {
        return new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (newValue >= 0) {
                    // The minute wheel has no offset from the base, so index n stores minute n.
                    mSelectedDate.set(Calendar.MINUTE, mMinuteAdapter.getItem(newValue));
                    setCountTimeViewContent();
                    mMinuteAdapter.notifyDataChangedEvent();
                }
            }
        };
    }

    private View.OnClickListener onDialogShaderClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap outside the content closes the dialog only when it is cancelable.
            if (mIsCancelable) {
                closeDialog();
            }
        }
    };

    private View.OnClickListener onDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stores the time, starts YohoService to move the daily alarm, and returns RESULT_OK
            // to the caller.
            PrefsUtils.saveCountTime(mSelectedDate);

            Intent intent = new Intent(SetCountTimeDialogActivity.this, YohoService.class);
            intent.putExtra(YohoService.KEY_TYPE, YohoService.TYPE_UPDATE_COUNT_ALARM);
            startService(intent);

            // The result is set before finish so the caller receives RESULT_OK; closing by back or
            // by the shader tap leaves the default RESULT_CANCELED.
            setResult(RESULT_OK);
            closeDialog();
        }
    };

    private class AMPMAdapter extends AbstractWheelTextAdapter {
        /**
         * Index 0 is AM and index 1 is PM, which match the Calendar values.
         */
        private int[] ampmList = new int[] {Calendar.AM, Calendar.PM};

        protected AMPMAdapter(Context context) {
            super(context, R.layout.layout_date_picker_cell_gravity_right, 0);
        }

        @Override
        public int getItemsCount() {
            return ampmList.length;
        }

        public int getItem(int index) {
            return ampmList[index];
        }

        @Override
        protected CharSequence getItemText(int index) {
            // There is no plain item text; getItem writes the label into R.id.number itself.
            return null;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View layout = super.getItem(index, cachedView, parent);

            TextView numberView = (TextView) layout.findViewById(R.id.number);
            // A copy of the base date with only AM_PM changed, formatted with pattern "a", gives
            // the AM/PM marker for the locale.
            Calendar temp = DateUtils.copyDate(mDefaultDate);
            temp.set(Calendar.AM_PM, ampmList[index]);
            numberView.setText(DateUtils.format(temp, "a"));

            setWheelTextStyle(index, mAMPMView, numberView);
            return layout;
        }
    }

    private class HourAdapter extends AbstractWheelTextAdapter {
        protected HourAdapter(Context context) {
            super(context, R.layout.layout_date_picker_cell, 0);
        }

        @Override
        public int getItemsCount() {
            // getActualMaximum(HOUR) is 11, so there are 12 items, 0 through 11.
            return mSelectedDate.getActualMaximum(Calendar.HOUR) + 1;
        }

        public int getItem(int index) {
            Calendar date = (Calendar) mDefaultDate.clone();
            // Adding to a 0 AM base makes index i read back as i; noon and midnight are shown as
            // 0, not 12.
            date.add(Calendar.HOUR, index);
            return date.get(Calendar.HOUR);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return null;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View layout = super.getItem(index, cachedView, parent);

            TextView numberView = (TextView) layout.findViewById(R.id.number);
            Calendar date = (Calendar) mDefaultDate.clone();
            date.add(Calendar.HOUR, index);
            numberView.setText(date.get(Calendar.HOUR) + "");

            setWheelTextStyle(index, mHourView, numberView);
            return layout;
        }
    }

    private class MinuteAdapter extends AbstractWheelTextAdapter {
        protected MinuteAdapter(Context context) {
            super(context, R.layout.layout_date_picker_cell_gravity_left, 0);
        }

        @Override
        public int getItemsCount() {
            // The minute maximum is 59, so there are 60 items.
            return mSelectedDate.getActualMaximum(Calendar.MINUTE) + 1;
        }

        public int getItem(int index) {
            Calendar date = (Calendar) mDefaultDate.clone();
            date.add(Calendar.MINUTE, index);
            return date.get(Calendar.MINUTE);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return null;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View layout = super.getItem(index, cachedView, parent);

            TextView numberView = (TextView) layout.findViewById(R.id.number);
            Calendar date = (Calendar) mDefaultDate.clone();
            date.add(Calendar.MINUTE, index);
            numberView.setText(date.get(Calendar.MINUTE) + "");

            setWheelTextStyle(index, mMinuteView, numberView);
            return layout;
        }
    }

    // Items next to the selected one get smaller, lighter text
    private void setWheelTextStyle(int index, AbstractWheel wheel, TextView numberView) {
        int currentPos = wheel.getCurrentPosition();
        float textSize = ViewUtils.getDimens(R.dimen.wheel_selector_text_size);
        int textColor = ViewUtils.getColor(R.color.wheel_selector_text_color);
        // Distance from the current position picks the style: a distance of 1 uses the pre_1
        // values and 2 uses pre_2. The selected item and any item further away keep the selector
        // style. For example, with current 8, index 10 is at distance 2.
        if (Math.abs(currentPos - index) == 1) {
            textSize = ViewUtils.getDimens(R.dimen.wheel_pre_1_text_size);
            textColor = ViewUtils.getColor(R.color.wheel_pre_1_text_color);
        } else if (Math.abs(currentPos - index) == 2) {
            textSize = ViewUtils.getDimens(R.dimen.wheel_pre_2_text_size);
            textColor = ViewUtils.getColor(R.color.wheel_pre_2_text_color);
        }
        // The size is applied as raw pixels rather than scaled sp.
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        numberView.setTextColor(textColor);
    }

    protected void closeDialog() {
        // Both the shader tap and the done button close through here, so subclasses have one place
        // to change closing.
        finish();
    }

    // Sizes the content wrap to its children's height, pinned to the bottom
    private void setDialogContentRealHeight() {
        final LinearLayout contentWrap = (LinearLayout) findViewById(R.id.dialog_content_wrap);
        // Posting the work waits for the first layout pass, so the children have measured heights
        // when they are summed.
        contentWrap.post(new Runnable() {
            @Override
            public void run() {
                int contentRealHeight = ViewUtils.getChildrenHeight(contentWrap);
                // These new params replace the existing ones. They fix the height to the summed
                // children and align the wrap to the parent's bottom, which relies on the wrap
                // being inside a RelativeLayout.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentRealHeight);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                contentWrap.setLayoutParams(lp);
            }
        });
    }
}
