/*
 * Read-only holder for the platform's JSON reply to a captcha request: a Status code with its
 * Description, plus a nested Params pair holding the captcha text and its key; Params stays null
 * until a value is assigned to it.
 */
package com.pelnezo.ivms8700.login.bean;

/**
 * 获取验证码的应答(JSON)
 */
public class FetchCaptchaResponse {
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
        /** 验证码 */
        private String captcha;
        /** 验证码对应的 key，登录时回传 */
        private String captchaKey;

        public String getCaptcha() {
            return captcha;
        }

        public String getCaptchaKey() {
            return captchaKey;
        }
    }
}
