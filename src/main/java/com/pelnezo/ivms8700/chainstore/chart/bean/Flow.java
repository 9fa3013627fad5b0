/*
 * Read-only chart point holding a time label and an inbound count. With no setters, unfilled
 * fields stay null and 0.
 */
package com.pelnezo.ivms8700.chainstore.chart.bean;

/**
 * 客流量图表的一个点：时间及进店人数
 */
public class Flow {
    private String time;
    private long numberIn;

    public String getTime() {
        return time;
    }

    public long getNumberIn() {
        return numberIn;
    }
}
