/*
 * Shows a bottom-anchored dialog that either sends the caller to statistics or just closes. Only
 * the statistics button sets a result, RESULT_OK with GO_TO_STATISTICS true; the close button and
 * a tap on the shade finish without one, so the caller receives RESULT_CANCELED.
 */
package com.jaldabex.fetalmovement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaldabex.fetalmovement.db.utils.Constants;
import com.jaldabex.fetalmovement.utils.ViewUtils;

public class CountAgainDialogActivity extends BaseActivity {

    private View.OnClickListener onDialogShaderClick = new View.OnClickListener() {
        public void onClick(View view) {
            finish();
        }
    };

    public void onViewStatisticsClick(View view) {
        Intent intent = new Intent();
        intent.putExtra(Constants.GO_TO_STATISTICS, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onCloseClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_again);
        setDialogContentRealHeight();
        findViewById(R.id.dialog_shader).setOnClickListener(onDialogShaderClick);
    }

    /**
     * Posted to run after layout, then fixes the panel's height to what
     * ViewUtils.getChildrenHeight reports and pins it to the parent's bottom.
     */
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

}
