/*
 * Full-screen viewer that pages through local photos. Their paths arrive in the
 * "com.pelnezo.ivms8700.imgPathHolder" string-list extra, and the viewer opens at the index in the
 * "position" extra, which defaults to 0.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowPhotoActivity extends BaseActivity {
    private static final String TAG = ShowPhotoActivity.class.getSimpleName();
    private ViewPager mViewPager = null;
    private PagerAdapter mPagerAdapter = null;
    private List<String> pathHolder = new ArrayList<String>();
    private int initPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);

        Intent intent = getIntent();
        ArrayList<String> tempList = intent.getStringArrayListExtra("com.pelnezo.ivms8700.imgPathHolder");
        initPosition = intent.getIntExtra("position", 0);

        // Paths are copied into the field list before the adapter is built, because the adapter
        // sizes its bitmap slots from this list.
        pathHolder.addAll(tempList);

        mViewPager = (ViewPager) findViewById(R.id.offline_history_photo_show);
        mPagerAdapter = new PhotoShowAdapter(pathHolder, this);

        mViewPager.setAdapter(mPagerAdapter);
        // Keeping one page on each side limits decoded bitmaps to about three, since the adapter
        // recycles pages that leave that window.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCurrentItem(initPosition);
    }

}
