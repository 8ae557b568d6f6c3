/*
 * Vertical wheel: rows stack top to bottom, the y component drives scrolling, and one row's height
 * is the step size.
 */
package com.jaldabex.view.component.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 竖直方向的滚轮：上下拖动
 */
public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected float getMotionDelta(float x, float y) {
        return y;
    }

    @Override
    protected int getItemDimension() {
        // Gives 0 before layout or with no children, and the gestures then skip scrolling.
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }
}
