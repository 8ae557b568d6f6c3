/*
 * First-run version of the count-time dialog: it cannot be dismissed by the back key or by a tap
 * on the shader view, and it shows a previous button that opens
 * SetDueDateForTheFirstTimeDialogActivity and closes this one. Each override calls super first,
 * then adjusts the base setup.
 */
package com.jaldabex.fetalmovement;

import android.content.Intent;
import android.view.View;

public class SetCountTimeForTheFirstTimeDialogActivity extends SetCountTimeDialogActivity {

    @Override
    protected void initData() {
        super.initData();
        mIsCancelable = false;
    }

    @Override
    protected void initViewContent() {
        super.initViewContent();
        mPreBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mPreBtn.setOnClickListener(onPreBtnClick);
    }

    private View.OnClickListener onPreBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(SetCountTimeForTheFirstTimeDialogActivity.this,
                    SetDueDateForTheFirstTimeDialogActivity.class);
            startActivity(intent);
            closeDialog();
        }
    };
}
