/*
 * Draws one dot per page of an attached ViewPager and fills the dot of the current page. It tracks
 * the page by registering itself as a page-change listener on the pager. Colours and radius come
 * from XML attributes. With no pager or adapter it draws nothing and measures only padding plus
 * one dot height. Page events it receives are passed on to the optional listener set through
 * setOnPageChangeListener.
 */
package com.jaldabex.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jaldabex.fetalmovement.R;

/**
 * 圆点页码指示器：每页一个圆点，当前页实心
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
		// A missing colour attribute gives 0, which is fully transparent, and a missing radius
		// gives 0, so no dot is visible.
		mPaintPage.setColor(typedArray.getColor(R.styleable.CirclePageIndicator_pageColor, 0));
		mPaintFill.setColor(typedArray.getColor(R.styleable.CirclePageIndicator_fillColor, 0));
		mRadius = typedArray.getDimension(R.styleable.CirclePageIndicator_radius, 0);
		// recycle must come after the last read; the values already live in the paints and
		// mRadius.
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		// 圆点间距为3倍半径，整体居中
		float step = mRadius * 3;
		// Centring uses the whole width and ignores padding. For example, radius 10 and 4 pages
		// give step 30 and a centre span of 90, so in a 200-wide view the first dot sits at
		// (200-90)/2 = 55.
		float left = (getWidth() - step * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + step * i, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		// Three radii are reserved per dot, so 4 pages of radius 10 with no padding ask for 120;
		// resolveSize lets an exact or at-most parent spec override this.
		int width = (int) (count * mRadius * 3) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Each call adds another registration on the pager, and this class removes none.
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		// requestLayout is needed because the page count drives the measured width.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must be called first, because mViewPager is null until then.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Call this after the adapter's count changes, so the width is measured again and the dots
		// are redrawn.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The filled dot is updated before the outside listener runs.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
