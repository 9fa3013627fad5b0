/*
 * A plain holder for one home grid cell, with no logic. The int fields read 0 and the others null
 * until they are set.
 */
package com.pelnezo.ivms8700.home;

/**
 * 首页九宫格的一项
 */
public class HomeItemInfo {

    /** 模块 ID */
    private int id;
    /** 显示名称 */
    private String name;
    /** 图标资源 */
    private int icon;
    /** 点击进入的界面 */
    private Class<?> action;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * The class that the cell opens when tapped, stored as given.
     */
    public Class<?> getAction() {
        return action;
    }

    public void setAction(Class<?> action) {
        this.action = action;
    }
}
