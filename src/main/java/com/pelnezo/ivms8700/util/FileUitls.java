/*
 * Writes downloaded data to local files. It copies characters from a reader or bytes from a stream
 * into path/fileName, creating the directory first. Each write method returns the file on success
 * and null after any exception, closing the writer or stream in a finally block. Byte copies
 * report percent progress against the size given earlier to setFileSize.
 */
package com.pelnezo.ivms8700.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载文件的本地写入（HttpDownloader 使用）
 */
public class FileUitls {

    /**
     * Each read takes up to 4 KB, as chars for the reader and bytes for the stream.
     */
    private static final int BUFF_SIZE = 4 * 1024;

    /** 要下载文件的总大小（字节），未知时 <= 0 */
    private int fileSize;

    public FileUitls() {
    }

    /**
     * Creates the directory at construction; the write methods create it again anyway.
     */
    public FileUitls(String path) {
        createSDDir(path);
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public File createSDDir(String dirName) {
        File dir = new File(dirName);
        if (!dir.exists()) {
            // The mkdirs result is not checked; a failure shows up later when the file is opened.
            dir.mkdirs();
        }
        return dir;
    }

    public boolean isFileExist(String fileName) {
        return new File(fileName).exists();
    }

    /**
     * 把文本写入 path/fileName
     */
    public File write2SDFromWrite(String path, String fileName, BufferedReader reader) {
        File file = null;
        FileWriter writer = null;
        try {
            createSDDir(path);
            file = new File(path, fileName);
            writer = new FileWriter(file);
            char[] buffer = new char[BUFF_SIZE];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, len);
            }
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception returns null; the partly written file is not deleted.
            file = null;
        } finally {
            close(writer);
        }
        return file;
    }

    /**
     * 把输入流写入 path/fileName，按百分比通知进度；写完并关闭文件后通知 100
     */
    public File write2SDFromInput(String path, String fileName, InputStream input,
            HttpDownloader.IDownloadProgressNotifer notifer) {
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(path);
            file = new File(path, fileName);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[BUFF_SIZE];
            // A long keeps written * 100 from overflowing; with an int that product passes the int
            // limit after about 21 MB.
            long written = 0;
            int lastPercent = -1;
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                written += len;
                if (fileSize > 0 && notifer != null) {
                    // With fileSize 10000 and 4096 bytes written, the percentage is 40.
                    int percent = (int) (written * 100 / fileSize);
                    // Only changed values below 100 are reported; 100 is sent once the file is
                    // closed.
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        notifer.notifyDownloadProgress(percent);
                    }
                }
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            close(output);
        }
        // 100 is reported only when the write succeeded and the stream has been closed.
        if (file != null && notifer != null) {
            notifer.notifyDownloadProgress(100);
        }
        return file;
    }

    /**
     * Errors while closing are printed and not thrown, so they never replace the method's return
     * value.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
