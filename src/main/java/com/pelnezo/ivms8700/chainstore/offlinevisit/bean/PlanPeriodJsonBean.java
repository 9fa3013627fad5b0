/*
 * Mirrors the reply to a plan-period list request: a status code, a description, and a Params
 * block holding a plan count and a list of plans, each with an ID and a name. It only carries
 * data, with one getter and one setter per field.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.bean;

import java.util.List;

/**
 * description: 计划时间段列表json的实体类
 */
public class PlanPeriodJsonBean {
    private int Status;
    private String Description;
    /**
     * This type is the nested PlanPeriodBean below, which inside this class shadows the separate
     * top-level PlanPeriodBean of the same package.
     */
    private PlanPeriodBean Params;

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setParams(PlanPeriodBean Params) {
        this.Params = Params;
    }

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public PlanPeriodBean getParams() {
        return Params;
    }

    public static class PlanPeriodBean {
        /**
         * Kept as its own value from the reply; nothing here checks it against the size of plans.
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
