/*
 * Draws a circular countdown dial: a ring around a filled disc, a progress arc from twelve
 * o'clock, labelled square markers spaced around the ring, a center prompt and a mm:ss countdown.
 * initAttributes reads colors and sizes from XML, and init builds the paints from those values, so
 * the attributes must be read first for them to apply. setProgress and updateFetalMovement store
 * new values and call postInvalidate, and onDraw renders everything from the fields on each frame.
 * setScales supplies the markers and precomputes the extra width and height that measureWidth and
 * measureHeight add around the ring.
 */
package com.jaldabex.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jaldabex.fetalmovement.R;
import com.jaldabex.fetalmovement.utils.CollectionUtils;
import com.jaldabex.fetalmovement.utils.StringUtils;

import java.util.ArrayList;

/**
 * 圆形进度条
 */
public class RingProgress extends BaseView {
    /**
     * Status moves to STATUS_COUNTING or STATUS_FINISH only through setProgress; nothing here sets
     * STATUS_INIT again.
     */
    public static final int STATUS_INIT = 0;      // 初始化状态
    public static final int STATUS_COUNTING = 1;  // 中间状态
    public static final int STATUS_FINISH = 2;    // 完成状态

    // 圆环圈颜色
    private int mRingColor;
    // 圆环宽度
    private float mRingWidth;
    // 圆环半径
    private float mRingRadius;
    // 圆环背景颜色
    private int mInnerColorOri;
    // 圆环背景选择颜色
    private int mInnerColorSel;
    // 当前圆环背景颜色
    private int mInnerColor;
    // 刻度文本颜色
    private int mScaleTextColor;
    // 刻度文本大小
    private float mScaleTextSize;
    // 刻度块宽高
    private float mScaleBlockWidth;
    // 刻度块与圆环的间距
    private float mScaleBlockMargin;
    // 刻度块颜色
    private int mScaleBlockColor;
    // 圆环进度最大值
    private int mMax;
    // 圆环进度颜色
    private int mRingProgressColor;
    // 当前进度
    private int mProgress;
    // 中间文本提示
    private String mHintText;
    // 中间文本颜色
    private int mHintTextColor;
    // 中间文本大小
    private float mHintTextSize;
    // 未计数中间初始化文本
    private String mInitText;
    // 未计数中间初始化文本颜色
    private int mInitTextColor;
    // 未计数中间初始化文本大小
    private float mInitTextSize;
    // 倒计时间文本大小
    private float mDownMillisTextSize;
    // 倒计时间文本颜色
    private int mDownMillisTextColor;
    // 倒计时时间文本与中间文本的垂直间距，如果中间提示文本为空，则该值无效
    private float mDownMillisTextTop;
    // 圆心坐标X
    private float mXCenter;
    // 圆心坐标Y
    private float mYCenter;
    // 倒计时毫秒数
    private long mDownMillis;
    // 圆形环画笔
    private Paint mRingPaint;
    // 圆形环进度画笔
    private Paint mProgressPaint;
    // 刻度画笔
    private Paint mScalePaint;
    // 圆形背景画笔
    private Paint mRingBackgroundPaint;
    // 中间文本画笔
    private Paint mCenterTextPaint;
    // 倒计时画笔
    private Paint mDownMillisPaint;
    // 显示胎动次数画笔
    private Paint mFetalMovementTextPaint;
    // 显示胎动次数
    private int mFetalMovementCount;
    // 刻度宽度
    private float mScaleWidth;
    // 刻度高度
    private float mScaleHeight;

    /**
     * volatile so that getStatus and isReady see the latest value when read on a thread other than
     * the one calling setProgress.
     */
    private volatile int status = STATUS_INIT;

    /**
     * Starts empty so the marker code has a list even when setScales is never called; drawScales
     * also accepts null.
     */
    private ArrayList<RingProgressScale> mScales = new ArrayList<>();

