/*
 * Holds a camera search response: a status code, a description, and Params with the overall result
 * count and one page of cameras. There are only getters, so every field keeps its default, 0 or
 * null, unless it is filled when the response is parsed.
 */
package com.pelnezo.ivms8700.resource.newinterface.bean;

import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

import java.util.ArrayList;

/**
 * 全局搜索监控点的应答(JSON): 一页监控点及总数
 */
public class SearchResourceResponse {
    private int Status;
    private String Description;
    private Params Params;

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public Params getParams() {
        return Params;
    }

    public static class Params {
        /** 搜索结果总数 */
        private int total;
        /**
         * May be null when the response carries no list; its size can be smaller than total, which
         * counts all matches.
         */
        private ArrayList<SubResourceNodeBean> list;

        public int getTotal() {
            return total;
        }

        public ArrayList<SubResourceNodeBean> getList() {
            return list;
        }
    }
}
