/*
 * Read-only fields of a message extension. With no setters, unfilled values stay null or 0.
 */
package com.pelnezo.ivms8700.chainstore.msg.bean;

/**
 * 连锁门店消息的扩展内容(消息详情Content中的json)
 */
public class MessageExt {
    private int subType;
    private String personName;
    private String storeName;
    private String comment;
    private String pictureUrl;

    public int getSubType() {
        return subType;
    }

    public String getPersonName() {
        return personName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getComment() {
        return comment;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
