/*
 * Holds one plan period, its ID and display name, together with the mutable list of stores
 * assigned to it; stores are added singly or in bulk and removed by store ID.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @Description : 用于存放plan下属的时间段的Bean类
 */
public class PlanPeriodBean {

    /**
     * plan的ID
     */
    private String planID;
    /**
     * plan的名字
     */
    private String planName;
    /**
     * plan时间段下的门店List
     */
    private List<PeriodStoresJsonBean.ParamsEntity> storeList = new ArrayList<>();


    /**
     * 构造函数,参数不能为空
     * @param planID  planID
     * @param planName planName
     */
    public PlanPeriodBean(String planID, String planName){
        // Both values are required here, and a null raises NullPointerException with a message.
        if(planID == null || planName == null)
            throw new NullPointerException("PlanPeriodBean构造函数入参为空");
        this.planID = planID;
        this.planName = planName;
    }


    public void setPlanID(String planID) {
        this.planID = planID;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanID() {
        return planID;
    }

    public String getPlanName() {
        return planName;
    }

    public List<PeriodStoresJsonBean.ParamsEntity> getStoreList() {
        // Returns the live list rather than a copy, so changes made through it are seen by every
        // holder of this bean, including adapters built from it.
        return storeList;
    }

    /**
     * 添加一个store进来
     * @param bean
     */
    public void addStore(PeriodStoresJsonBean.ParamsEntity bean){
        storeList.add(bean);
    }

    /**
     * 添加一个Collection的store
     * @param beans
     */
    public void addStoreCollection(Collection<PeriodStoresJsonBean.ParamsEntity> beans){
        storeList.addAll(beans);
    }

    /**
     * 根据storeID删除其下属的store
     * @param storeID  storeID
     * @return 删除后的List
     */
    public List<PeriodStoresJsonBean.ParamsEntity> removeStore(String storeID){
        // A null ID leaves the list untouched.
        if(storeID == null){
            return storeList;
        }

        for(int i=0;i<storeList.size();i++){
            // Only the first store whose ID equals the argument is removed, because the loop stops
            // there; later duplicates stay, and stores with a null ID never match.
            if(storeID.equals(storeList.get(i).getStoreID())){
                storeList.remove(i);
                break;
            }
        }
        // The returned list is the same instance that getStoreList gives, not a new one.
        return storeList;
    }
}
