/*
 * Holds a platform ID and model string bound to XML elements by the Simple XML framework. Both
 * elements are optional, so a missing one leaves the int at 0 and the String null.
 */
package com.pelnezo.ivms8700.modelaccess.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ModelAccessInfoParam {

    public static final String TAG = ModelAccessInfoParam.class.getSimpleName();

    @Element(required = false)
    private int PlatformId;
    @Element(required = false)
    private String Model;

    public int getPlatformId() {
        return PlatformId;
    }

    public void setPlatformId(int platformId) {
        PlatformId = platformId;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    @Override
    public String toString() {
        return "ModelAccessInfoParam [PlatformId=" + PlatformId + ", Model="
                + Model + "]";
    }

}
