/*
 * Shows a single posture image: newInstance stores the drawable id in the arguments under "resId",
 * and onCreateView inflates an ImageView and sets that image, so the fragment must be built
 * through newInstance or getArguments returns null.
 */
package com.jaldabex.fetalmovement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PostureFragment extends BaseFragment {

	public static PostureFragment newInstance(int resId) {
		PostureFragment newFragment = new PostureFragment();
		
		Bundle args = new Bundle();
		args.putInt("resId", resId);
		newFragment.setArguments(args);
		
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ImageView imageView = (ImageView) inflater.inflate(R.layout.layout_posture, 
				container, false);
		
		int resId = getArguments().getInt("resId");
		imageView.setImageResource(resId);
		
		return imageView;
	}
}
