/*
 * Holds app-wide settings in static fields: the platform version string with a numeric reader, the
 * page size, a login flag, password-strength labels and the server API path templates. VERSION and
 * the common URL are mutable statics shared by every caller. A template is filled with
 * String.format, using either the common URL or a service host and port.
 */
package com.pelnezo.ivms8700.constant;

/**
 * 全局常量
 */
public class Constants {

    /** 平台默认版本（登录前及未返回版本信息时） */
    private static final String DEFAULT_VERSION = "2.0";

    /** 平台版本号，如 "2.6"，登录时由 LoginBusiness 解析 */
    public static String VERSION = DEFAULT_VERSION;

    /** 分页查询每页条数 */
    public static final int PAGENUM = 20;

    /** 萤石账号是否已登录 */
    public static boolean ISEZVIZLOGIN = false;

    /**
     * Restores the default "2.0" and drops any version stored earlier.
     */
    public static void initPlatformVersion() {
        VERSION = DEFAULT_VERSION;
    }

    /**
     * Parses VERSION as a decimal: "2.6" gives 2.6, and a string that does not parse gives 2.0.
     * Versions compare as decimals, so "2.10" reads as 2.1, which is below 2.6.
     */
    public static double getPlatformVersion() {
        try {
            return Double.valueOf(VERSION);
        } catch (NumberFormatException e) {
            return Double.valueOf(DEFAULT_VERSION);
        }
    }

    /**
     * 密码强度等级显示文字
     */
    public static class PswdLevel {
        /**
         * Display labels for the four strength levels, from riskiest to strongest.
         */
        public static final String LEVEL_DANGEROUS_STR = "Risky";
        public static final String LEVEL_LOW_STR = "Weak";
        public static final String LEVEL_MID_STR = "Medium";
        public static final String LEVEL_HIGH_STR = "Strong";
    }

    /**
     * 接口地址：%s 为 getCommon_url()（http://ip:port）；
     * Push/MAG 接口的两个 %s 为服务的 ip 和端口
     */
    public static class URL {

        /**
         * The prefix is empty until setCommon_url runs, so a template formatted before then yields
         * a bare path such as "/msp/login".
         */
        private static String common_url = "";

        public static String getCommon_url() {
            return common_url;
        }

        public static void setCommon_url(String host, String port) {
            common_url = "http://" + host + ":" + port;
        }

        // 登录、账号
        public static final String login = "%s/msp/login";
        public static final String logout = "%s/msp/logout";
        public static final String fetchCaptcha = "%s/msp/fetchCaptcha";
        public static final String fetchPasswordLevel = "%s/msp/fetchPasswordLevel";
        public static final String loginModifyPassword = "%s/msp/loginModifyPassword";
        public static final String modifyPassword = "%s/msp/modifyPassword";
        public static final String getNewVersionInfo = "%s/msp/getNewVersionInfo";
        public static final String sendToken = "%s/msp/sendToken";

        // 资源
        public static final String getControlUnit = "%s/msp/getControlUnit";
        public static final String getRegion = "%s/msp/getRegion";
        public static final String getCamera = "%s/msp/getCamera";
        public static final String getCameraInfo = "%s/msp/getCameraInfo";
        public static final String getDeviceInfo = "%s/msp/getDeviceInfo";
        public static final String getRootNodeBySyscode = "%s/msp/getRootNodeBySyscode";
        public static final String getResourceFromRegion = "%s/msp/getResourceFromRegion";
        public static final String getStatusBySyscode = "%s/msp/getStatusBySyscode";
        public static final String searchResource = "%s/msp/searchResource";
        public static final String sendPlayRecord = "%s/msp/sendPlayRecord";
        public static final String sendDeviceState = "%s/msp/sendDeviceState";
        public static final String getPic = "%s/msp/getPic";

        // 门禁
        public static final String getDoor = "%s/msp/getDoor";
        public static final String getDoorInfo = "%s/msp/getDoorInfo";
        public static final String controlDoor = "%s/msp/controlDoor";

