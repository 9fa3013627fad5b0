/*
 * Read-only holder for the platform's JSON reply about password strength: a Status code with its
 * Description, plus a nested Params whose minimum password level is an int that reads 0 until a
 * value is assigned.
 */
package com.pelnezo.ivms8700.login.bean;

/**
 * 获取平台密码强度要求的应答(JSON)
 */
public class FetchPswdLevelResponse {
    private int Status;
    private String Description;
    private Params Params;

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public Params getParams() {
        return Params;
    }

    public static class Params {
        /** 平台要求的最低密码等级 */
        private int platformPasswordLevel;

        public int getPlatformPasswordLevel() {
            return platformPasswordLevel;
        }
    }
}
