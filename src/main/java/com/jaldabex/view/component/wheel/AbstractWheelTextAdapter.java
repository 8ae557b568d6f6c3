/*
 * Supplies row views for the wheel by inflating the item layout and writing the subclass's text
 * into one of its TextViews. It also tells registered observers about data changes, and
 * AbstractWheel rebuilds its rows when told.
 */
package com.jaldabex.view.component.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文本适配器：每项由itemResource布局生成，itemTextResource不为0时在其中显示getItemText
 */
public abstract class AbstractWheelTextAdapter {

    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    protected Context mContext;
    protected int mItemResource;
    protected int mItemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        mContext = context;
        mItemResource = itemResource;
        mItemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View convertView, ViewGroup parent) {
        // A non-null convertView is reused as is. Inflating with attachToRoot false gives the view
        // the parent's layout params without adding it, because the caller adds it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
        // With itemTextResource 0, the view comes back unchanged and getItemText is never called;
        // otherwise that id must name a TextView in the item layout.
        if (mItemTextResource != 0) {
            ((TextView) view.findViewById(mItemTextResource)).setText(getItemText(index));
        }
        return view;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    /**
     * 通知滚轮重新绘制各项
     */
    public void notifyDataChangedEvent() {
        // Call after the items or their count change. Each observer's onChanged runs synchronously
        // on the calling thread.
        mDataSetObservable.notifyChanged();
    }
}
