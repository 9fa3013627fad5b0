/*
 * Two date patterns, read through getValue: DD for the date alone, SS for date and time with
 * milliseconds.
 */
package com.pelnezo.ivms8700.util;

/**
 * 日期格式
 */
public enum DateFormater {
    DD("yyyy-MM-dd"),
    SS("yyyy-MM-dd HH:mm:ss.SSS");

    private final String value;

    DateFormater(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
