/*
 * Toggle button drawn from two drawables given in XML: a track that fills the view and a thumb.
 * The thumb sits at the left edge when unchecked and at the right edge when checked. The view
 * sizes itself to the track's intrinsic size. Both drawables follow the button's drawable state,
 * so state-list images switch with it. CompoundButton toggles the checked state on click.
 */
package com.jaldabex.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.jaldabex.fetalmovement.R;

/**
 * 开关按钮：轨道上的滑块在开时位于右端，关时位于左端，点击切换
 */
public class DSwitch extends CompoundButton {

	private Drawable mTrackDrawable;
	private Drawable mThumbDrawable;

	public DSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DSwitch);
		// Both attributes must be set, because measuring and drawing use both drawables without a
		// null check.
		mTrackDrawable = typedArray.getDrawable(R.styleable.DSwitch_d_track);
		mThumbDrawable = typedArray.getDrawable(R.styleable.DSwitch_d_thumb);
		typedArray.recycle();
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mTrackDrawable.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(mTrackDrawable.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void drawableStateChanged() {
		// CompoundButton refreshes the drawable state when the checked state changes, so toggling
		// reaches this method and the invalidate below repaints with the thumb moved.
		super.drawableStateChanged();
		// 选中状态决定轨道与滑块的图片
		int[] state = getDrawableState();
		mTrackDrawable.setState(state);
		mThumbDrawable.setState(state);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		mTrackDrawable.setBounds(0, 0, width, height);
		mTrackDrawable.draw(canvas);
		int thumbWidth = mThumbDrawable.getIntrinsicWidth();
		// With a 100-wide view and a 40-wide thumb, the thumb spans 60 to 100 when checked and 0
		// to 40 when not; it always takes the full height.
		int left = isChecked() ? width - thumbWidth : 0;
		mThumbDrawable.setBounds(left, 0, left + thumbWidth, height);
		mThumbDrawable.draw(canvas);
	}
}
