/*
 * Shape of a stores response: a status code and a Params list of entries, each with a store ID,
 * name, job ID and address as strings. The field names, including the capitalized Status and
 * Params, are read by the getters exactly as they stand. toString on an entry lists all four
 * fields.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.bean;

import java.util.List;

/**
 * 计划时间段下未巡门店列表json的实体类
 */
public class PeriodStoresJsonBean {
    private int Status;
    private List<ParamsEntity> Params;

    public int getStatus() {
        return Status;
    }

    public List<ParamsEntity> getParams() {
        return Params;
    }

    public static class ParamsEntity {
        private String storeID;
        private String name;
        private String jobID;
        private String address;

        public String getStoreID() {
            return storeID;
        }

        public String getName() {
            return name;
        }

        public String getJobID() {
            return jobID;
        }

        public String getAddress() {
            return address;
        }

        @Override
        public String toString() {
            return "ParamsEntity[storeID=" + storeID + ",name=" + name + ",jobID=" + jobID + ",address=" + address + "]";
        }
    }
}
