package com.pelnezo.ivms8700.alarm.bean;

import java.util.ArrayList;

/**
 * Answer (JSON) with the defences of a region or of a sub-system
 */
public class DefenceResponse {
    private int Status;
    private ArrayList<SubSystemAndDefenceBean> Params;

    public int getStatus() {
        return Status;
    }

    public ArrayList<SubSystemAndDefenceBean> getParams() {
        return Params;
    }
}
