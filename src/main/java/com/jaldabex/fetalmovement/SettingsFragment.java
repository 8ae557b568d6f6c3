/*
 * Builds the settings screen: it reads the due date, count time and count-alarm flag from
 * PrefsUtils into their rows, then wires each row to an action. The due-date and count-time rows
 * open dialog activities for a result, after which the row is reread from preferences. The alarm
 * switch writes straight to preferences. The last two rows copy an account string to the clipboard
 * or save the shown QR image as a PNG under the external storage camera folder, report the outcome
 * with a centered custom toast, and ask the media scanner to index the saved file.
 */
package com.jaldabex.fetalmovement;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldabex.fetalmovement.utils.DateUtils;
import com.jaldabex.fetalmovement.utils.PrefsUtils;
import com.jaldabex.fetalmovement.utils.ViewUtils;
import com.jaldabex.view.component.OnLayoutClickListener;
import com.jaldabex.view.component.TextViewWithArrow;
import com.jaldabex.view.component.TextViewWithSwitch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class SettingsFragment extends BaseFragment {

	private TextViewWithArrow mSetTheDueDateView;
	
	private TextViewWithArrow mWhyCountView;
	
	private TextViewWithArrow mSetCountTimeView;
	
	private TextViewWithSwitch mAlarmCountSwitchBtn;
	
	private TextViewWithArrow mCopyWeixinAccount;
	
	private ImageView mQrcodeView;
	
	/**
	 * Appended to the external storage root in saveQrcode, giving a path such as root plus
	 * "/DCIM/Camera".
	 */
	private final String QRCODE_PATH = "/DCIM/Camera";
	
	/**
	 * ".png" is appended when saving, so every save writes to the same file name and replaces the
	 * earlier one.
	 */
	private final String QRCODE_FILENAME = "jaldabex_qrcode";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The statistics screen sets the same window background when its view is created.
		this.getActivity().getWindow().setBackgroundDrawableResource(R.drawable.bg_statistics_settings);
		
		// Inflated with a null parent, so the root's XML layout parameters are not applied.
		View rootView = inflater.inflate(R.layout.fragment_settings, null);
		
		// Must run first, because initViewContent and initListener dereference the fields it
		// fills.
		initView(rootView);
		
		initViewContent();
		
		initListener();
		
		return rootView;
	}
	
	/**
	 * On RESULT_OK from the due-date or count-time dialog, the row is reread from preferences.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case MainActivity.REQUEST_SET_DUE_DATE_CODE:
			if (resultCode == Activity.RESULT_OK) {
				setDueDateViewContent();
			}
		case MainActivity.REQUEST_SET_COUNT_TIME_CODE:
			if (resultCode == Activity.RESULT_OK) {
				setCountTimeViewContent();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void initView(View rootView) {
		mSetTheDueDateView = (TextViewWithArrow) rootView.findViewById(R.id.set_the_due_date);
		mSetCountTimeView = (TextViewWithArrow) rootView.findViewById(R.id.set_count_time);
		mAlarmCountSwitchBtn = (TextViewWithSwitch) rootView.findViewById(R.id.count_time_swtich);
		mWhyCountView = (TextViewWithArrow) rootView.findViewById(R.id.why_count);
		mCopyWeixinAccount = (TextViewWithArrow) rootView.findViewById(R.id.copy_weixin_account);
		mQrcodeView = (ImageView) rootView.findViewById(R.id.qrcode);
	}
	
	/**
	 * Each row is filled from the values currently stored in preferences, so the screen shows
	 * persisted state rather than defaults.
	 */
	private void initViewContent() {
		setDueDateViewContent();
		setCountTimeViewContent();
		setAlarmCountViewContent();
	}

	private void setDueDateViewContent() {
		Calendar dueDate = PrefsUtils.getDueDate();
		mSetTheDueDateView.setText(DateUtils.formatCnYYYYMMDD(dueDate));
	}
	
	private void setCountTimeViewContent() {
		Calendar countTime = PrefsUtils.getCountTime();
		mSetCountTimeView.setText(DateUtils.formatCnHM(countTime));
	}
	
	private void setAlarmCountViewContent() {
		boolean isCountAlarm = PrefsUtils.isCountAlarm();
		mAlarmCountSwitchBtn.setChecked(isCountAlarm);
	}
	
	private void initListener() {
		mSetTheDueDateView.setOnLayoutClickListener(new OnSetDueDateClickListener());
		mSetCountTimeView.setOnLayoutClickListener(new OnSetCountTimeClickListener());
		mAlarmCountSwitchBtn.setOnSwitchCheckedChangeListener(new OnAlarmCountSwitchClickListener());
		mWhyCountView.setOnLayoutClickListener(new OnWhyCountClickListener());
		mCopyWeixinAccount.setOnLayoutClickListener(new OnCopyWeixinNumber());
		mQrcodeView.setOnClickListener(new OnSaveQrcodeClick());
	}
	
	private class OnSetDueDateClickListener implements OnLayoutClickListener {
		@Override
		public void click(View view) {
			Intent intent = new Intent(getActivity(), SetDueDateDialogActivity.class);
			// Started from the host activity rather than from this fragment, with the request code
			// that onActivityResult matches.
			getActivity().startActivityForResult(intent, MainActivity.REQUEST_SET_DUE_DATE_CODE);
		}
	}
	
	private class OnSetCountTimeClickListener implements OnLayoutClickListener {
		@Override
		public void click(View view) {
			Intent intent = new Intent(getActivity(), SetCountTimeDialogActivity.class);
			getActivity().startActivityForResult(intent, MainActivity.REQUEST_SET_COUNT_TIME_CODE);
		}
	}
	
	private class OnAlarmCountSwitchClickListener implements TextViewWithSwitch.OnSwitchCheckedChangeListener {
		@Override
		public void onChange(CompoundButton buttonView, boolean isChecked) {
			// Stores the new flag first and then rereads it, so the switch shows the value
			// preferences actually hold.
			PrefsUtils.saveIsCountAlarm(isChecked);
			setAlarmCountViewContent();
		}
	}
	
	private class OnWhyCountClickListener implements OnLayoutClickListener {
		@Override
		public void click(View view) {
			Intent intent = new Intent(getActivity(), WhyCountDialogActivity.class);
			// Started without a result, so the RESULT_OK the dialog sets is not read here.
			startActivity(intent);
		}
	}
	
	private class OnCopyWeixinNumber implements OnLayoutClickListener {
		@Override
		public void click(View v) {
			copyWeixinNumber();
		}
	}
	
	private class OnSaveQrcodeClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The image must hold a BitmapDrawable; any other drawable type makes this cast throw
			// ClassCastException.
			ImageView qrcode = (ImageView) v;
			BitmapDrawable bm = (BitmapDrawable)qrcode.getDrawable();
			saveQrcode(bm.getBitmap());
		}
	}
	
	private void copyWeixinNumber() {
		ClipboardManager cm = (ClipboardManager)this.getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
		// A plain-text clip labelled "data" that carries the text of the account string resource.
		ClipData data = ClipData.newPlainText("data", ViewUtils.getText(R.string.weixin_account));
		cm.setPrimaryClip(data);
		
		showToast(R.string.copy_weixin_account_success);
	}
	
	private void showToast(int msgId) {
		// The layout's root view must be a TextView for this cast to succeed.
		TextView tv = (TextView)View.inflate(getActivity(), R.layout.layout_copy_weixin_account_success, null);
		tv.setText(msgId);
		
		Toast toast = new Toast(getActivity());
		// Centered with zero offsets and shown for the short duration, using the inflated text
		// view in place of the default toast view.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(tv);
		toast.show();
	}
	
	private void saveQrcode(Bitmap bitmap) {
		
		String path = Environment.getExternalStorageDirectory() + QRCODE_PATH;
		String filename = QRCODE_FILENAME;
		String savedPath = savePhotoToSDCard(bitmap, path, filename);
		
		// An empty path is how savePhotoToSDCard reports any failure.
		if (savedPath.length() > 0) {
			// The scan is requested only after a successful write, so the gallery can list the new
			// file.
			scanPhotos(savedPath, getActivity());
			showToast(R.string.save_qrcode_success);
		} else {
			showToast(R.string.save_failed);
		}
	}
	
	private boolean checkSDCardAvailable() {
		return true;
	}

	/**
	 * Writes the bitmap as photoName.png inside path, creating missing folders, and returns the
	 * file's path string. It returns the empty string when the bitmap is null, when compress
	 * returns false, or when opening or writing the stream throws.
	 */
	public String savePhotoToSDCard(Bitmap photoBitmap, String path,
			String photoName) {
		String savedPath = "";
		if (checkSDCardAvailable()) {
			File dir = new File(path);
			if (!dir.exists()) {
				// The result of mkdirs is not checked; if the folder cannot be made, opening the
				// stream below throws FileNotFoundException.
				dir.mkdirs();
			}
			File photoFile = new File(path, photoName + ".png");
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					// PNG is lossless, so the quality value of 100 does not change the output.
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
						// The path is set only after compress succeeds and the stream is flushed,
						// which keeps it empty on every failure path.
						savedPath = photoFile.toString();
					}
				}
			} catch (FileNotFoundException e) {
				// Deletes the partly written or unopened file so that a failure leaves no broken
				// image behind.
				photoFile.delete();
				e.printStackTrace();
			} catch (IOException e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				// Closes the stream on every path, including after an exception; a close failure
				// is only logged and does not change the returned path.
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return savedPath;
	}
	
	public void scanPhotos(String filePath, Context context) {
		// ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the media scanner to index this
		// single file.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        context.sendBroadcast(intent);
	}
}
