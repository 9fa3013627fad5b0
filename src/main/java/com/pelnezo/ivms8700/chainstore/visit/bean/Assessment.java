/*
 * Holds the description text of one assessment item, which the list adapter shows.
 */
package com.pelnezo.ivms8700.chainstore.visit.bean;

/**
 * 评估项
 */
public class Assessment {
    private String description;

    public String getDescription() {
        return description;
    }
}
