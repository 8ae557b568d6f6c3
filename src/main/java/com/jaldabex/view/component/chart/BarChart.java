/*
 * Draws a grouped vertical bar chart: an optional centred title, Y-axis ruler labels, bars filled
 * with a gradient that can show their count, a caption under each group and a right-aligned
 * legend. initAttributes reads the style values from XML attributes, and init turns them into
 * Paints and the spacing between ruler lines. setBars and setBarDescs then work out the X-axis
 * length, the rounded Y maximum and the text sizes that measuring and drawing read. Both setters
 * measure text with Paints built in init, so they need init to have run. Each position comes from
 * getChartStartX, which centres the chart's own width inside the view.
 */
package com.jaldabex.view.component.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.jaldabex.fetalmovement.R;
import com.jaldabex.fetalmovement.utils.CollectionUtils;
import com.jaldabex.view.component.BaseView;

import java.util.ArrayList;

/**
 * Asks for exactly the chart's computed size and ignores measure specs. From the top, the layout
 * stacks the title block, the Y axis, the band of X-axis captions and the legend band.
 */
public class BarChart extends BaseView {

    // 主纵坐标轴高度
    private float mAxisYHeight;
    // 主纵坐标轴开始位置，这里控制Y轴向顶部的距离
    private float mAxisYTop;
    // 主横坐标轴长度
    private float mAxisXLength = DEFAULT_AXIS_X_LENGTH;
    // 主横坐标轴末尾位置，这里控制X轴到最右侧距离
    private float mAxisXRight;
    // 主坐标轴的宽度
    private float mAxisWidth;
    // 主坐标轴颜色
    private int mAxisColor;
    // 主坐标轴字体大小
    private float mAxisTextSize;
    // 主坐标轴字体颜色
    private int mAxisTextColor;
    // 主标题
    private String mTitle;
    // 主标题字体大小
    private float mTitleTextSize;
    // 主标题字体颜色
    private int mTitleTextColor;
    // 主标题顶部
    private float mTitleTop;
    // 主标题底部
    private float mTitleBottom;
    // X轴title顶部高度
    private float mXTitleTop;
    // X轴title底部高度
    private float mXTitleBottom;
    // Y轴title左边间距
    private float mYTitleLeft;
    // Y轴title右边间距
    private float mYTitleRight;
    // 标尺线条@数量
    private int mLatitudeNum;
    // Y轴标尺最大值
    private int mLatitudeMaxValue = 12;
    // 标尺线的颜色
    private int mLatitudeColor;
    // 标尺线的宽度
    private float mLatitudeWidth;
    // 表示柱体集合
    private ArrayList<BarChartItem> mBarItems;
    // 柱体的宽度
    private float mBarWidth;
    // 一组柱体中左侧柱体开头的横向起点偏移量
    private float mBarLeft;
    // 一组柱体中右侧柱体终点的横向末尾偏移量
    private float mBarRight;
    // 柱体上文字大小
    private float mBarTextSize;
    // 柱体上文字颜色
    private int mBarTextColor;
    // 柱体上文字距离柱体顶部的距离
    private float mBarTextBottom;
    // 描述图形集合
    private ArrayList<BarChartDescItem> mDescItems;
    // 描述图标宽度
    private float mDescIconWidth;
    // 描述标题字体大小
    private float mDescTextSize;
    // 描述标题字体颜色
    private int mDescTextColor;
    // 描述图形与描述标题的间距
    private float mDescCircleRight;
    // 每个描述的间距
    private float mDescRight;
    // 描述的顶部
    private float mDescTop;

