/*
 * Forwards the SD card usability and free-space queries to Utils unchanged.
 */
package com.framework.utils;

/**
 * SD 卡工具，转交给 Utils
 */
public class UtilSDCard {

    public static boolean isSDCardUsable() {
        return Utils.isSDCardViable();
    }

    public static long getSDCardRemainSize() {
        return Utils.getSDCardRemainSize();
    }
}
