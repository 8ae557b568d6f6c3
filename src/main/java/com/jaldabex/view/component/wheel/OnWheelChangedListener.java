package com.jaldabex.view.component.wheel;

/**
 * 滚轮当前项变化的监听器
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    当前项变化的滚轮
     * @param oldValue 原来的位置
     * @param newValue 新的位置
     */
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
