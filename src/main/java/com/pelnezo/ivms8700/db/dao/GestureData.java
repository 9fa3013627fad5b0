/*
 * Holds one stored gesture password together with the user name and server address it belongs to,
 * plus the auto-assigned row id. It has only plain fields with getters and setters, and
 * GestureDataDao moves it to and from the GESTURE_DATA table.
 */
package com.pelnezo.ivms8700.db.dao;

/**
 * 实体类：用户的手势密码（按账号和服务器区分）
 */
public class GestureData {

    private Long id; //主键
    private String Password; //手势密码（SHA-1）
    private String UserName; //账号名称
    private String ServerAddr; //服务器地址

    public GestureData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getServerAddr() {
        return ServerAddr;
    }

    public void setServerAddr(String serverAddr) {
        ServerAddr = serverAddr;
    }
}
