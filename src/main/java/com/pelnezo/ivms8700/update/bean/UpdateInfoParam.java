/*
 * Simple XML mapping of new version information: whether an update exists, its name, notes,
 * download address and whether it is forced. Every element is optional, so a missing flag reads as
 * 0, meaning no new version and no forced update.
 */
package com.pelnezo.ivms8700.update.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 新版本信息
 */
@Root
public class UpdateInfoParam {

    /** 是否有新版本（0：没有） */
    @Element(required = false)
    private int NewVersionExist;

    /** 新版本名称 */
    @Element(required = false)
    private String VersionName;

    /** 更新说明 */
    @Element(required = false)
    private String UpdateInfo;

    /** 安装包下载地址 */
    @Element(required = false)
    private String DownloadUrl;

    /** 是否强制更新（1：强制） */
    @Element(required = false)
    private int ForceUpdate;

    /**
     * 0 means no new version; the field comment gives only that value.
     */
    public int getNewVersionExist() {
        return NewVersionExist;
    }

    public String getVersionName() {
        return VersionName;
    }

    public String getUpdateInfo() {
        return UpdateInfo;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    /**
     * 1 means the update is forced, per the field comment.
     */
    public int getForceUpdate() {
        return ForceUpdate;
    }

    @Override
    public String toString() {
        // UpdateInfo is left out of this string, and the other fields print "null" when absent.
        return "UpdateInfoParam [NewVersionExist=" + NewVersionExist + ", VersionName=" + VersionName
                + ", DownloadUrl=" + DownloadUrl + ", ForceUpdate=" + ForceUpdate + "]";
    }
}
