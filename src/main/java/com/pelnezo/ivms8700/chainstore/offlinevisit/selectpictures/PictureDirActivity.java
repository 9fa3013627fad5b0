/*
 * First screen of the photo picker. It asks the media scanner to index the camera folder, queries
 * the media store for image buckets under DCIM/Camera, and lists one row per bucket with an image
 * count and a thumbnail. Picking a row starts PictureSelectActivity with the bucket id and name,
 * the selection limit and the paths already chosen. A RESULT_OK reply is passed straight back to
 * this screen's caller, and both screens close.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectpictures;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.offlinevisit.selectpictures.bean.Dir;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.widget.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片 程序 图片文件夹列表界面
 */
public class PictureDirActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView mListView = null;
    /**
     * Limit on how many photos may be picked in total, read from the maxSelect extra; it is 0 when
     * the extra is absent.
     */
    private int maxSelect = 0;
    /**
     * Paths chosen before this screen opened; they are passed unchanged to every bucket screen.
     */
    private ArrayList<String> imgPathHolder = new ArrayList<String>();
    /**
     * Stays null unless the camera folder exists and is readable; onCreateLoader uses this to
     * decide whether to query at all.
     */
    private Uri cameraUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_dir);
        ImageManager.init();
        initeView();
        // initeData must run before initLoader, because onCreateLoader reads cameraUri, which
        // initeData sets.
        initeData();
        getLoaderManager().initLoader(0, null, this);
    }

    private void initeData() {
        maxSelect = getIntent().getIntExtra("maxSelect", 0);
        // The caller must send selectList; a missing extra gives null, and addAll then throws.
        imgPathHolder.addAll(getIntent().getStringArrayListExtra("selectList"));
        // Without mounted external storage, the scan broadcast is skipped and cameraUri stays
        // null, so no bucket query is made.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toaster.showShort(this, R.string.sd_disable);
            return;
        } else {
            String temp = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
            File camera = new File(temp);
            if (null != camera && camera.exists() && camera.canRead()) {
                // Asks the media scanner to index the camera folder so its files are entered into
                // the media store that the loader reads.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                cameraUri = Uri.fromFile(camera);
                intent.setData(cameraUri);
                sendBroadcast(intent);
            }
        }
    }

    private void initeView() {
        initeBaseView();
        mTitle.setText(R.string.offline_select_multi_photo_dirs);
        mRightImg.setVisibility(View.GONE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.picture_dir_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //启动子程序
                Dir dir = (Dir) parent.getItemAtPosition(position);
                if (null != dir) {
                    Intent intent = new Intent(PictureDirActivity.this, PictureSelectActivity.class);
                    intent.putExtra("id", dir.id);
                    intent.putExtra("name", dir.name);
                    intent.putExtra("maxSelect", maxSelect);
                    intent.putStringArrayListExtra("selectList", imgPathHolder);
                    // Request code 1 is the code onActivityResult checks before forwarding the
                    // result.
                    startActivityForResult(intent, 1);
                }
            }
        });
        mListView.setOnScrollListener(ImageManager.pauseScrollListener);
    }

    /**
     * Builds one query over external images whose path contains DCIM/Camera. count(1) length names
     * each bucket's image count as the length column that onLoadFinished reads. Rows are sorted by
     * bucket name, then newest modification first. Returns null when initeData found no readable
     * camera folder.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        if (cameraUri == null) {
            return null;
        } else {
            // one row per bucket: the selection closes the WHERE clause and appends GROUP BY
            return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"count(1) length", MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.DATA + " LIKE ?" // selection
                            + ") GROUP BY " + MediaStore.Images.Media.BUCKET_ID // group by
                    + " -- (", new String[]{"%DCIM/Camera%"}, // selection args
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC,"
                            + MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
        // A null or empty result shows a short "no data" toast instead of a list.
        if (null != arg0 && null != arg1 && arg1.getCount() > 0) {
            List<Dir> dirs = new ArrayList<Dir>();
            // Rewinds before the loop so moveToNext starts at the first row, even if the cursor
            // was read before.
            arg1.moveToPosition(-1);
            while (arg1.moveToNext()) {
                Dir dir = new Dir();
                dir.id = arg1.getInt(arg1.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                dir.name = arg1.getString(arg1.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                dir.size = arg1.getInt(arg1.getColumnIndex("length"));
                dir.thumbnailPath = arg1.getString(arg1.getColumnIndex(MediaStore.Images.Media.DATA));
                // The folder path is the thumbnail path up to its last slash, so
                // /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera. With no slash (-1) or only
                // a leading one (0), the whole path is kept.
                int index = dir.thumbnailPath.lastIndexOf("/");
                if (index > 0) {
                    dir.pathDir = dir.thumbnailPath.substring(0, index);
                } else {
                    dir.pathDir = dir.thumbnailPath;
                }
                dirs.add(dir);
            }
            // A new adapter is built on each load, replacing any earlier list.
            PicturesDirAdapter adapter = new PicturesDirAdapter(this, dirs);
            mListView.setAdapter(adapter);
        } else {
            Toaster.showShort(this, "没有数据");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }

    /**
     * 执行子程序后回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only a confirmed selection closes this screen too; a cancel returns the user to
                // the folder list.
                if (Activity.RESULT_OK == resultCode) {
                    // Forwards the picker's data, which holds the checkList extra, unchanged to
                    // this screen's caller.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
