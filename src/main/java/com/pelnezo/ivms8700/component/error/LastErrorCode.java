/*
 * Holds integer error codes as compile-time constants, grouped by value range. The ranges are 52xx
 * for intercom, 53xx for playback, 55xx for recording and 56xx for network and general errors.
 * Codes starting with 101, plus 99991 and 99999, are for the web service, codes from 340000 up are
 * for RTSP, and 380xxx codes are for cloud playback. ErrorsManager stores these codes per thread,
 * treats 0 as no error and switches on some of them to choose a message. The constants used as its
 * case labels must stay distinct, or the switch will not compile.
 */
package com.pelnezo.ivms8700.component.error;

public class LastErrorCode
{
    
    /** 默认错误码 */
    public static final int ERROR_DEFALT = 0;
    
    /** 网络不可达 */
    public static final int ERROR_NETWORK_NOT_REACHABLE = 5600;
    
    /** 用户名或密码非法 */
    public static final int ERROR_WEB_USERNAME_ILLEGAL = 101001;
    
    /** 用户名或密码非法 */
    public static final int ERROR_WEB_PASSWORD_ILLEGAL = 101003;
    
    /** 用户名为手机号，登录密码错误 */
    public static final int ERROR_WEB_USERNAME_PHONE_ERROR = 1010131;
    
    /** 用户名为邮箱，登录密码错误 */
    public static final int ERROR_WEB_USERNAME_MAIL_ERROR = 1010132;
    
    /** 用户名密码错误 */
    public static final int ERROR_WEB_PASSWORD_ERROR = 101014;
    
    /** 登录用户名错误 */
    public static final int ERROR_WEB_USERNAME_ERROR = 101013;
    
    /** 登录用户被锁 */
    public static final int ERROR_WEB_USER_LOCKED = 101015;
    
    /** web的网络异常 */
    public static final int ERROR_WEB_NET_EXCEPTION = 99991;
    
    /** web服务器端的内部系统错误 */
    public static final int ERROR_WEB_SERVER_EXCEPTION = 99999;
    
    /** 应用程序启动密码错误 */
    public static final int ERROR_APPLICATION_PASSWORD_WRONG = 5602;
    
    /** 协议格式错误 */
    public static final int ERROR_PROTOCOL_FORMAT_ERROR = 5601;
    
    /** 应用程序启动密码不匹配 */
    public static final int ERROR_APPLICATION_PASSWORD_NOT_MATCH = 5603;
    
    /** 操作系统错误 */
    public static final int ERROR_OS_ERROR = 5604;
    
    /** 内存申请失败 */
    public static final int ERROR_MALLOC_ERROR = 5605;
    
    /** 参数错误 */
    public static final int ERROR_PARAMETER_ERROR = 5606;
    
    /** 连续错误 */
    public static final int ERROR_CONSECUTION_ERROR = 5607;
    
    /** 不支持的编码类型 */
    public static final int ERROR_UNSUPPORT_CODE = 5608;
    
    /** 获取网络数据失败 */
    public static final int ERROR_GET_NET_DATA_FAIL = 5609;
    
    /** 开始录像失败 */
    public static final int ERROR_RECORD_START = 5500;
    
    /** 存储空间不足 */
    public static final int ERROR_RECORD_FULL = 5501;
    
    /** 系统转换错误 */
    public static final int ERROR_RECORD_SYSTEMTRANSFORM = 5502;
    
    /** 语音对讲异常 */
    public static final int ERROR_INTERCOM_EXCEPTION = 5200;
    
    /** 语音对讲已经在进行 */
    public static final int ERROR_INTERCOM_OCCUPY = 5201;
    
    /** 语音对讲启动失败 */
    public static final int ERROR_INTERCOM_START_FAIL = 5202;
    
    /** 语音对讲设备故障 */
    public static final int ERROR_INTERCOM_AUDIO_ERROR = 5203;

    /** 回放没有录像文件 */
    public static final int ERROR_NO_RECORD_FILE = 5300;
    
    /** 回放异常 */
    public static final int ERROR_PLAYBACK_EXCEPTION = 5301;
    
    /** 播放异常 */
    public static final int ERROR_PLAY_EXCEPTION = 5302;
    
    /** rtsp的基本错误码 */
    public static final int ERROR_RTSP_BASE_ERROR = 340000;
    
    /** rtsp的超出设备连接上限错误码 */
    public static final int ERROR_RTSP_DEVICE_CONNECTION_LIMIT = 340410;
    
    /**
     * This is the offset that setLastErrorPlaySDK adds to a play-library code. The bare value
     * 8000, which is a play-library code of 0, is matched in getErrorString as a playback
     * exception. Keep this range clear of the other constants, because an offset code that equals
     * another constant would be read as that error.
     */
    public static final int ERRIR_PLAYSDK_BASE_ERROR = 8000;

    /** 回放  云平台:未找到录像文件 */
    public static final int ERROR_CAS_PLAYBACK_NO_FILE_FOUND = 380070;
    /** 录像与查询对象不匹配 ：录像没有找到 */
    public static final int ERROR_CAS_PLAYBACK_NO_FILE_MATCHED = 380067;

}
