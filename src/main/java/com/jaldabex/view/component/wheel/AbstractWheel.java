/*
 * Picker wheel that shows five rows from a text adapter, with the current item in the middle, and
 * moves the current item on drag and fling. Subclasses choose the axis by supplying the motion
 * component and one item's size along it. Each change of the current item rebuilds every child
 * view from the adapter and then notifies the listeners. A data-change notification from the
 * adapter also triggers a rebuild. Gestures clamp the index to the adapter's range, so scrolling
 * stops at either end.
 */
package com.jaldabex.view.component.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 滚轮选择器：当前项居中，上下各显示两项；拖动或快速滑动改变当前项
 */
public abstract class AbstractWheel extends LinearLayout {

    // 显示的项数：当前项及上下各两项
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter mViewAdapter;
    /**
     * Starts at 0. setCurrentItem keeps it within 0..count-1, but a rebuild after the adapter
     * shrinks does not pull it back.
     */
    private int mCurrentItem;
    // 拖动中尚未满一项的距离
    private float mScrollOffset;
    private final ArrayList<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes the detector deliver scroll and fling for this gesture, and
                // the partial offset restarts at zero for each touch.
                mScrollOffset = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int itemDimension = getItemDimension();
                if (itemDimension > 0) {
                    // The distance is the last position minus the current one, so dragging up
                    // gives a positive value and moves to later items.
                    mScrollOffset += getMotionDelta(distanceX, distanceY);
                    int steps = (int) (mScrollOffset / itemDimension);
                    // With 40-high items and 100 of accumulated drag, steps is 2 and 20 carries
                    // over; the int cast truncates towards zero, so a negative drag works the same
                    // way.
                    mScrollOffset -= steps * itemDimension;
                    scrollItems(steps);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int itemDimension = getItemDimension();
                if (itemDimension > 0) {
                    // 按0.1秒内滑过的距离换算项数
                    scrollItems(-Math.round(getMotionDelta(velocityX, velocityY) / (10f * itemDimension)));
                }
                return true;
            }
        });
    }

    /**
     * @return 沿滚动方向的分量
     */
    protected abstract float getMotionDelta(float x, float y);

    /**
     * @return 一项沿滚动方向的尺寸
     */
    protected abstract int getItemDimension();

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        // The adapter must be non-null. Each call registers the observer with the new adapter but
        // leaves it registered with any earlier one.
        mViewAdapter.registerDataSetObserver(mDataObserver);
        rebuildItems();
    }

    public int getCurrentPosition() {
        return mCurrentItem;
    }

    /**
     * 超出范围的位置被忽略；位置改变时通知所有监听器
     */
    public void setCurrentItem(int index) {
        // An equal index returns early, so listeners only see real changes and no rebuild happens.
        if (mViewAdapter == null || index < 0 || index >= mViewAdapter.getItemsCount() || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        rebuildItems();
        // Iterating over a copy lets a listener add listeners during its callback without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private void scrollItems(int steps) {
        int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
        if (steps != 0 && count > 0) {
            // For example, count 10, current 8 and steps 5 clamp to 9; at an end that is already
            // current, setCurrentItem does nothing.
            setCurrentItem(Math.max(0, Math.min(count - 1, mCurrentItem + steps)));
        }
    }

    /**
     * 当前项居中；两端没有的项以不可见的占位保留位置
     */
    private void rebuildItems() {
        // Every child is dropped and inflated again on each rebuild, because getItem gets no
        // convertView to reuse.
        removeAllViews();
        int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        int half = VISIBLE_ITEMS / 2;
        for (int index = mCurrentItem - half; index <= mCurrentItem + half; index++) {
            if (index >= 0 && index < count) {
                addView(mViewAdapter.getItem(index, null, this));
            } else {
                // A placeholder inflates item 0 so it takes a real row's size, and INVISIBLE
                // rather than GONE keeps that space; current 0 gives two placeholders above items
                // 0, 1 and 2.
                View placeholder = mViewAdapter.getItem(0, null, this);
                placeholder.setVisibility(INVISIBLE);
                addView(placeholder);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because onDown returns true, the detector claims every touch, so the LinearLayout
        // handler only runs when the detector returns false.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
