/*
 * Holds a response listing plans: a status, a description and a params object with a plan count
 * plus a list of plans. Each plan is a planID and planName pair. All values pass through plain
 * setters and getters, with no checks or derived values.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean;

import java.util.List;

/**
 * 计划列表json
 */
public class PlanPeriodJsonBean {

    private int Status;
    private String Description;
    /**
     * Null until setParams runs, so getParams returns null for a response that was never filled.
     */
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
        /**
         * Set independently of plans, so it may differ from plans.size(); nothing here keeps the
         * two equal.
         */
        private int planCounts;
        private List<PlansEntity> plans;

        public void setPlanCounts(int planCounts) {
            this.planCounts = planCounts;
        }

        public void setPlans(List<PlansEntity> plans) {
            this.plans = plans;
        }

        public int getPlanCounts() {
            return planCounts;
        }

        public List<PlansEntity> getPlans() {
            return plans;
        }

        /**
         * One plan entry; both strings stay null until set.
         */
        public static class PlansEntity {
            private String planID;
            private String planName;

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
        }
    }
}
