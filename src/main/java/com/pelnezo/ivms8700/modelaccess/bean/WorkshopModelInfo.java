/*
 * One tile of the home workspace: the module ID, string and icon resource IDs, the Activity class
 * to start on click, and an access flag. Only the name is computed; it is resolved from nameId
 * through the application instance each time getName is called.
 */
package com.pelnezo.ivms8700.modelaccess.bean;

import com.pelnezo.ivms8700.application.MyApplication;

/**
 * 工作桌面（首页）上的一个模块
 */
public class WorkshopModelInfo {

    /** 模块 ID（子系统码） */
    private int id;
    /** 名称的字符串资源 */
    private int nameId;
    /** 图标资源 */
    private int imgResId;
    /** 点击进入的界面 */
    private Class<?> targetActivity;
    /** 是否可进入 */
    private boolean accessable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** 显示名称 */
    public String getName() {
        // Looks the string up again on each call, so the text follows the current locale. nameId
        // must be a valid string resource, or getString throws Resources.NotFoundException.
        return MyApplication.getInstance().getString(nameId);
    }

    /**
     * Takes a string resource ID, not the display text itself.
     */
    public void setName(int nameId) {
        this.nameId = nameId;
    }

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public Class<?> getTargetActivity() {
        return targetActivity;
    }

    public void setTargetActivity(Class<?> targetActivity) {
        this.targetActivity = targetActivity;
    }


    /**
     * The class has no getter for accessable, so the flag cannot be read back through it.
     */
    public void setAccessable(boolean accessable) {
        this.accessable = accessable;
    }
}
