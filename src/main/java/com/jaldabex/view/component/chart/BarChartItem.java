/*
 * One group of bars with the caption drawn under it. The list is kept by reference, so later
 * changes to it show through getItems.
 */
package com.jaldabex.view.component.chart;

import java.util.ArrayList;

/**
 * 一组柱体及其下方的标题
 */
public class BarChartItem {

    private String title;
    private ArrayList<BarItem> items;

    public BarChartItem(String title, ArrayList<BarItem> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<BarItem> getItems() {
        return items;
    }
}
