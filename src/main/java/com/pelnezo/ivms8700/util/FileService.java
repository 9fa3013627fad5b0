/*
 * Tells whether the SD card is usable by handing over to Utils.isSDCardViable.
 */
package com.pelnezo.ivms8700.util;

import com.framework.utils.Utils;

/**
 * 文件存储相关，转交给 Utils
 */
public class FileService {

    public static boolean isSDCardPresent() {
        return Utils.isSDCardViable();
    }
}
