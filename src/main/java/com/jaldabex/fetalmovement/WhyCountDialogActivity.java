/*
 * Shows the activity_why_count layout as a dialog-style screen that finishes with RESULT_OK,
 * either through onCloseClick or on the first press of the back key.
 */
package com.jaldabex.fetalmovement;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class WhyCountDialogActivity extends BaseFragmentActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_why_count);
	}
	
	
	/**
	 * Public with a single View parameter, the form Android requires for an XML onClick handler.
	 */
	public void onCloseClick(View view) {
		closeDialog();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Only the first back event (repeat count 0) closes the dialog; repeated back events and
		// all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeDialog();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	private void closeDialog() {
		this.setResult(RESULT_OK);
		finish();
	}
}
