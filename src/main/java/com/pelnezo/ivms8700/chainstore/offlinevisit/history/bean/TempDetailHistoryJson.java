/*
 * Holds a detail response whose params carry an assessment text and a list of URLs, alongside the
 * status and description. Setters store the values and getters return them unchanged.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean;

import java.util.List;

public class TempDetailHistoryJson {

    private int Status;
    private String Description;
    private ParamsEntity Params;

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setParams(ParamsEntity Params) {
        this.Params = Params;
    }

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public ParamsEntity getParams() {
        return Params;
    }

    public static class ParamsEntity {
        private String assessment;
        /**
         * The setter keeps the very list passed in, so later changes to that list show through
         * getUrls; it is null until set.
         */
        private List<String> urls;

        public void setAssessment(String assessment) {
            this.assessment = assessment;
        }

        public void setUrls(List<String> urls) {
            this.urls = urls;
        }

        public String getAssessment() {
            return assessment;
        }

        public List<String> getUrls() {
            return urls;
        }
    }
}
