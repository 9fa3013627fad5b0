/*
 * Writes files and directory trees into one zip archive. zipFiles opens the output and hands each
 * top-level file to the recursive zipFile, which prefixes entry names with the parent path so the
 * folder structure is kept inside the archive.
 */
package com.pelnezo.ivms8700.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件
 */
public class ZipUtil {

    private static final int BUFF_SIZE = 8 * 1024;

    /**
     * 把文件（或目录）压缩到 zipFile
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File file : resFileList) {
                zipFile(file, zos, "");
            }
        } finally {
            // Closing in finally releases the output file even when adding an entry throws.
            zos.close();
        }
    }

    private static void zipFile(File file, ZipOutputStream zos, String rootPath) throws IOException {
        String name = rootPath + file.getName();
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read; such a directory, like an
            // empty one, adds no entry at all.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zipFile(child, zos, name + "/");
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[BUFF_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        zos.closeEntry();
    }
}