        // 消息
        public static final String getUnreadMsgCount = "%s/msp/getUnreadMsgCount";
        public static final String getMsgList = "%s/msp/getMsgList";
        public static final String getMsgHistoryList = "%s/msp/getMsgHistoryList";
        public static final String getMsgDetailList = "%s/msp/getMsgDetailList";
        public static final String getMsgLogList = "%s/msp/getMsgLogList";
        public static final String getMsgNewDetail = "%s/msp/getMsgNewDetail";
        public static final String getMsgCommentList = "%s/msp/getMsgCommentList";
        public static final String addComment = "%s/msp/addComment";
        public static final String checkMsg = "%s/msp/checkMsg";
        public static final String markMsg = "%s/msp/markMsg";
        public static final String eventVerify = "%s/msp/eventVerify";

        // 报警
        public static final String getZoneFromRegion = "%s/msp/getZoneFromRegion";
        public static final String getSubsystemFromControlUnit = "%s/msp/getSubsystemFromControlUnit";
        public static final String getZoneFromSubsystem = "%s/msp/getZoneFromSubsystem";
        public static final String controlSubsystem = "%s/msp/controlSubsystem";
        public static final String controlZone = "%s/msp/controlZone";

        // 地图
        public static final String getMapDetail = "%s/msp/getMapDetail";
        public static final String getStaticMapTree = "%s/msp/getStaticMapTree";

        // 停车场
        public static final String searchCar = "%s/msp/searchCar";

        // 访客
        public static final String getVisitorIdentity = "%s/msp/getVisitorIdentity";
        public static final String getVisitorInfo = "%s/msp/getVisitorInfo";
        public static final String visitorRegister = "%s/msp/visitorRegister";
        public static final String getDepartment = "%s/msp/getDepartment";

        // 连锁门店
        public static final String getAllProvincesAndCities = "%s/msp/getAllProvincesAndCities";
        public static final String getAreaList = "%s/msp/getAreaList";
        public static final String getStoreList = "%s/msp/getStoreList";
        public static final String getFlowChart = "%s/msp/getFlowChart";
        public static final String getStoreMsgDetail = "%s/msp/getStoreMsgDetail";
        public static final String applyTourStore = "%s/msp/applyTourStore";
        public static final String getAssessment = "%s/msp/getAssessment";
        public static final String uploadAssessment = "%s/msp/uploadAssessment";
        public static final String uploadImg = "%s/msp/uploadImg";
        public static final String uploadImgs = "%s/msp/uploadImgs";
        public static final String getAssessmentItems = "%s/msp/getAssessmentItems";
        public static final String submitPlanAssessment = "%s/msp/submitPlanAssessment";
        public static final String submitTempAssessment = "%s/msp/submitTempAssessment";
        public static final String getInspectionJobPage = "%s/msp/getInspectionJobPage";
        public static final String getOverviewInspectionJobPage = "%s/msp/getOverviewInspectionJobPage";
        public static final String getOfflineInspectionResultList = "%s/msp/getOfflineInspectionResultList";
        public static final String getOverviewOfflineInspectionResultList = "%s/msp/getOverviewOfflineInspectionResultList";
        public static final String getTempInspectionHistoryList = "%s/msp/getTempInspectionHistoryList";
        public static final String getTempHistoryDetail = "%s/msp/getTempHistoryDetail";
        public static final String getPlanHistoryDetail = "%s/msp/getPlanHistoryDetail";

        // Push 服务（ip, port）
        public static final String common_push_path = "http://%s:%s/hpns/push";

        // MAG（ip, port）
        public static final String registerMag = "http://%s:%s/mag/registerMag";
        public static final String logoutMag = "http://%s:%s/mag/logoutMag";
        public static final String queryVrmRecording = "http://%s:%s/mag/queryVrmRecording";
        public static final String queryNcgRecording = "http://%s:%s/mag/queryNcgRecording";
        public static final String SETARMCONFUrl = "http://%s:%s/mag/setArmConf";
    }
}
