/*
 * Base for custom views that fixes the setup order. The three-argument constructor reads
 * attributes first and then calls init, and onMeasure hands width and height to the subclass. It
 * also builds anti-aliased paints and measures a string's pixel height.
 */
package com.jaldabex.view.component;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义View基类：先读属性，再初始化画笔，尺寸由子类测量
 */
public abstract class BaseView extends View {

    protected Context mContext;

    public BaseView(Context context) {
        // Passes null attributes and style 0, so initAttributes must accept a null AttributeSet.
        this(context, null, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initAttributes runs inside the superclass constructor, before the subclass's field
        // initializers, so those initializers can overwrite what it sets.
        initAttributes(attrs, defStyle);
        init(context);
    }

    protected abstract void initAttributes(AttributeSet attrs, int defStyle);

    protected void init(Context context) {
        mContext = context;
    }

    protected abstract int measureWidth(int measureSpec);

    protected abstract int measureHeight(int measureSpec);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each measure method gets the raw MeasureSpec and must resolve its mode and size itself.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    protected Paint buildPaint(Paint.Style style, float strokeWidth, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        return paint;
    }

    protected float measureTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        // Tight glyph bounds are used, so "a" measures shorter than "Ag" with the same paint.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }
}
