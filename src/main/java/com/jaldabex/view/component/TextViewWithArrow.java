/*
 * Settings row that inflates its own layout into itself and fills the label and content text from
 * XML attributes. Clicks on the inner clickable layout go to a listener set afterwards. setText
 * can replace the content text at runtime, while the label stays as set during construction.
 */
package com.jaldabex.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldabex.fetalmovement.R;

/**
 * 带箭头的设置项：左侧标签，右侧内容，整行可点击
 */
public class TextViewWithArrow extends RelativeLayout {

	private OnLayoutClickListener mLayoutClickListener;
	/**
	 * 可点击布局
	 */
	private RelativeLayout clickableLayout;
	/**
	 * 内容
	 */
	private TextView contentView;

	public TextViewWithArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as root attaches the layout's children directly, so the ids
		// below are found in this view's own subtree.
		LayoutInflater.from(context).inflate(R.layout.layout_textview_with_arrow, this);
		clickableLayout = (RelativeLayout) findViewById(R.id.clickable_layout);
		contentView = (TextView) findViewById(R.id.content);

		// An absent label or content attribute gives null, which the TextView shows as empty.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithLabel);
		((TextView) findViewById(R.id.label)).setText(typedArray.getString(R.styleable.TextViewWithLabel_label));
		contentView.setText(typedArray.getString(R.styleable.TextViewWithLabel_content));
		// hasValue keeps the layout's own background when the attribute is absent, since
		// setBackgroundResource(0) would remove it.
		if (typedArray.hasValue(R.styleable.TextViewWithLabel_itemBackground)) {
			clickableLayout.setBackgroundResource(typedArray.getResourceId(R.styleable.TextViewWithLabel_itemBackground, 0));
		}
		typedArray.recycle();

		clickableLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it can be set or replaced at any point,
				// and clicks with no listener do nothing.
				if (mLayoutClickListener != null) {
					mLayoutClickListener.click(v);
				}
			}
		});
	}

	public void setText(String text) {
		contentView.setText(text);
	}

	public void setOnLayoutClickListener(OnLayoutClickListener listener) {
		this.mLayoutClickListener = listener;
	}
}
