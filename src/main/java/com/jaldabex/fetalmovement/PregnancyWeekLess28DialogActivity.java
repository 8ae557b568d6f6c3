/*
 * Dialog-style activity that reuses the set-due-date-finish layout to show the current pregnancy
 * week, computed by Utils from today's date, in the due_date_lt_28_week_desc text. MainActivity
 * opens it after a settings change when Utils.isNotValidPregnancyWeek is true. After layout, the
 * content panel is resized to the total height of its children and pinned to the bottom. Both
 * onCloseClick and a tap on the dialog_shader view finish it.
 */
package com.jaldabex.fetalmovement;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldabex.fetalmovement.utils.Utils;
import com.jaldabex.fetalmovement.utils.ViewUtils;

import java.util.Calendar;

public class PregnancyWeekLess28DialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_due_date_finish);
		
		initViewContent();
		initListener();
	}
	
	public void onCloseClick(View v) {
		closeDialog();
	}
	
	private void initViewContent() {
		TextView descView = (TextView) findViewById(R.id.desc);
		int week = Utils.getPregnancyWeek(Calendar.getInstance());
		descView.setText(ViewUtils.format(R.string.due_date_lt_28_week_desc, week));
		
		setDialogContentRealHeight();
	}
	
	private void initListener() {
		findViewById(R.id.dialog_shader).setOnClickListener(onDialogShaderClick);
	}
	
	private void setDialogContentRealHeight() {
		final LinearLayout contentWrap = (LinearLayout) findViewById(R.id.dialog_content_wrap);
		// Posted so it runs after the view is laid out, when the children have measured heights.
		contentWrap.post(new Runnable() {
			
			@Override
			public void run() {
				int height = ViewUtils.getChildrenHeight(contentWrap);
				// New RelativeLayout params replace the old ones: full width, the measured height,
				// aligned to the parent's bottom.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				contentWrap.setLayoutParams(params);
			}
		});
	}
	
	private View.OnClickListener onDialogShaderClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			closeDialog();
		}
	};
	
	private void closeDialog() {
		finish();
	}

}
