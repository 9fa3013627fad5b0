/*
 * Keeps an in-memory index of local captured pictures (.jpg) and recordings (.mp4), grouped by
 * their yyyy-MM-dd date folders, and deletes files through that index. loadLocalImages rebuilds it
 * by scanning the capture root and then the record root, so a date present under both roots ends
 * up as one shared list. mDateList and mImagesMap are kept in step: every method here that adds or
 * drops a date does so in both. Dates and each date's items are ordered newest first, and callers
 * reach the single shared instance through getInstance and read the live lists it hands out.
 */
package com.pelnezo.ivms8700.images;

import com.pelnezo.ivms8700.base.LocalFileUtil;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.util.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 本地图片/视频管理类
 */
public class ImagesManager {
    private final static String TAG = "ImagesManager";

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static ImagesManager mInstance = null;

    static final int THUMBNAIL_COLUMNS_NUM = 4;
    private final List<String> mDateList;
    /**
     * Maps a date folder name to its items; built with mTreeComparator, so iteration runs from the
     * latest date down.
     */
    private final TreeMap<String, List<Image>> mImagesMap;

    /**
     * Reverses String order; for yyyy-MM-dd names lexical order matches date order, so
     * "2016-12-01" comes before "2016-01-01".
     */
    private static Comparator<String> mTreeComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // 倒序排列(降序)
            return rhs.compareTo(lhs);
        }
    };

    private static FilenameFilter mDateFolderFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            boolean matched = true;
            try {
                // parse(String) only needs a date at the start of the name and the formatter is
                // lenient by default, so a folder passes whenever its name begins with something
                // readable as yyyy-MM-dd.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.parse(filename);
            } catch (ParseException e) {
                matched = false;
                e.printStackTrace();
            }
            return matched;
        }
    };

    private static FilenameFilter mCaptureFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".jpg");
        }
    };
    private static FilenameFilter mRecordFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".mp4");
        }
    };

    private ImagesManager() {
        mDateList = new ArrayList<>();
        mImagesMap = new TreeMap<>(mTreeComparator);
    }

    public static ImagesManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImagesManager();
        }
        return mInstance;
    }

    /**
     * 加载本地图片和录像
     */
    public void loadLocalImages() {
        // Clearing both first makes each call a full rebuild rather than an append to earlier
        // results.
        mDateList.clear();
        mImagesMap.clear();
        String capturePath = LocalFileUtil.getCaptureFolderRootPath();
        String recordPath = LocalFileUtil.getRecordFolderRootPath();

        // Pictures load first; the video pass reuses any list already made for the same date,
        // appending the videos and re-sorting the combined list.
        loadImageFiles(Image.ImageType.PICTURE, capturePath);
        loadImageFiles(Image.ImageType.VIDEO, recordPath);

        // 重新对时间(文件夹名字)进行排序(降序)，日期高的排前面(2016-12-01 >  2016-01-01)
        Collections.sort(mDateList, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                return rhs.compareTo(lhs);
            }
        });
    }

    /**
     * Returns the internal list itself, so callers see later reloads and deletions, and their own
     * changes alter the manager's state.
     */
    public List<String> getDateList() {
        return mDateList;
    }

    /**
     * Null when no items are indexed for that date.
     */
    public List<Image> getImageListForDate(String date) {
        return mImagesMap.get(date);
    }


    /**
     * 删除选中的图片和录像
     */
    public void deleteSelectedImages() {
        // Emptied dates are gathered in removeDateList and dropped only after this loop, because
        // removing map entries mid-iteration would make the entrySet iterator throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, List<Image>>> iterMap = mImagesMap.entrySet().iterator();
        List<String> removeDateList = new ArrayList<>();
        while (iterMap.hasNext()) {
            Map.Entry<String, List<Image>> entry = iterMap.next();
            String date = entry.getKey();
            List<Image> imageList = entry.getValue();

            LinkedList<Image> removeList = new LinkedList<>();
            Iterator<Image> iterList = imageList.iterator();
            while (iterList.hasNext()) {
                Image image = iterList.next();
                if (image.isSelected()) {
                    removeList.add(image);
                }
            }
            // Items leave the cached list before their files are deleted, so the index no longer
            // shows them even if a file delete fails.
            if (!removeList.isEmpty()) {
                imageList.removeAll(removeList);
                deleteImages(date, removeList);
            }

            // 删除文件夹如果只有一张或一个视频，那么删除就为空了
            if (imageList.isEmpty()) {
                removeDateList.add(date);
            }
        }
        if (!removeDateList.isEmpty()) {
            Iterator<String> iterDateList = removeDateList.iterator();
            while (iterDateList.hasNext()) {
                String date = iterDateList.next();
                mDateList.remove(date);
                mImagesMap.remove(date);
            }
        }
    }

    /**
     * 根据指定图片名称获得本地缓存
     */
    public Image getImage(String date, String imageName) {
        // Linear search by exact name; null for an unknown date or name.
        List<Image> imageList = mImagesMap.get(date);
        if (imageList != null) {
            for (Image image : imageList) {
                if (image.getName().equals(imageName)) {
                    return image;
                }
            }
        }
        return null;
    }

    public boolean addImage(Image image) {
        // Returns false and changes nothing when there is no image or it has no date.
        if (image == null || image.getDate() == null) {
            return false;
        }
        boolean isDateExist = false;
        for (String d : mDateList) {
            // Matching uses endsWith, so an existing date whose name ends with the image's date
            // counts as present.
            if (d.endsWith(image.getDate())) {
                isDateExist = true;
                break;
            }
        }
        if (!isDateExist) {
            // A new date is appended without re-sorting, so it stays last in mDateList until the
            // next loadLocalImages.
            mDateList.add(image.getDate());
            LinkedList<Image> imageList = new LinkedList<Image>();
            imageList.add(image);
            mImagesMap.put(image.getDate(), imageList);
        } else {
            // The cast holds because each list stored here is a LinkedList; index 0 is the
            // newest-first end.
            LinkedList<Image> imageList = (LinkedList<Image>) mImagesMap.get(image.getDate());
            imageList.add(0, image);
        }
        return true;
    }

    public void deleteImage(Image image) {
        List<Image> imageList = mImagesMap.get(image.getDate());
        if (imageList != null) {
            // Removal relies on Image.equals; the files are deleted whenever the date has a list,
            // whether or not the item was found in it.
            imageList.remove(image);
            File imageFile = new File(image.getImagePath());
            File thumbnailsFile = new File(image.getThumbnailsPath());
            imageFile.delete();
            thumbnailsFile.delete();
            //删除对应文件夹
            String picDirPath =LocalFileUtil.getCaptureFolderPathForDate(image.getDate());
            String recDirPath = LocalFileUtil.getRecordFolderPathForDate(image.getDate());
            
            File picDirFile = new File(picDirPath);
            File recDirFile = new File(recDirPath);
            // File.delete does not remove a non-empty directory, so a date folder only disappears
            // once it holds nothing.
            picDirFile.delete();
            recDirFile.delete();
        }
    }

    /**
     * Deletes each item's file and thumbnail, then tries the date folder under both roots, since
     * one date's list can mix pictures and videos.
     */
    private void deleteImages(String date, List<Image> imagesList) {
        Iterator<Image> iter = imagesList.iterator();
        while (iter.hasNext()) {
            Image image = iter.next();
            File imageFile = new File(image.getImagePath());
            File thumbnailsFile = new File(image.getThumbnailsPath());
            imageFile.delete();
            thumbnailsFile.delete();
        }
        String picDirPath =LocalFileUtil.getCaptureFolderPathForDate(date);
        String recDirPath = LocalFileUtil.getRecordFolderPathForDate(date);
        
        File picDirFile = new File(picDirPath);
        File recDirFile = new File(recDirPath);
        picDirFile.delete();
        recDirFile.delete();
    }

    /**
     * 加载就在图片/视频文件列表
     */
    private void loadImageFiles(Image.ImageType type, String dirPath) {
        File dirRoot = new File(dirPath);
        // A missing or non-directory root just leaves this type out of the index.
        if (!dirRoot.exists() || !dirRoot.isDirectory()) {
            Logger.i(TAG, "dirPath not exist: " + dirPath);
            return;
        }
        String thumbnailsDirPath = LocalFileUtil.getThumbnailsFolderPath();
        FilenameFilter filter = null;
        if (type == Image.ImageType.PICTURE) {
            filter = mCaptureFilter;
        } else {
            filter = mRecordFilter;
        }
        // Only entries whose names parse as dates are scanned; the isDirectory check below drops
        // plain files that pass the filter.
        File[] dateDirs = dirRoot.listFiles(mDateFolderFilter);

        if (dateDirs != null) {
            for (File dir : dateDirs) {
                if (!dir.isDirectory()) {
                    continue;
                }
                File[] imageFiles = dir.listFiles(filter);
                // Dates with no matching files get no entry, so loading never adds an empty list.
                if (imageFiles == null || imageFiles.length == 0) {
                    continue;
                }
                String dirName = dir.getName();
                List<Image> imageList = mImagesMap.get(dirName);
                if (imageList == null) {
                    imageList = new LinkedList<Image>();
                    mImagesMap.put(dirName, imageList);
                    mDateList.add(dirName);
                }

                for (File file : imageFiles) {
                    if (!file.isFile()) {
                        continue;
                    }

                    String fileName = file.getName();
                    String filePath = file.getAbsolutePath();
                    // Thumbnails share the media file's base name inside one thumbnails folder,
                    // e.g. clip.mp4 maps to clip.jpg there.
                    String thumbnailsPath = thumbnailsDirPath + File.separator + getThumbnailsName(fileName);
                    // 保存后的图片中，最后一次修改时间即是保存时间
                    long lastModified = file.lastModified();

                    Image image = new Image(type, fileName, filePath, thumbnailsPath, dirName, lastModified);
                    imageList.add(image);
                }
                // 重新对时间(修改时间)进行排序(降序)，按降序排前面(T1 > T2 T1比T2晚修改)
                Collections.sort(imageList, new Comparator<Image>() {
                    @Override
                    public int compare(Image image1, Image image2) {
                        // Arguments are swapped so the latest lastModified comes first.
                        return image2.compareToByLastModified(image1);
                    }
                });
            }
        }
    }

    private String getThumbnailsName(String filename) {
        // lastIndexOf keeps earlier dots, so "a.b.mp4" gives "a.b.jpg"; names reaching here
        // through the filters always contain a dot, so the empty result is not hit during loading.
        int pos = filename.lastIndexOf(".");
        // 缩略图统一保存为jpg格式
        return (-1 == pos) ? "" : (filename.substring(0, pos) + ".jpg");
    }
}
