/*
 * Data holder for a JSON reply carrying a description, a numeric status and a list of provinces,
 * each pairing one resource node with the list of city nodes under it. It has only plain getters
 * and setters, so a JSON mapper or a caller fills it field by field.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore.bean;

import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

import java.util.List;

public class CitysJsonBean {
    private String Description;
    private int Status;
    /**
     * Stays null until setParams is called; nothing here defaults it to an empty list.
     */
    private List<Province> Params;

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setParams(List<Province> Params) {
        this.Params = Params;
    }

    public String getDescription() {
        return Description;
    }

    public int getStatus() {
        return Status;
    }

    public List<Province> getParams() {
        return Params;
    }

    public static class Province{
        /**
         * 省
         */
        private SubResourceNodeBean province;
        /**
         * 省对应下面的城市
         */
        private List<SubResourceNodeBean> cities;

        public void setProvince(SubResourceNodeBean province) {
            this.province = province;
        }

        public void setCities(List<SubResourceNodeBean> cities) {
            this.cities = cities;
        }

        public SubResourceNodeBean getProvince() {
            return province;
        }

        public List<SubResourceNodeBean> getCities() {
            return cities;
        }
    }
}
