/*
 * Holds one bar's value and the start and end colours of its gradient, fixed at construction. Only
 * the flag for drawing the value above the bar can change later.
 */
package com.jaldabex.view.component.chart;

/**
 * 单个柱体：数值与渐变的起止颜色
 */
public class BarItem {

    private int count;
    private int colorStart;
    private int colorEnd;
    // 是否在柱体上方显示数值
    private boolean displayCount;

    /**
     * displayCount starts false, so the value stays hidden until setDisplayCount(true).
     */
    public BarItem(int count, int colorStart, int colorEnd) {
        this.count = count;
        this.colorStart = colorStart;
        this.colorEnd = colorEnd;
    }

    public int getCount() {
        return count;
    }

    public int getColorStart() {
        return colorStart;
    }

    public int getColorEnd() {
        return colorEnd;
    }

    public boolean isDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(boolean displayCount) {
        this.displayCount = displayCount;
    }
}
