/*
 * Describes one web application menu entry: its name, icon, URL, a default-selection value and
 * whether its title is shown. Simple XML fills each field from an optional child element of the
 * same name, so the spelling TitleVisable must match the incoming XML. TitleVisable is an int and
 * reads 0 when absent; the other four are text and read null.
 */
package com.pelnezo.ivms8700.login.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * @描述 WebApp菜单
 * 
 */
@Root
public class WebApp {

    /** 默认显示 */
    @Element(required = false)
    private String AppDefaultSel;

    /** 是否显示标题 */
    @Element(required = false)
    private int TitleVisable;

    /** 菜单名称 */
    @Element(required = false)
    private String AppName;

    /** 菜单图标 */
    @Element(required = false)
    private String AppIcon;

    /** 菜单地址 */
    @Element(required = false)
    private String AppUrl;

    public String getAppDefaultSel() {
        return AppDefaultSel;
    }

    public void setAppDefaultSel(String appDefaultSel) {
        AppDefaultSel = appDefaultSel;
    }

    /**
     * A number rather than a boolean; 0 also results when the element is missing.
     */
    public int getTitleVisable() {
        return TitleVisable;
    }

    public void setTitleVisable(int titleVisable) {
        TitleVisable = titleVisable;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public String getAppIcon() {
        return AppIcon;
    }

    public void setAppIcon(String appIcon) {
        AppIcon = appIcon;
    }

    public String getAppUrl() {
        return AppUrl;
    }

    public void setAppUrl(String appUrl) {
        AppUrl = appUrl;
    }

    @Override
    public String toString() {
        return "WebApp [AppDefaultSel=" + AppDefaultSel + ", TitleVisable=" + TitleVisable + ", AppName=" + AppName
                + ", AppIcon=" + AppIcon + ", AppUrl=" + AppUrl + "]";
    }

}
