package com.pelnezo.ivms8700.alarm.bean;

import java.util.ArrayList;

/**
 * Answer (JSON) with one page of the sub-systems under a control center
 */
public class SubSystemResponse {
    private int Status;
    private Params Params;

    public int getStatus() {
        return Status;
    }

    public Params getParams() {
        return Params;
    }

    public static class Params {
        /** total count of sub-systems */
        private int total;
        private ArrayList<SubSystemAndDefenceBean> list;

        public int getTotal() {
            return total;
        }

        public ArrayList<SubSystemAndDefenceBean> getList() {
            return list;
        }
    }
}