    /**
     * synchronized and redrawn through postInvalidate, so callers off the UI thread can report
     * progress. Progress above mMax is clamped: with mMax 100, setProgress(150, 0) stores 100 and
     * sets STATUS_FINISH, while setProgress(0, 5000) sets STATUS_COUNTING. Negative progress
     * throws.
     */
    public synchronized void setProgress(int progress, long downMillis) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        this.mDownMillis = downMillis;
        if (progress > mMax) {
            progress = mMax;
        }
        if (progress < mMax) {
            status = STATUS_COUNTING;
        } else if (progress == mMax) { // 完成计数
            status = STATUS_FINISH;
        }
        if (progress <= mMax) {
            this.mProgress = progress;
            postInvalidate();
        }
    }

    public void updateFetalMovement(int fetalMovementCount) {
        this.mFetalMovementCount = fetalMovementCount;
        postInvalidate();
    }

    public int getStatus() {
        return status;
    }

    public boolean isReady() {
        // True before the first setProgress call and once progress has reached mMax.
        return status == STATUS_INIT || STATUS_FINISH == status;
    }

    public RingProgress(Context context) {
        this(context, null);
    }

    public RingProgress(Context context, AttributeSet attributeSet) {
        // Passes -1 as defStyle, which initAttributes forwards as the default style attribute.
        this(context, attributeSet, -1);
    }

    public RingProgress(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public void setScales(ArrayList<RingProgressScale> scales) {
        // Keeps the caller's list itself, then recomputes the marker extents with mScalePaint, so
        // init must already have built that paint.
        this.mScales = scales;
        calculateScaleSize();
    }

    @Override
    protected void initAttributes(AttributeSet attributeSet, int defStyle) {
        // Without attributes, every field keeps its default of 0 or null.
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet,
                    R.styleable.RingProgress, defStyle, 0);
            // 最大进度
            mMax = typedArray.getInt(R.styleable.RingProgress_ringMax, 100);
            // 圆环颜色
            mRingColor = typedArray.getInt(R.styleable.RingProgress_ringColor,
                    Color.BLACK);
            // 圆环进度颜色
            mRingProgressColor = typedArray.getInt(R.styleable.RingProgress_ringProgressColor,
                    Color.RED);
            // 圆环宽度
            mRingWidth = typedArray.getDimension(R.styleable.RingProgress_ringWidth, 4);
            // 半径
            mRingRadius = typedArray.getDimension(R.styleable.RingProgress_ringRadius, 90);
            // 圆形背景颜色
            mInnerColorOri = typedArray.getColor(R.styleable.RingProgress_ringInnerColorOri,
                    0x0000);
            // 圆形背景选择颜色
            mInnerColorSel = typedArray.getColor(R.styleable.RingProgress_ringInnerColorSel,
                    0x0000);
            // The disc starts in its unpressed color; onTouchEvent switches between the two
            // colors.
            mInnerColor = mInnerColorOri;
            // 刻度文本字体大小
            mScaleTextSize = typedArray.getDimension(R.styleable.RingProgress_ringScaleTextSize,
                    12);
            // 刻度文本颜色
            mScaleTextColor = typedArray.getColor(R.styleable.RingProgress_ringScaleTextColor,
                    Color.BLACK);
            // 刻度块颜色
            mScaleBlockColor = typedArray.getColor(R.styleable.RingProgress_ringScaleBlockColor,
                    Color.BLACK);
            // 刻度块宽高
            mScaleBlockWidth = typedArray.getDimension(R.styleable.RingProgress_ringScaleBlockWidth,
                    4);
            // 刻度块与圆环的间距
            mScaleBlockMargin = typedArray.getDimension(R.styleable.RingProgress_ringScaleBlockMargin,
                    4);
            // 中间提示
            mHintText = typedArray.getString(R.styleable.RingProgress_ringHintText);
            // 中间提示文本颜色
            mHintTextColor = typedArray.getColor(R.styleable.RingProgress_ringHintTextColor,
                    Color.BLACK);
            // 中间提示文本大小
            mHintTextSize = typedArray.getDimension(R.styleable.RingProgress_ringHintTextSize, 16);
            // 初始化未计数文本
            mInitText = typedArray.getString(R.styleable.RingProgress_ringInitText);
            // 初始化未计数文本颜色
            mInitTextColor = typedArray.getColor(R.styleable.RingProgress_ringInitTextColor,
                    Color.BLACK);
            // 初始化未计数文本大小
            mInitTextSize = typedArray.getDimension(R.styleable.RingProgress_ringInitTextSize, 24);
            // 中间文本倒计时大小
            mDownMillisTextSize = typedArray.getDimension(R.styleable.RingProgress_ringDownMillisTextSize,
                    12);
            // 中间文本倒计时颜色
            mDownMillisTextColor = typedArray.getColor(R.styleable.RingProgress_ringDownMillisTextColor,
                    Color.BLACK);
            // 中间文本倒计时与中间提示文本的距离
            mDownMillisTextTop = typedArray.getDimension(R.styleable.RingProgress_ringDownMillisTop,
                    36);

            typedArray.recycle();
        }
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        this.mContext = context;

        // 圆形环画笔
        mRingPaint = buildPaint(Paint.Style.STROKE, mRingWidth, mRingColor);

        // 圆形背景画笔
        mRingBackgroundPaint = buildPaint(Paint.Style.FILL, 0, mInnerColor);

        // 圆形反环进度画笔
        mProgressPaint = buildPaint(Paint.Style.STROKE, mRingWidth, mRingProgressColor);

        // 中间文本
        mCenterTextPaint = buildPaint(Paint.Style.FILL, 0, mHintTextColor);
        mCenterTextPaint.setTextSize(mHintTextSize);

        // 倒计时
        mDownMillisPaint = buildPaint(Paint.Style.FILL, 0, mDownMillisTextColor);
        mDownMillisPaint.setTextSize(mDownMillisTextSize);

        // 显示胎动次数
        mFetalMovementTextPaint = buildPaint(Paint.Style.FILL, 0, mInitTextColor);
        mFetalMovementTextPaint.setTextSize(mInitTextSize);
        // 刻度
        mScalePaint = buildPaint(Paint.Style.FILL, 0, mScaleTextColor);
        mScalePaint.setTextSize(mScaleTextSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swaps the disc color while pressed and restores it on up or cancel. The result from
        // super decides whether the rest of the gesture arrives: if DOWN is not consumed, UP and
        // CANCEL never come and the pressed color remains.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInnerColor = mInnerColorSel;
                postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mInnerColor = mInnerColorOri;
                postInvalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // (w - 2r) / 2 + r equals half the width: with width 300 and radius 90, 60 + 90 = 150. It
        // is recomputed on each frame so that size changes are picked up.
        mXCenter = (getWidth() - mRingRadius * 2) / 2 + mRingRadius;
        mYCenter = (getHeight() - mRingRadius * 2) / 2 + mRingRadius;
        // Order matters: the arc paints over the ring stroke, and the texts come last so they sit
        // on top of the disc.
        drawRing(canvas);
        drawProgress(canvas);
        drawScales(canvas);
        drawRingCenterText(canvas);
        drawDownTime(canvas);
    }

    /**
     * 绘制圆形
     * @param canvas
     */
    private void drawRing(Canvas canvas) {
       // The stroke straddles the radius, so with radius 90 and width 4 it covers 88 to 92. The
       // fill circle of radius 88 reaches its inner edge without covering it.
       canvas.drawCircle(mXCenter, mYCenter, mRingRadius, mRingPaint);
       // The color is set on each frame because onTouchEvent changes mInnerColor after the paint
       // was built.
       mRingBackgroundPaint.setColor(mInnerColor);
       canvas.drawCircle(mXCenter, mYCenter, mRingRadius - mRingWidth / 2, mRingBackgroundPaint);
    }

    /**
     * 绘制进度条
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
       if (mProgress > 0) {
           RectF oval = new RectF(mXCenter - mRingRadius,
                   mYCenter - mRingRadius,
                   mXCenter + mRingRadius,
                   mYCenter + mRingRadius);
           // Starts at -90 degrees, which is twelve o'clock, and sweeps clockwise: progress 25 of
           // 100 gives 90 degrees, ending at three o'clock. The oval uses the ring's radius so
           // that the arc overlays the ring stroke.
           canvas.drawArc(oval, -90, 360f * mProgress / mMax, false, mProgressPaint);
       }
    }

    /**
     * 绘制刻度
     * @param canvas
     */
    private void drawScales(Canvas canvas) {
        if (mScales == null || mScales.size() == 0) {
            return;
        }
        double baseX = mXCenter; // 起始中心圆坐标X
        double baseY = mYCenter; // 起始中心圆坐标Y
        // Markers sit one margin outside the ring stroke, and labels sit a further margin plus one
        // marker width out.
        float radius = mRingRadius + mRingWidth + mScaleBlockMargin; // 半径
        float baseHeight = mRingRadius + mRingWidth + mScaleBlockMargin * 2 + mScaleBlockWidth; // 刻度文本所在半径

        double initAngle = 0; // 起始角度
        double startAngle = 0; // 角度，每个format块的起始角度
        // 360 / size is integer division done before the conversion to radians. 12 markers give 30
        // degrees, but 7 give 51, which leaves a 3 degree gap before the first marker.
        double angle = (360 / mScales.size()) * Math.PI / 180; // 增长的角度
        int scaleIndex = 1;
        // Angle 0 is three o'clock, and since canvas y grows downwards, increasing angles go
        // clockwise.
        for (RingProgressScale scale : mScales) {
            String format = scale.getName();
            // format块坐标圆心位置
            double x0 = baseX + radius * Math.cos(startAngle);
            double y0 = baseY + radius * Math.sin(startAngle);

            // One paint draws both the marker and its label, so its color is switched before each.
            mScalePaint.setColor(mScaleBlockColor);
            // 刻度块
            float left = (float) x0 - mScaleBlockWidth / 2;
            float top = (float) y0 - mScaleBlockWidth / 2;
            float right = (float) (x0 + mScaleBlockWidth / 2);
            float bottom = (float) (y0 + mScaleBlockWidth / 2);
            canvas.drawRect(left, top, right, bottom, mScalePaint);
            // 获取字体高度
            float textHeight = measureTextHeight(mScalePaint, format);
            // 文字长度
            float textWidth = mScalePaint.measureText(format);
            // 刻度文本圆心坐标
            double x = baseX + (baseHeight) * Math.cos(startAngle);
            double y = baseY + (baseHeight) * Math.sin(startAngle);

            // The label offset depends on the marker's position in the list, and the cases are
            // tested in this order. With four markers they sit right, bottom, left and top. Index
            // 1 is vertically centered to the right, 2 is centered below, 3 ends at the point on
            // the left, and 4 is centered with its baseline on the point above.
            if (scaleIndex % 3 == 0) {
                x = x - textWidth;
                y = y + textHeight / 2;
            } else if (scaleIndex % 4 == 0) {
                x = x - textWidth / 2;
            } else if (scaleIndex == 1 || scaleIndex % 5 == 0) {
                y = y + textHeight / 2;
            } else if (scaleIndex % 2 == 0) {
                x = x - textWidth / 2;
                y = y + textHeight;
            }

            mScalePaint.setColor(mScaleTextColor);
            canvas.drawText(format, (float)x, (float) y, mScalePaint);
            // The next angle is computed from the index rather than accumulated, so rounding error
            // does not build up.
            startAngle = initAngle + scaleIndex * angle;
            scaleIndex ++;
        }
    }

    private void drawRingCenterText(Canvas canvas) {
        // Center text appears only while no movement count is set: the hint once a countdown is
        // running, otherwise the initial text.
        if (mFetalMovementCount <= 0) { // 胎动次数不做显示
            if (mDownMillis > 0) { // 开始计时
                drawHintText(canvas); // 显示提示内容
            } else {
                drawInitText(canvas);
            }
        }
    }

    private void drawHintText(Canvas canvas) {
        if (!StringUtils.isEmpty(mHintText)) {
            mCenterTextPaint.setTextSize(mHintTextSize);
            mCenterTextPaint.setColor(mHintTextColor);
            float textWidth = mCenterTextPaint.measureText(mHintText);
            float textHeight = measureTextHeight(mCenterTextPaint, mHintText);
            // Shifting half the width left and half the height down places the baseline so the
            // text is centered on the ring's center.
            float xCenter = mXCenter - textWidth / 2;
            float yCenter = mYCenter + textHeight / 2;
            canvas.drawText(mHintText, xCenter, yCenter, mCenterTextPaint);
        }
    }

    private void drawInitText(Canvas canvas) {
        if (!StringUtils.isEmpty(mInitText)) {
            // Shares mCenterTextPaint with the hint, so size and color are set again on each draw.
            mCenterTextPaint.setTextSize(mInitTextSize);
            mCenterTextPaint.setColor(mInitTextColor);
            float textWidth = mCenterTextPaint.measureText(mInitText);
            float textHeight = measureTextHeight(mCenterTextPaint, mInitText);
            float xCenter = mXCenter - textWidth / 2;
            float yCenter = mYCenter + textHeight / 2;
            canvas.drawText(mInitText, xCenter, yCenter, mCenterTextPaint);
        }
    }

    private void drawDownTime(Canvas canvas) {
        if (mDownMillis > 0) { // 开始计时
            // Minutes are not zero-padded except when they are 0. For example, 125000 ms is 125 s,
            // shown as 2:05; 59000 gives 00:59; 600000 gives 10:00.
            int temp = (int)mDownMillis / 1000;
            int min = temp / 60;
            int second = temp % 60;
            String tip = "";

            if (min == 0) {
                tip += "00";
            } else {
                tip += min;
            }
            tip += ":";
            if (second == 0) {
                tip += "00";
            } else if (second < 10) {
                tip += "0" + second;
            } else {
                tip += second;
            }
            // The baseline sits mDownMillisTextTop below the center, plus half the hint's height
            // when a hint exists, so the time falls under the hint.
            float yCenter = mYCenter;
            // 位于mHintText下方
            if (StringUtils.isNotEmpty(mHintText)) {
                float textHeight = measureTextHeight(mCenterTextPaint, mHintText);
                yCenter += textHeight / 2;
            }
            yCenter += mDownMillisTextTop;
            float xCenter = mXCenter - mDownMillisPaint.measureText(tip) / 2;
            canvas.drawText(tip, xCenter, yCenter, mDownMillisPaint);
        }
    }

    @Override
    protected int measureHeight(int measureSpec) {
        // Ignores measureSpec and returns twice the radius and twice the ring width plus the
        // marker extents. Radius 90, width 4 and no markers give 188.
        return Math.round(mRingRadius * 2 + mRingWidth * 2 + getScaleHeight());
    }

    @Override
    protected int measureWidth(int measureSpec) {
        return Math.round(mRingRadius * 2 + mRingWidth * 2 + getScaleWidth());
    }

    /**
     * Estimates the space markers add around the ring, mirroring the placement in drawScales. It
     * adds one unit of marker width plus two margins per marker group, the label widths at the
     * indices placed left or right, and the label heights at even indices. With four markers,
     * width 4 and margin 4, the unit is 12. Width is then 12 + 12 plus labels 1 and 3, and height
     * is 24 plus labels 2 and 4, each with the font's bottom.
     */
    private void calculateScaleSize() {
        // Reset first so repeated setScales calls do not accumulate.
        mScaleWidth = 0;
        mScaleHeight = 0;
        if (!CollectionUtils.isEmpty(mScales)) {
            int scaleSize = mScales.size();
            // 用于扩展x坐标
            // 上下左右中 5个需要占用真实偏移量
            mScaleWidth += (scaleSize / 5 + 1) * (mScaleBlockWidth + 2 * mScaleBlockMargin);
            mScaleWidth += (scaleSize / 3) * (mScaleBlockWidth + 2 * mScaleBlockMargin);
            mScaleHeight += (scaleSize / 2) * (mScaleBlockWidth + 2 * mScaleBlockMargin);
            int index = 1;
            for (RingProgressScale scale : mScales) {
                if (index == 1 || index % 5 == 0 || index % 3 == 0) {
                    mScaleWidth += mScalePaint.measureText(scale.getName());
                }
                if (index % 2 == 0) {
                    mScaleHeight += measureTextHeight(mScalePaint, scale.getName());
                    mScaleHeight += mScalePaint.getFontMetricsInt().bottom;
                }
                index ++;
            }
        }
    }

    private float getScaleWidth() {
        return mScaleWidth;
    }

    private float getScaleHeight() {
        return mScaleHeight;
    }
}
