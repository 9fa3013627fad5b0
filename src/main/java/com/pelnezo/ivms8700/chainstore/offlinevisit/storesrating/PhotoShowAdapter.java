/*
 * Pager adapter that shows one fit-to-center image page per local file path, decoding each image
 * only when its page is needed and releasing it when the page is removed. A bitmap list runs
 * parallel to the path list: instantiateItem fills a slot on demand and destroyItem recycles and
 * clears it. A page that scrolls back into view is therefore decoded again.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnezo.ivms8700.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoShowAdapter extends PagerAdapter{

    private List<String> pathHolder = null;
    private List<Bitmap> bmpHolder = null;

    private Context context = null;

    public PhotoShowAdapter(List<String> pathHolder, Context context) {
        super();
        this.pathHolder = pathHolder;
        this.context = context;

        // One null slot per path keeps bmpHolder the same size as pathHolder, so get and set by
        // page position stay in range.
        bmpHolder = new ArrayList<>();
         for (int i = 0; i< pathHolder.size(); i++) {
             bmpHolder.add(null);
         }
    }

    @Override
    public int getCount() {
        return pathHolder.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page key returned by instantiateItem is the ImageView itself.
        return view ==  obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int sampleSize;
        Bitmap bmp = bmpHolder.get(position);

        if (bmp == null) {
            sampleSize = BitmapUtils.getSampleSize(pathHolder.get(position), 600, 800);
            bmp = BitmapUtils.getLoacalCompressBitmap(pathHolder.get(position), sampleSize);
            bmpHolder.set(position, bmp);
        }

        ImageView mImageView = new ImageView(context);
        mImageView.setImageBitmap(bmp);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        container.addView(mImageView, 0);
        return mImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        Bitmap bmp = bmpHolder.get(position);
        if(bmp != null && !bmp.isRecycled())
            bmp.recycle();
        bmpHolder.set(position, null);
    }
}
