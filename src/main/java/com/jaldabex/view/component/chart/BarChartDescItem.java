/*
 * Legend entry that pairs a caption with the colour int of its block, both fixed at construction.
 */
package com.jaldabex.view.component.chart;

/**
 * 图例：颜色块与说明文字
 */
public class BarChartDescItem {

    private String title;
    private int color;

    public BarChartDescItem(String title, int color) {
        this.title = title;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }
}
