/*
 * Holds a map ID paired with the server it belongs to, plus the auto-assigned row id.
 * LastMapInfoDao stores it as plain fields in the LAST_MAP_INFO table.
 */
package com.pelnezo.ivms8700.db.dao;

/**
 * 实体类：各服务器最后打开的地图
 */
public class LastMapInfo {

    private Long id; //主键
    private String ID; //地图ID
    private String Server; //服务器

    public LastMapInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getServer() {
        return Server;
    }

    public void setServer(String server) {
        Server = server;
    }
}
