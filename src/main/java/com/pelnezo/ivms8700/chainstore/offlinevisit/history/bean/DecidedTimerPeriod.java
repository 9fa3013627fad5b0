/*
 * One plan period: its ID, its name and the stores under it. The store list starts as an empty
 * ArrayList. getStoreList returns that live list, so callers can add to it directly, while
 * setStoreList swaps the reference.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已评巡店历史的一个计划时间段及其下属门店
 */
public class DecidedTimerPeriod {
    private String planID;
    private String planName;
    /**
     * The empty default keeps child counts at 0 rather than failing before a list is set.
     */
    private List<PeriodStoresJsonBean.Store> storeList = new ArrayList<PeriodStoresJsonBean.Store>();

    public DecidedTimerPeriod(String planID, String planName) {
        this.planID = planID;
        this.planName = planName;
    }

    public String getPlanID() {
        return planID;
    }

    public String getPlanName() {
        return planName;
    }

    public List<PeriodStoresJsonBean.Store> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<PeriodStoresJsonBean.Store> storeList) {
        this.storeList = storeList;
    }
}
