/*
 * Holds one scale label name, set once in the constructor.
 */
package com.jaldabex.view.component;

/**
 * 圆环刻度
 */
public class RingProgressScale {

    private String name;

    public RingProgressScale(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
