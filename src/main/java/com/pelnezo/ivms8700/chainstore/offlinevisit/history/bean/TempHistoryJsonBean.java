/*
 * Holds a response listing stores: a status, a description and a params object with a count and a
 * list of store entries. Each entry has a store ID, a name, a result ID and a date string. The
 * nested TempStore here is a separate type from the top-level TempStore class in this package,
 * which checks its fields; this one accepts any value, including null.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean;

import java.util.List;

public class TempHistoryJsonBean {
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
        /**
         * Set on its own, so it need not match stores.size().
         */
        private int counts;
        private List<TempStore> stores;

        public void setCounts(int counts) {
            this.counts = counts;
        }

        public void setStores(List<TempStore> stores) {
            this.stores = stores;
        }

        public int getCounts() {
            return counts;
        }

        public List<TempStore> getStores() {
            return stores;
        }

        /**
         * Date is kept as raw text; no format is parsed or checked here.
         */
        public static class TempStore {
            private String storeID;
            private String name;
            private String resultID;
            private String date;

            public void setStoreID(String storeID) {
                this.storeID = storeID;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setResultID(String resultID) {
                this.resultID = resultID;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getStoreID() {
                return storeID;
            }

            public String getName() {
                return name;
            }

            public String getResultID() {
                return resultID;
            }

            public String getDate() {
                return date;
            }
        }
    }
}
