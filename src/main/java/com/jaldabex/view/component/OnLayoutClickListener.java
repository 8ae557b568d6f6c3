/*
 * Callback that receives the view of a clicked layout item.
 */
package com.jaldabex.view.component;

import android.view.View;

/**
 * 带点击事件的布局点击事件监听器
 */
public interface OnLayoutClickListener {
    public  void click(View item);
}
