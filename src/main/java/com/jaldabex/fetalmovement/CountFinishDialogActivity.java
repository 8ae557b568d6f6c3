/*
 * Result screen shown after a count, picking a title and description from the count in the intent,
 * past data and the pregnancy week. initViewContent chooses the texts and then schedules the
 * panel's height fix. Every exit returns RESULT_OK: count again carries START_COUNT, everything
 * else goes through closeDialog with GO_TO_STATISTICS.
 */
package com.jaldabex.fetalmovement;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldabex.fetalmovement.db.utils.Constants;
import com.jaldabex.fetalmovement.utils.Utils;
import com.jaldabex.fetalmovement.utils.ViewUtils;

import java.util.Calendar;

public class CountFinishDialogActivity extends BaseActivity {

    private Button mCountAgainBtn;
    private boolean mIsCancelable = true;

    private View.OnClickListener onDialogShaderClick = new View.OnClickListener() {
        public void onClick(View view) {
            if (mIsCancelable) {
                closeDialog();
            }
        }
    };

    /**
     * "Count again" returns RESULT_OK with start_count=true, so a new count starts. Close, back and
     * tapping outside return RESULT_OK with go_to_statistics=true.
     */
    public void onCountAgainClick(View view) {
        Intent intent = new Intent();
        intent.putExtra(Constants.START_COUNT, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onCloseClick(View view) {
        closeDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back closes only on its first event and while mIsCancelable is true; otherwise default
        // handling applies.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0 && mIsCancelable) {
            closeDialog();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_finish);
        mCountAgainBtn = (Button) findViewById(R.id.btn_count_again);
        initViewContent();
        findViewById(R.id.dialog_shader).setOnClickListener(onDialogShaderClick);
    }

    private void initViewContent() {
        // A missing extra reads as 0 and gets the zero-count texts.
        int fetalMovementCount = getIntent().getIntExtra(Constants.FETAL_MOVEMENT_COUNT, 0);
        String title = ViewUtils.getText(R.string.count_finish_normal);
        String desc;
        // Branches are checked in order, so a zero count wins over the pregnancy-week check and
        // the week check wins over the below-3 case. Only the zero branch makes the count-again
        // button visible.
        if (fetalMovementCount == 0) {
            title = ViewUtils.getText(R.string.count_finish_zero_title);
            desc = ViewUtils.getText(R.string.count_finish_fetal_movement_zero_desc);
            mCountAgainBtn.setVisibility(View.VISIBLE);
        } else if (Utils.isNotValidPregnancyWeek(Calendar.getInstance())) {
            title = ViewUtils.getText(R.string.count_finish_pregnancy_week_less_28_title);
            desc = ViewUtils.format(R.string.count_finish_pregnancy_week_less_28, new Object[]{fetalMovementCount});
        } else if (fetalMovementCount < 3) {
            title = ViewUtils.getText(R.string.count_finish_fetal_movement_not_active_title);
            desc = ViewUtils.format(R.string.count_finish_fetal_movement_not_active, new Object[]{fetalMovementCount});
        } else {
            // Compared against last week's average from the DAO; with avg 0 or less the slow,
            // intense and frequent cases are all skipped. Example with avg 10: a count of 4 fails
            // count > 5, so the ratio checks do not apply, and 16 exceeds 15 and is intense; with
            // avg 14, 6 is under 7 and is slow.
            float avg = YohoApp.persist.fetalMovementDao.findLastWeekValidAvg();
            if (avg > 0 && fetalMovementCount > 5 && fetalMovementCount < avg * 0.5) {
                title = ViewUtils.getText(R.string.count_finish_fetal_movement_slow_title);
                desc = ViewUtils.format(R.string.count_finish_fetal_movement_slow, new Object[]{fetalMovementCount});
            } else if (avg > 0 && fetalMovementCount > 5 && fetalMovementCount > avg * 1.5) {
                title = ViewUtils.getText(R.string.count_finish_fetal_movement_intense_title);
                desc = ViewUtils.getText(R.string.count_finish_fetal_movement_intense);
            } else if (avg > 0 && fetalMovementCount * 12 > 100 && 12 * avg > 100) {
                desc = ViewUtils.getText(R.string.count_finish_fetal_movement_normal_and_frequent);
            } else {
                // The day total goes into the text plus one, and zero days selects the first-time
                // text.
                int hadCountDay = YohoApp.persist.fetalMovementDao.getHadCountDay();
                if (hadCountDay == 0) {
                    desc = ViewUtils.format(R.string.count_finish_fetal_movement_normal_first_time, new Object[]{fetalMovementCount});
                } else {
                    desc = ViewUtils.format(R.string.count_finish_fetal_movement_normal_not_first_time, new Object[]{fetalMovementCount, hadCountDay + 1});
                }
            }
        }

        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(title);
        TextView countView = (TextView) findViewById(R.id.fetal_movement_desc);
        countView.setText(desc);

        // Called after the texts are set, since the panel's height depends on how tall its
        // children end up.
        setDialogContentRealHeight();
    }

    private void setDialogContentRealHeight() {
        final LinearLayout contentWrap = (LinearLayout) findViewById(R.id.dialog_content_wrap);
        contentWrap.post(new Runnable() {
            public void run() {
                int height = ViewUtils.getChildrenHeight(contentWrap);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        height
                );
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                contentWrap.setLayoutParams(params);
            }
        });
    }

    private void closeDialog() {
        Intent intent = new Intent();
        intent.putExtra(Constants.GO_TO_STATISTICS, true);
        setResult(RESULT_OK, intent);
        finish();
    }

}
