/*
 * Second picker screen: it shows one bucket's images newest first and lets the user toggle them up
 * to a limit, then returns the chosen paths as checkList. Paths selected earlier are split on each
 * load. Those found in this bucket go into common and show as checked, while the rest go into
 * extra and use up room, so the limit here is maxSelect minus extra.size(). The grid adapter
 * shares camera and common by reference, which is why the click handler and onLoadFinished change
 * those lists in place.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectpictures;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.framework.utils.Toaster;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片 照片列表界面
 */
public class PictureSelectActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private GridView grid = null;
    private ImageGridAdapter adapter = null;
    private String dirName = null;
    private int dirId;
    private int maxSelect = 0;
    /**
     * Paths already chosen when the screen opened, taken from the selectList extra.
     */
    private List<String> paths = new ArrayList<String>();
    /**
     * Paths of every image in the bucket, in query order; this is the grid's item list.
     */
    private List<String> camera = new ArrayList<String>();
    /**
     * The current selection inside this bucket, shared with the adapter as its checked list.
     */
    private List<String> common = new ArrayList<String>();
    /**
     * Earlier choices that are not in this bucket, kept so they survive the round trip.
     */
    private List<String> extra = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_select);
        initView();
        initData();
        getLoaderManager().initLoader(0, null, this);
    }

    private void initData() {
        // Is -1 when no id extra was sent; onCreateLoader then drops the bucket filter and lists
        // all external images.
        dirId = getIntent().getIntExtra("id", -1);
        dirName = getIntent().getStringExtra("name");
        maxSelect = getIntent().getIntExtra("maxSelect", 0);
        paths.addAll(getIntent().getStringArrayListExtra("selectList"));
        mTitle.setText(dirName);
    }

    private void initView() {
        initeBaseView();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightImg.setVisibility(View.GONE);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText("");
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing picked here does nothing, even when extra holds earlier
                // choices.
                if (!common.isEmpty()) {
                    Intent data = new Intent();
                    // Merges in the earlier out-of-bucket choices so the result is the whole
                    // selection; for example, 3 picked here plus 2 extra returns 5 paths.
                    common.addAll(extra);//把额外的也 添加到结果中
                    data.putStringArrayListExtra("checkList", (ArrayList<String>) common);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
        grid = (GridView) findViewById(R.id.image_select_grid);
        adapter = new ImageGridAdapter(this, camera, common);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String photo = camera.get(position);
                if (common.contains(photo)) {
                    common.remove(photo);
                    adapter.uncheck(position, view);
                    mRightText.setText(getString(R.string.offline_select_photo_rate, common.size(), maxSelect - extra.size()));
                } else if (common.size() >= (maxSelect - extra.size())) {
                    Toaster.showShort(PictureSelectActivity.this, getString(R.string.offline_select_photo_max, maxSelect - extra.size()));
                } else {
                    common.add(photo);
                    adapter.check(position, view);
                    mRightText.setText(getString(R.string.offline_select_photo_rate, common.size(), maxSelect - extra.size()));
                }
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA,
                },
                dirId == -1 ? null : MediaStore.Images.Media.BUCKET_ID + "=" + dirId, null,
                MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToPosition(-1);
            // Cleared before refilling so a reload does not duplicate rows.
            camera.clear();
            while (cursor.moveToNext()) {
                String photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                camera.add(photoPath);
            }
            extra.clear();

            // For example, with selectList [a, b, x] and a bucket holding a and b, common gains a
            // and b while extra becomes [x].
            for (String temp : paths) {
                if (camera.contains(temp)) {//额外的 在图片列表中存在 记入结果中
                    // Prevents duplicates when a reload finds paths that are already in common.
                    if (!common.contains(temp)) {
                        common.add(temp);
                    }
                } else {
                    extra.add(temp);
                }
            }
            // A refresh is needed because camera and common were changed in place behind the
            // adapter.
            adapter.notifyDataSetChanged();
            mRightText.setText(getString(R.string.offline_select_photo_rate, common.size(), maxSelect - extra.size()));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the decoded images the image loader holds in memory once the grid is gone.
        ImageLoader.getInstance().clearMemoryCache();
    }
}