    // 相邻标尺线之间的间距
    private float mLatitudeOffset;
    // 描述标题的最大文字高度
    private float mDescTitleMaxHeight;
    /**
     * Built once in init; drawing changes colour, shader or path effect on some of them, so each
     * keeps whatever the last draw set.
     */
    private Paint mLatitudePaint;
    private Paint mTitlePaint;
    private Paint mDescIconPaint;
    private Paint mDescIconStrokePaint;
    private Paint mBarPaint;
    private Paint mBarTextPaint;
    private Paint mBarStrokePaint;
    private Paint mAxisTextPaint;
    private Paint mAxisPaint;
    private Paint mDescTextPaint;
    /**
     * Width of the widest Y ruler label, set by calculateYTitleMaxWidth; labels are centred in a
     * column this wide, and the column adds to the chart width.
     */
    private float mYTitleMaxWidth;
    /**
     * Height of the tallest group caption, measured with the axis text paint; it places the
     * caption baseline below the X axis and adds to the height of the caption band.
     */
    private float mBarTextMaxHeight;

    /**
     * 虚线效果
     */
    public static final PathEffect DEFAULT_DASH_EFFECT = new DashPathEffect(
            new float[]{3, 3, 3, 3}, 1);

    private static final float DEFAULT_Y_TITLE_WIDTH = 50;

    // default values
    private static final float DEFAULT_TITLE_TOP = 0;
    private static final float DEFAULT_TITLE_BOTTOM = 0;
    private static final float DEFAULT_TITLE_TEXT_SIZE = 16;
    private static final int DEFAULT_TITLE_TEXT_COLOR = 0xFF000000;
    private static final int DEFAULT_AXIS_TEXT_COLOR = 0xFF000000;
    private static final int DEFAULT_AXIS_COLOR = 0xFF000000;
    private static final float DEFAULT_AXIS_WIDTH = 1;
    /**
     * Used as the X-axis length while no bar groups are set.
     */
    private static final float DEFAULT_AXIS_X_LENGTH = 600;
    private static final float DEFAULT_AXIS_TEXT_SIZE = 14;
    private static final int DEFAULT_LATITUDE_COLOR = 0xFF888888;
    private static final float DEFAULT_LATITUDE_WIDTH = 1;
    private static final int DEFAULT_LATITUDE_MAX_VALUE = 12; // 最大的（bar）值
    private static final float DEFAULT_BAR_WIDTH = 50;
    private static final float DEFAULT_BAR_RIGHT = 0;
    private static final float DEFAULT_BAR_LEFT = 0;
    private static final float DEFAULT_DESC_TEXT_SIZE = 16;
    private static final int DEFAULT_DESC_TEXT_COLOR = 0xFF888888;
    private static final float DEFAULT_X_TITLE_TOP = 0;
    private static final float DEFAULT_X_TITLE_BOTTOM = 0;
    private static final float DEFAULT_DESC_CIRCLE_RIGHT = 10;
    private static final float DEFAULT_DESC_RIGHT = 10;
    /**
     * Read in initAttributes as the default side length of the legend icon.
     */
    private static final float DEFAULT_DESC_CIRCLE_RADIUS = 10;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Order matters: calculateYTitleMaxWidth reads the mLatitudeMaxValue that calculateAboutBars
     * sets. The list is stored as given, so later edits to it are drawn without these values being
     * recomputed.
     */
    public void setBars(ArrayList<BarChartItem> barItems) {
        mBarItems = barItems;
        calculateAsisXLength();
        calculateAboutBars();
        calculateYTitleMaxWidth();
    }

    /**
     * Recomputes the legend text height with mDescTextPaint from init; a null or empty list keeps
     * the previous height.
     */
    public void setBarDescs(ArrayList<BarChartDescItem> barDescs) {
        mDescItems = barDescs;
        calculateAboutBarDescs();
    }

