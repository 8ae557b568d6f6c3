/*
 * A setting row that inflates a layout holding a label and a DSwitch into itself. Constructors
 * with attributes read the label text and item background first. init then inflates the layout,
 * finds the child views, applies those values and hooks up the switch, so the attribute step must
 * come first. Checked changes of the switch are forwarded to an optional
 * OnSwitchCheckedChangeListener.
 */
package com.jaldabex.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldabex.fetalmovement.R;

/**
 * 带开关的设置项
 */
public class TextViewWithSwitch extends RelativeLayout {

	/**
	 * Read on each checked change, so it can be set or replaced at any time after construction;
	 * while it is null, changes are not reported.
	 */
	private OnSwitchCheckedChangeListener mSwitchCheckedChangeListener;
	/**
	 * 布局视图
	 */
	private RelativeLayout layoutView;
	/**
	 * 可点击布局
	 */
	private RelativeLayout clickableLayout;
	/**
	 * 标签
	 */
	private TextView labelView;
	/**
	 * 开关按钮
	 */
	private DSwitch switchBtn;
	/**
	 * 标签显示文本
	 */
	private String mLabelText;
	/**
	 * 每项背景
	 */
	private int mItemBackground = -1;

	private Context mContext;

	public interface OnSwitchCheckedChangeListener {
		void onChange(CompoundButton buttonView, boolean isChecked);
	}

	/**
	 * Without attributes, mItemBackground stays -1, so the clickable layout keeps its own background.
	 */
	public TextViewWithSwitch(Context context) {
		super(context);
		init(context);
	}

	public TextViewWithSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
		init(context);
	}

	public TextViewWithSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs);
		init(context);
	}

	public void setOnSwitchCheckedChangeListener(OnSwitchCheckedChangeListener listener) {
		this.mSwitchCheckedChangeListener = listener;
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Redirects the background to the inner clickable layout instead of this view, so init
		// must already have found that layout.
		clickableLayout.setBackgroundResource(resid);
	}

	public void setChecked(boolean onOff) {
		switchBtn.setChecked(onOff);
	}

	/**
	 * 设置自定义属性
	 * @param attrs
	 */
	private void initAttrs(AttributeSet attrs) {
		if (attrs != null) {
			// Reads the label and the background of the TextViewWithLabel styleable.
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.TextViewWithLabel, 0, 0);
			if (typedArray.hasValue(R.styleable.TextViewWithLabel_label)) {
				mLabelText = typedArray.getString(R.styleable.TextViewWithLabel_label);
			}
			if (typedArray.hasValue(R.styleable.TextViewWithLabel_itemBackground)) {
				// Without a value the field keeps -1, which setViewContent treats as no
				// background.
				mItemBackground = typedArray.getResourceId(R.styleable.TextViewWithLabel_itemBackground, -1);
			}
			typedArray.recycle();
		}
	}

	private void init(Context context) {
		this.mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.layout_textview_with_switch, this);
		// The layout was inflated with this view as its parent, so the child views are searched
		// within this view.
		this.layoutView = this;
		initView();
		setViewContent();
		registerListner();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		//获取控件
		clickableLayout = (RelativeLayout) layoutView.findViewById(R.id.clickable_layout);
		labelView = (TextView) clickableLayout.findViewById(R.id.label);
		switchBtn = (DSwitch) clickableLayout.findViewById(R.id.switch_btn);
	}

	private void setViewContent() {
		if (mItemBackground > -1) {
			this.setBackgroundResource(mItemBackground);
		}
		// With no label attribute mLabelText is null, which TextView shows as empty text.
		labelView.setText(mLabelText);
	}

	/**
	 * 注册监听事件
	 */
	private void registerListner(){
		switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mSwitchCheckedChangeListener != null) {
					mSwitchCheckedChangeListener.onChange(buttonView, isChecked);
				}
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the switch is disabled along with the row; the label and the clickable layout keep
		// their own state.
		switchBtn.setEnabled(enabled);
	}
}
