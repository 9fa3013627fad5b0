/*
 * Carries a response made of an integer status, a description text and a list of stores. Each
 * store holds store, job and result identifiers, a display name and an integer score. Values go in
 * only through the setters and come out through the getters, with no checks, so unset fields read
 * as null or 0.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean;

import java.util.List;

public class PeriodStoresJsonBean {
    private int Status;
    private String Description;
    /**
     * Null until setParams is called; an empty list and a missing list are not told apart anywhere
     * here.
     */
    private List<Store> Params;

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setParams(List<Store> Params) {
        this.Params = Params;
    }

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public List<Store> getParams() {
        return Params;
    }

    /**
     * One store row. Score is an int, so an absent value reads as 0 rather than null.
     */
    public static class Store {
        private String storeID;
        private String name;
        private String jobID;
        private String resultID;
        private int score;

        public void setStoreID(String storeID) {
            this.storeID = storeID;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setJobID(String jobID) {
            this.jobID = jobID;
        }

        public void setResultID(String resultID) {
            this.resultID = resultID;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getStoreID() {
            return storeID;
        }

        public String getName() {
            return name;
        }

        public String getJobID() {
            return jobID;
        }

        public String getResultID() {
            return resultID;
        }

        public int getScore() {
            return score;
        }
    }
}
