/*
 * First-run variant of the due-date dialog: it cannot be cancelled and shows Next instead of Done.
 * Next saves the date, opens SetCountTimeForTheFirstTimeDialogActivity and closes this one.
 */
package com.jaldabex.fetalmovement;

import android.content.Intent;
import android.view.View;

public class SetDueDateForTheFirstTimeDialogActivity extends SetDueDateDialogActivity {

    private View.OnClickListener onNextBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveDueDate();
            Intent intent = new Intent(SetDueDateForTheFirstTimeDialogActivity.this, SetCountTimeForTheFirstTimeDialogActivity.class);
            startActivity(intent);
            SetDueDateForTheFirstTimeDialogActivity.this.closeDialog();
        }
    };

    @Override
    protected void initData() {
        super.initData();
        // Set after super.initData so the back key and shaded-area taps are ignored.
        mIsCancelable = false;
    }

    @Override
    protected void initViewContent() {
        super.initViewContent();
        mNextBtn.setVisibility(View.VISIBLE);
        mDoneBtn.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mNextBtn.setOnClickListener(onNextBtnClick);
    }
}