    @Override
    protected void initAttributes(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            // Each value falls back to its default when the attribute is absent. With attrs null
            // none of this runs, and every field keeps its Java default, so mLatitudeNum stays 0.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.BarChart, defStyle, 0);
            // 主坐标轴宽度
            mAxisWidth = typedArray.getDimension(
                    R.styleable.BarChart_bc_axis_width, DEFAULT_AXIS_WIDTH);
            // 主坐标轴颜色
            mAxisColor = typedArray.getColor(
                    R.styleable.BarChart_bc_axis_color, DEFAULT_AXIS_COLOR);
            // 主纵坐标轴高度
            mAxisYHeight = typedArray.getDimension(
                    R.styleable.BarChart_bc_axis_y_height, 0);
            // 主纵坐标轴顶部在Y轴的位置
            mAxisYTop = typedArray.getDimension(
                    R.styleable.BarChart_bc_axis_y_top, 0);
            // 主横坐标轴右侧延伸的距离
            mAxisXRight = typedArray.getDimension(
                    R.styleable.BarChart_bc_x_right, 0);
            // 主坐标轴字体大小
            mAxisTextSize = typedArray.getDimension(
                    R.styleable.BarChart_bc_axis_text_size,
                    DEFAULT_AXIS_TEXT_SIZE);
            // 主坐标轴文字颜色
            mAxisTextColor = typedArray.getColor(
                    R.styleable.BarChart_bc_axis_text_color,
                    DEFAULT_AXIS_TEXT_COLOR);
            // 主标题
            mTitle = typedArray.getString(R.styleable.BarChart_bc_title);
            // 主标题字体大小
            mTitleTextSize = typedArray.getDimension(
                    R.styleable.BarChart_bc_title_text_size,
                    DEFAULT_TITLE_TEXT_SIZE);
            // 主标题文字颜色
            mTitleTextColor = typedArray.getColor(
                    R.styleable.BarChart_bc_title_text_color,
                    DEFAULT_TITLE_TEXT_COLOR);
            // title 顶部到View边缘的距离
            mTitleTop = typedArray.getDimension(
                    R.styleable.BarChart_bc_title_top, DEFAULT_TITLE_TOP);
            // title 底部到柱状图的距离
            mTitleBottom = typedArray.getDimension(
                    R.styleable.BarChart_bc_title_bottom, DEFAULT_TITLE_BOTTOM);
            // X坐标Title顶部高度
            mXTitleTop = typedArray.getDimension(
                    R.styleable.BarChart_bc_x_title_top, DEFAULT_X_TITLE_TOP);
            // X坐标Title底部高度
            mXTitleBottom = typedArray.getDimension(
                    R.styleable.BarChart_bc_x_title_bottom,
                    DEFAULT_X_TITLE_BOTTOM);
            // Y坐标Title左侧宽度
            mYTitleLeft = typedArray.getDimension(
                    R.styleable.BarChart_bc_y_title_left, 0);
            // Y坐标Title右侧宽度
            mYTitleRight = typedArray.getDimension(
                    R.styleable.BarChart_bc_y_title_right, 0);
            // 标尺线@数量
            mLatitudeNum = typedArray.getInteger(
                    R.styleable.BarChart_bc_latitude_num, 4);
            // 标尺线颜色
            mLatitudeColor = typedArray.getColor(
                    R.styleable.BarChart_bc_latitude_color,
                    DEFAULT_LATITUDE_COLOR);
            // 标尺线宽度
            mLatitudeWidth = typedArray.getDimension(
                    R.styleable.BarChart_bc_latitude_width,
                    DEFAULT_LATITUDE_WIDTH);
            // Legend(描述)离顶部的距离
            mDescTop = typedArray.getDimension(
                    R.styleable.BarChart_bc_desc_top, 0);
            // Legend(描述)中文字大小
            mDescTextSize = typedArray.getDimension(
                    R.styleable.BarChart_bc_desc_text_size,
                    DEFAULT_DESC_TEXT_SIZE);
            // Legend(描述)中描述颜色
            mDescTextColor = typedArray.getColor(
                    R.styleable.BarChart_bc_desc_text_color,
                    DEFAULT_DESC_TEXT_COLOR);
            // Legend(描述)之间的横向间距
            mDescRight = typedArray.getDimension(
                    R.styleable.BarChart_bc_desc_right, DEFAULT_DESC_RIGHT);
            // Legend(描述)中图标的宽度(与高度同)
            mDescIconWidth = typedArray.getDimension(
                    R.styleable.BarChart_bc_desc_icon_width,
                    DEFAULT_DESC_CIRCLE_RADIUS);
            // Legend(描述)中图标与Title之间的间距
            mDescCircleRight = typedArray.getDimension(
                    R.styleable.BarChart_bc_desc_icon_right,
                    DEFAULT_DESC_CIRCLE_RIGHT);
            // 柱体的宽度
            mBarWidth = typedArray.getDimension(
                    R.styleable.BarChart_bc_bar_width, DEFAULT_BAR_WIDTH);
            // 一组柱体中单个bar左侧距离起始点的距离偏移
            mBarLeft = typedArray.getDimension(
                    R.styleable.BarChart_bc_bar_left, DEFAULT_BAR_LEFT);
            // 一组柱体中单个bar右侧距离起始点的距离偏移
            mBarRight = typedArray.getDimension(
                    R.styleable.BarChart_bc_bar_right, DEFAULT_BAR_RIGHT);
            // Bar上显示的数字大小
            mBarTextSize = typedArray.getDimension(
                    R.styleable.BarChart_bc_bar_text_size,
                    DEFAULT_AXIS_TEXT_SIZE);
            // Bar上显示的数字颜色
            mBarTextColor = typedArray.getColor(
                    R.styleable.BarChart_bc_bar_text_color,
                    DEFAULT_AXIS_TEXT_COLOR);
            // bar中显示的数字中底部到柱体顶部的距离
            mBarTextBottom = typedArray.getDimension(
                    R.styleable.BarChart_bc_bar_text_bottom, 0);
            // Returns the TypedArray for reuse, so no getter may run on it after this.
            typedArray.recycle();
        }
    }

    @Override
    protected void init(Context context) {
        // Must follow attribute reading, since the ruler spacing and every paint depend on those
        // values. Example: a 300 px Y axis with 4 ruler lines gives 3 gaps of 100 px.
        super.init(context);
        // Y轴划分为(mLatitudeNum - 1)份，得到相邻标尺线的间距
        mLatitudeOffset = mAxisYHeight / (mLatitudeNum - 1);
        // title
        mTitlePaint = buildPaint(Paint.Style.FILL, 0, mTitleTextColor);
        mTitlePaint.setTextSize(mTitleTextSize);
        // 主轴
        mAxisPaint = buildPaint(Paint.Style.FILL, 0, mAxisColor);
        // 标尺线
        mLatitudePaint = buildPaint(Paint.Style.FILL,
                mLatitudeWidth, mLatitudeColor);
        // 主轴文字
        mAxisTextPaint = buildPaint(Paint.Style.FILL, 0, mAxisTextColor);
        mAxisTextPaint.setTextSize(mAxisTextSize);
        // Bar
        mBarPaint = buildPaint(Paint.Style.FILL, 0, 0xFF0000FF);
        mBarStrokePaint = buildPaint(Paint.Style.STROKE, 0, 0);
        // drawBars replaces this colour with each bar's start colour.
        mBarTextPaint = buildPaint(Paint.Style.FILL, 0, mBarTextColor);
        mBarTextPaint.setTextSize(mBarTextSize);
        // Desc
        mDescIconPaint = buildPaint(Paint.Style.FILL, 0, mBarTextColor);
        mDescIconStrokePaint = buildPaint(Paint.Style.STROKE, 0, mBarTextColor);
        mDescTextPaint = buildPaint(Paint.Style.FILL, 0, mDescTextColor);
        mDescTextPaint.setTextSize(mDescTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every helper works out positions from getWidth through getChartStartX, so the chart
        // stays centred when the view is wider than its measured size.
        super.onDraw(canvas);
        // 绘制title
        drawTitle(canvas);
       // 绘制标尺
        drawLatitudeTitle(canvas);
        // 绘制bars
        drawBars(canvas);
        // 绘制描述信息
        drawDesc(canvas);
    }

    @Override
    protected int measureHeight(int measureSpec) {
        // Ignores the measure spec and returns the full computed chart height, rounded to whole
        // pixels.
        return Math.round(getChartHeight());
    }

    @Override
    protected int measureWidth(int measureSpec) {
        // Likewise returns the computed chart width whatever the parent's constraints are.
        return Math.round(getChartWidth());
    }

    private void drawTitle(Canvas canvas) {
        if (isTitleDisplay()) {
            // Centres the title within the chart's own width, not the view's; its baseline sits
            // one text height below mTitleTop.
            float x = getChartStartX() + (getChartWidth() - mTitlePaint.measureText(mTitle)) / 2;
            float y = mTitleTop + measureTextHeight(mTitlePaint, mTitle);
            canvas.drawText(mTitle, x, y, mTitlePaint);
        }
    }

    /**
     * 画x轴
     *
     * @param canvas
     */
    private void drawAxisX(Canvas canvas) {
        // Runs along the bar baseline at the bottom of the Y axis, spanning the bars plus the
        // mAxisXRight extension.
        float startX = getAxisXStartPosition();
        float startY = getAxisYEndPosition();
        canvas.drawLine(startX, startY, startX + getXLength(), startY, mAxisPaint);
    }

    /**
     * 绘制Y轴
     *
     * @param canvas
     */
    private void drawAxisY(Canvas canvas) {
        // Runs from just below the title block down through mAxisYTop plus mAxisYHeight to the bar
        // baseline.
        float startX = getAxisXStartPosition();
        float startY = getAxisYStartPosition();
        canvas.drawLine(startX, startY, startX, startY + getAxisYLength(), mAxisPaint);
    }

    /**
     * 绘制标尺线
     *
     * @param canvas
     */
    private void drawLatitudeLine(Canvas canvas) {
        if (mLatitudeNum == 0) {
            return;
        }
        float startX = getAxisXStartPosition();
        float startY = getAxisYEndPosition();
        float xLength = getXLength();
        // Index 0 is skipped because that line would lie on the X axis. Each later line moves up
        // one mLatitudeOffset, dashed at odd indices and solid at even ones. Example: 4 lines give
        // dashed at 1, solid at 2 and dashed at 3.
        for (int index = 0; index < mLatitudeNum; index++) {
            if (index != 0) {
                startY = startY - mLatitudeOffset;
                if (index % 2 == 0) {
                    mLatitudePaint.setPathEffect(null);
                } else {
                    mLatitudePaint.setPathEffect(DEFAULT_DASH_EFFECT);
                }
                canvas.drawLine(startX, startY, startX + xLength, startY, mLatitudePaint);
            }
        }
    }

    /**
     * 绘制Y轴的标尺
     *
     * @param canvas
     */
    private void drawLatitudeTitle(Canvas canvas) {
        if (mLatitudeNum == 0) {
            return;
        }
        float axisYEnd = getAxisYEndPosition();
        // Integer step between labels. calculateAboutBars keeps mLatitudeMaxValue divisible by
        // mLatitudeNum - 1, so the top label equals the maximum. Example: a maximum of 63 with 4
        // lines gives a step of 21 and labels 0, 21, 42, 63.
        int offset = mLatitudeMaxValue / (mLatitudeNum - 1);
        // Left edge of the label column, which spans mYTitleLeft, mYTitleMaxWidth and mYTitleRight
        // to the left of the Y axis.
        float startX = getAxisXStartPosition() - getAxisYTitleWidth() + mYTitleLeft;
        for (int index = 0; index < mLatitudeNum; index++) {
            float startY = axisYEnd - index * mLatitudeOffset;
            String title = (index * offset) + "";
            float size = mAxisTextPaint.measureText(title);
            // Each label is centred within the width of the widest label.
            float xOffset = (mYTitleMaxWidth - size) / 2;
            float yOffset = measureTextHeight(mAxisTextPaint, title) / 2;
            // Moving the baseline down by half the text height centres the label on its ruler
            // line.
            startY = startY + yOffset;
            canvas.drawText(title, startX + xOffset, startY, mAxisTextPaint);
        }
    }

    private void drawBars(Canvas canvas) {
        if (CollectionUtils.isEmpty(mBarItems)) {
            return;
        }
        // 柱体绘制起始点(此时为X轴)
        float startX = getAxisXStartPosition();
        // 柱体绘制Y轴
        float barBottom = getAxisYEndPosition();
        // 描述文字绘制Y轴
        float texty = mAxisWidth + barBottom + mXTitleTop;
        // 每单位数值对应的像素高度
        float offset = mLatitudeOffset / (mLatitudeMaxValue / (mLatitudeNum - 1f));
        // Pixels per unit are one ruler gap divided by the value step, so bar tops line up with
        // the labels. Example: 100 px gaps and a maximum of 60 over 3 gaps give 20 per gap and 5
        // px per unit, so a count of 30 rises 150 px. startX carries on between groups, so the
        // groups sit side by side.
        for (BarChartItem item : mBarItems) {
            // A group with no bars is skipped whole, adding no left offset and no caption.
            if (CollectionUtils.isEmpty(item.getItems())) {
                continue;
            }
            // Each group starts after its own left offset; barsStartX keeps that start for
            // centring the caption.
            startX = startX + mBarLeft;
            float barsStartX = startX;
            for (BarItem bar : item.getItems()) {
                float top = barBottom - bar.getCount() * offset;
                float right = startX + mBarWidth;
                // 默认颜色是白色
                mBarPaint.setColor(0xFFFFFFFF);
                // 将起点终点、起点终点颜色、以及渲染的样式
                Shader barShader = new LinearGradient(startX, top, right, barBottom,
                        bar.getColorStart(), bar.getColorEnd(), Shader.TileMode.CLAMP);
                // The gradient runs from the bar's start colour at the top-left corner to its end
                // colour at the bottom-right and is clamped outside that span. The opaque white
                // set just before only gives full alpha, because the shader supplies the colours.
                mBarPaint.setShader(barShader);
                canvas.drawRect(startX, top, right, barBottom, mBarPaint);
                // The count label takes the bar's start colour, is centred over the bar and has
                // its baseline mBarTextBottom above the bar top.
                if (bar.isDisplayCount()) {
                    String title =  bar.getCount() + "";
                    mBarTextPaint.setTextSize(mBarTextSize);
                    mBarTextPaint.setColor(bar.getColorStart());
                    // 计算文字位置
                    float textX = startX + (mBarWidth - mBarTextPaint.measureText(title)) / 2;
                    float textY = top - mBarTextBottom;
                    canvas.drawText(title, textX, textY, mBarTextPaint);
                }
                // 更新X轴距离
                startX = right;
                // The next bar starts after this bar's right offset; calculateAsisXLength counts
                // the same width and offset for each bar.
                startX = startX + mBarRight;
            }
            // 绘制title
            float xOffset = mAxisTextPaint.measureText(item.getTitle());
            // Centres the caption under the bars' combined width, which leaves out the mBarRight
            // gaps. Example: two 50 px bars and a 40 px caption start the caption 30 px right of
            // barsStartX.
            float textStartX = barsStartX
                    + (mBarWidth * item.getItems().size() - xOffset) / 2;
            // The baseline sits mBarTextMaxHeight below texty, which is below the axis stroke and
            // mXTitleTop, so captions of different heights share one baseline.
            canvas.drawText(item.getTitle(), textStartX, texty + mBarTextMaxHeight, mAxisTextPaint);
        }
    }

    private void drawDesc(Canvas canvas) {
        if (CollectionUtils.isEmpty(mDescItems)) {
            return;
        }
        int descSize = mDescItems.size();
        // Total legend width: an icon and its gap for each item, the gaps between items, then the
        // width of every title. Example: two items with 10 px icons, 10 px gaps and titles 40 and
        // 60 px wide give 2*20 + 10 + 100 = 150.
        float descWitdh = descSize * (mDescIconWidth + mDescCircleRight);
        descWitdh += (descSize - 1) * mDescRight;
        for (BarChartDescItem desc : mDescItems) {
            descWitdh += mDescTextPaint.measureText(desc.getTitle());
        }
        // Right-aligns the legend to the chart's right edge.
        float x = getChartStartX() + (getChartWidth() - descWitdh);
        // The legend row starts below the band of X-axis captions, plus mDescTop.
        float startY = getAxisYEndPosition() + getAxisXTitleHeight()
                + mDescTop;
        for (BarChartDescItem desc : mDescItems) {
            // Each item repaints the shared icon paint with its own colour.
            mDescIconPaint.setColor(desc.getColor());
            // 设置y
            float top = startY
                    + (Math.max(mDescIconWidth, mDescTitleMaxHeight
                    + mDescTextPaint.getFontMetricsInt().bottom) - mDescIconWidth) / 2;
            // When the text block (tallest title plus font descent) is taller than the icon, the
            // icon moves down by half the difference to centre it; otherwise it sits at startY.
            canvas.drawRect(x, top, x + mDescIconWidth, top + mDescIconWidth, mDescIconPaint);
            x = x + mDescIconWidth;
            x = x + mDescCircleRight;
            // 设置y
            canvas.drawText(desc.getTitle(), x, mDescTitleMaxHeight + startY,
                    mDescTextPaint);
            // Advances past this title and the gap before the next item, matching the width summed
            // above.
            x = x + mDescTextPaint.measureText(desc.getTitle()) + mDescRight;
        }
    }

    private float getChartWidth() {
        // The X axis with its extension, the Y label column and one axis stroke width.
        float width = getXLength() + getAxisYTitleWidth() + mAxisWidth;
        return width;
    }

    private float getChartHeight() {
        // Adds the title block, the Y axis with its stroke, the band of X-axis captions and the
        // legend band; the legend band is counted even with no legend items.
        float height = 0;
        // 标题
        height += getTitleHeight();
        // Y轴坐标系
        height += (getAxisYLength() + mAxisWidth + getAxisXTitleHeight());
        // 描述
        height += getDescHeight();
        return height;
    }

    /**
     * 根据控件宽度设置布局位置
     *
     * @return
     */
    private float getChartStartX() {
        float width = getWidth();
        float chartLength = getChartWidth(); // 包括左右Label、主简单坐标轴、右侧偏移距离出来的的长度
        // Splits the spare width equally on both sides; a view narrower than the chart gives a
        // negative start.
        return (width - chartLength) / 2;
    }

    private float getTitleHeight() {
        // Without a title the height is zero, margins included; otherwise it is the margins, the
        // text height and the font descent.
        return isTitleDisplay() ? mTitleTop
                + mTitleBottom
                + measureTextHeight(mTitlePaint, mTitle)
                + mTitlePaint.getFontMetrics().bottom : 0;
    }

    private float getDescHeight() {
        // mDescTitleMaxHeight stays 0 until setBarDescs measures a title, leaving only mDescTop
        // and the font descent.
        return mDescTop + mDescTitleMaxHeight
                + mDescTextPaint.getFontMetrics().bottom;
    }

    private float getAxisXStartPosition() {
        // Adding half the stroke width makes a line of width mAxisWidth centred on this x begin
        // right at the edge of the label column.
        float postX = getChartStartX() + getAxisYTitleWidth()
                + mAxisWidth / 2;
        return postX;
    }

    private void calculateAsisXLength() {
        // With no groups the axis falls back to its default length.
        if (CollectionUtils.isEmpty(mBarItems)) {
            mAxisXLength = DEFAULT_AXIS_X_LENGTH;
            return;
        }
        mAxisXLength = 0;
        // 视图中总共有几组，一组中有几个bar
        for (BarChartItem item : mBarItems) {
            mAxisXLength = mAxisXLength + item.getItems().size() * (mBarWidth + mBarRight);
        }
        // The length holds one mBarWidth and one right offset per bar, as drawBars draws them, and
        // one left offset per group. For example, 3 groups of one bar of width 50 with left 10
        // give 180.
        mAxisXLength = mAxisXLength + mBarItems.size() * mBarLeft;
    }

    private float getXLength() {
        // Adds the extra mAxisXRight beyond the last bar.
        return mAxisXLength + mAxisXRight;
    }

    private float getAxisXEndPosition() {
        return getAxisXStartPosition() + getXLength();
    }

    private float getAxisXTitleHeight() {
        // title 的顶部、底部距离加上X轴下标文字的最大高度，再加上字体底部
        float height = mXTitleTop + mXTitleBottom + mBarTextMaxHeight;
        float bottom = mAxisTextPaint.getFontMetrics().bottom;
        return height + bottom;
    }

    private float getAxisYStartPosition() {
        // The Y axis begins right below the title block, so the plot area moves down by the title
        // height.
        return getTitleHeight();
    }

    private float getAxisYLength() {
        // mAxisYTop adds space above the top ruler line, because the ruler gaps divide only
        // mAxisYHeight.
        return mAxisYHeight + mAxisYTop;
    }

    private float getAxisYEndPosition() {
        // Bottom of the Y axis; the X axis and every bar baseline sit here.
        return getAxisYStartPosition() + getAxisYLength();
    }

    private float getAxisYTitleWidth() {
        return mYTitleRight + mYTitleMaxWidth + mYTitleLeft;
    }

    private boolean isTitleDisplay() {
        // A blank or whitespace-only title counts as absent.
        return mTitle != null && mTitle.trim().length() > 0;
    }

    private void calculateAboutBars() {
        // With no groups, the previous maximum and caption height are kept.
        if (CollectionUtils.isEmpty(mBarItems)) {
            return;
        }
        // bar中数字最大的值
        int maxCount = 0;
        // X轴下标文字的最大高度
        mBarTextMaxHeight = 0;
        // Finds the largest count among all bars and the tallest group caption, measured with the
        // axis text paint from init.
        for (BarChartItem barChartItem : mBarItems) {
            for (BarItem bar : barChartItem.getItems()) {
                maxCount = Math.max(bar.getCount(), maxCount);
            }
            // 计算字高度
            mBarTextMaxHeight = Math.max(mBarTextMaxHeight, measureTextHeight(mAxisTextPaint,
                    barChartItem.getTitle()));
        }
        // 计算最大Y值,向上取整到25的倍数,并调整为可被标尺份数整除
        // All zero rounds up to 25 as well, so the scale has a height per unit.
        if (maxCount > 0 && maxCount % 25 == 0) {
            mLatitudeMaxValue = maxCount;
        } else {
            // Examples: a maximum of 37 becomes 50, and 50 stays 50 through the branch above.
            mLatitudeMaxValue = ((maxCount / 25) + 1) * 25;
        }
        // The maximum is then raised to a multiple of the gap count. Dropping the remainder and
        // adding 5 gaps keeps it divisible, and since the remainder is less than one gap, the
        // value never goes down. Example: 50 with 4 lines (3 gaps) leaves remainder 2, giving 50 -
        // 2 + 15 = 63.
        int temp = mLatitudeMaxValue % (mLatitudeNum - 1);
        if (temp != 0) {
            mLatitudeMaxValue = mLatitudeMaxValue - temp + 5 * (mLatitudeNum - 1);
        }
    }

    private void calculateAboutBarDescs() {
        if (CollectionUtils.isEmpty(mDescItems)) {
            return;
        }
        // 字高度
        mDescTitleMaxHeight = 0;
        // Keeps the tallest legend title, which sets both the text baseline and the height of the
        // legend band.
        for (BarChartDescItem desc : mDescItems) {
            mDescTitleMaxHeight = Math.max(mDescTitleMaxHeight,
                    measureTextHeight(mDescTextPaint, desc.getTitle()));
        }
    }

    private void calculateYTitleMaxWidth() {
        // Resetting first lets a smaller maximum shrink the column.
        mYTitleMaxWidth = 0;
        if (mLatitudeNum != 0) {
            int offset = mLatitudeMaxValue / (mLatitudeNum - 1);
            // Measures the same labels that drawLatitudeTitle draws, so every label fits in the
            // column. Example: a maximum of 63 with 4 lines measures 0, 21, 42 and 63.
            for (int index = 0; index < mLatitudeNum; index++) {
                String title = (index * offset) + "";
                mYTitleMaxWidth = Math.max(mYTitleMaxWidth, mAxisTextPaint.measureText(title));
            }
        }
    }
}
