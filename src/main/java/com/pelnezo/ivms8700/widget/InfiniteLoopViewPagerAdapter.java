/*
 * Feeds a ViewPager with image pages that seem to repeat endlessly. getCount reports
 * Integer.MAX_VALUE, and instantiateItem maps any position onto the real images using position
 * modulo the image count. Each page is a new ImageView added to the container and returned as its
 * own key, so isViewFromObject compares identity and destroyItem removes that same view.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;

public class InfiniteLoopViewPagerAdapter extends PagerAdapter
{
    private Context                   mContext;
 
    private int[]                     imageResId;
 
    /**
     * Holds only the page created most recently; each instantiateItem call overwrites it.
     */
    private ImageView                 mImageView;
 
    public InfiniteLoopViewPagerAdapter(Context context, int[] imageResId)
    {
        this.mContext = context;
        this.imageResId = imageResId;
    }
    
    /**
     * 返回最大的Integer，可以无限滚动
     */
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
    
    /**
     * 上面的getCount不是真实数量，这里提供真实的数据项数量
     */
    public int getRealCount(){
    	// A null or empty array gives 0, which instantiateItem checks before taking the modulo, so
    	// it never divides by zero.
    	return imageResId == null || imageResId.length == 0 ? 0 : imageResId.length;
    }
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        mImageView = new ImageView(mContext);
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        int count = getRealCount();
        
        if (count > 0){
        	// Example: with 3 images, position 7 shows imageResId[1].
        	mImageView.setBackgroundResource(imageResId[position % count]);
        }else{
        	// With no images, every page shows this fallback drawable.
        	mImageView.setBackgroundResource(R.drawable.image1);
        }
        
        container.addView(mImageView);
        
        return mImageView;
     }
 
}
