/*
 * Carries the login data from the platform: user and session identifiers, session lifetime, server
 * addresses, capability and permission values, the web app menu, platform id, mode, version and
 * password level, captcha values and the push server address. Simple XML fills each field from a
 * child element of the same name, except type, which comes from an attribute. All are optional, so
 * absent numbers read as 0 and absent text or objects as null. Server details may arrive under
 * either a MAG or a MAGServer element, and getMAGServer hides which one was sent.
 */
package com.pelnezo.ivms8700.login.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * @描述 用户登录相关数据结构
 * 
 */
@Root
public class LoginData{

    /** 用户ID */
    @Element(required = false)
    private String UserID;

    /** 类型 */
    @Attribute(required = false)
    private String type;

    /** 生命周期 */
    @Element(required = false)
    private long LifeTime;

    /** 会话ID */
    @Element(required = false)
    private String SessionID;

    /** 客户端软件版本 */
    @Element(required = false)
    private int AppVersion;

    /** 应用服务器地址 */
    @Element(required = false)
    private String AppServerAddr;

    /** 用户权限 */
    @Element(required = false)
    private int UserAuthority;

    /** 能力组集 */
    @Element(required = false)
    private String AppCapability;

    /** 是否能访问互联网 */
    @Element(required = false)
    private int IsInternet;

    /** 用户和服务器协商编号 */
    @Element(required = false)
    private int AppNetID;

    /** 是否token验证 */
    @Element(required = false)
    private int IsTokenVerify;

    /** MAG服务器信息 */
    @Element(required = false)
    private MAGServer MAG;
    /**
     * Second element name for the same server details; when both elements are present,
     * getMAGServer returns this one and MAG is not seen.
     */
    @Element(required = false)
    private MAGServer MAGServer;

    /** web应用菜单 */
    @Element(required = false)
    private WebApp WebApp;

    /** 平台id */
    @Element(required = false)
    private int PlatformId;

    /** 平台模式 */
    @Element(required = false)
    private String Model;

    /** 平台版本 */
    @Element(required = false)
    private String Version;

    /** 平台所需的密码等级 */
    @Element(required = false)
    private int PlatformPasswordLevel;

    /** 验证码 */
    @Element(required = false)
    private String Captcha;

    /** 验证码key */
    @Element(required = false)
    private String CaptchaKey;

    /** 推送服务器地址 */
    @Element(required = false)
    private String PushServerAddr;

    /** 推送服务器地址端口 */
    @Element(required = false)
    private int PushServerPort;

    public String getSessionID() {
        return SessionID;
    }

    public void setSessionID(String sessionID) {
        SessionID = sessionID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public long getLifeTime() {
        return LifeTime;
    }

    public void setLifeTime(long lifeTime) {
        LifeTime = lifeTime;
    }

    public int getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(int appVersion) {
        AppVersion = appVersion;
    }

    public String getAppServerAddr() {
        return AppServerAddr;
    }

    public void setAppServerAddr(String appServerAddr) {
        AppServerAddr = appServerAddr;
    }

    public int getUserAuthority() {
        return UserAuthority;
    }

    public void setUserAuthority(int userAuthority) {
        UserAuthority = userAuthority;
    }

    public String getAppCapability() {
        return AppCapability;
    }

    public void setAppCapability(String appCapability) {
        AppCapability = appCapability;
    }

    /**
     * Read as a number rather than a boolean, so an absent element gives 0.
     */
    public int getIsInternet() {
        return IsInternet;
    }

    public void setIsInternet(int isInternet) {
        IsInternet = isInternet;
    }

    public int getAppNetID() {
        return AppNetID;
    }

    public void setAppNetID(int appNetID) {
        AppNetID = appNetID;
    }

    public int getIsTokenVerify() {
        return IsTokenVerify;
    }

    public void setIsTokenVerify(int isTokenVerify) {
        IsTokenVerify = isTokenVerify;
    }

    /**
     * Returns the MAGServer element when it was present, otherwise the MAG element, which is null
     * as well when neither came.
     */
    public MAGServer getMAGServer() {
        if (null == MAGServer) {
            // MAGServer为空时使用MAG节点
            return MAG;
        }
        return MAGServer;
    }

    /**
     * Sets only the MAGServer field; passing null brings the MAG element back into view through
     * the getter.
     */
    public void setMAGServer(MAGServer mAGServer) {
        MAGServer = mAGServer;
    }

    public WebApp getWebApp() {
        return WebApp;
    }

    public void setWebApp(WebApp webApp) {
        WebApp = webApp;
    }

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

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public int getPlatformPasswordLevel() {
        return PlatformPasswordLevel;
    }

    public void setPlatformPasswordLevel(int platformPasswordLevel) {
        PlatformPasswordLevel = platformPasswordLevel;
    }

    public String getCaptcha() {
        return Captcha;
    }

    public void setCaptcha(String captcha) {
        Captcha = captcha;
    }

    public String getCaptchaKey() {
        return CaptchaKey;
    }

    public void setCaptchaKey(String captchaKey) {
        CaptchaKey = captchaKey;
    }

    public String getPushServerAddr() {
        return PushServerAddr;
    }

    public void setPushServerAddr(String pushServerAddr) {
        PushServerAddr = pushServerAddr;
    }

    /**
     * Kept as a number, so an absent element reads as port 0, while an absent PushServerAddr reads
     * as null.
     */
    public int getPushServerPort() {
        return PushServerPort;
    }

    public void setPushServerPort(int pushServerPort) {
        PushServerPort = pushServerPort;
    }

    @Override
    public String toString() {
        // Prints twelve of the fields; it reads the MAGServer field directly, so details received
        // only under MAG show as null here, and type, the platform, captcha and push fields are
        // left out.
        return "LoginData [SessionID=" + SessionID + ", UserID=" + UserID + ", LifeTime=" + LifeTime + ", AppVersion="
                + AppVersion + ", AppServerAddr=" + AppServerAddr + ", UserAuthority=" + UserAuthority
                + ", AppCapability=" + AppCapability + ", IsInternet=" + IsInternet + ", AppNetID=" + AppNetID
                + ", IsTokenVerify=" + IsTokenVerify + ", MAGServer=" + MAGServer + ", WebApp=" + WebApp + "]";
    }

}
