/*
 * Feeds a grid of square thumbnails for a message's attached images or videos, with the kind fixed
 * by the type passed to the constructor. getView inflates a fresh item on every call and sizes its
 * frame through setItemLayoutParam. It then either loads the picture from the server through the
 * shared ImageLoader, or shows the video background and name with no image. Every item shares one
 * cached LayoutParams object, computed from the screen width on the first call.
 */
package com.pelnezo.ivms8700.msgcentre;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MsgImagesGridViewAdapter extends BaseAdapter
{

	public final static int TYPE_IMG =1;
	
	public final static int TYPE_VIDEO=2;
	/**
	 * 缩略图展示列数
	 **/
	private static final int THUMBNAIL_COLUMNS_NUM =4;
	
	private LayoutInflater mLayoutInflater;
	private List<Image> mImageList;
	/**
	 * Built once from the first item's own params and reused for every later item.
	 */
	private LinearLayout.LayoutParams params;
	private Context mContext;
	/**
	 * Decides per adapter, not per item, whether entries are drawn as pictures or videos; any
	 * other type leaves the inflated item as laid out, with no picture or title set.
	 */
	private Image.ImageType type;

	public MsgImagesGridViewAdapter(Context pContext,List<Image> pList,Image.ImageType pType)
	{
		super();
		mContext = pContext;
		mImageList =pList;
		type = pType;
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/*
	 * @Function: setItemLayoutParam
	 * @Description:根据屏幕大小自适应 gridview间隔
	 * @Parameters:
	 * @Return:
	 * @Calls:
	 * @Call By:getView
	 * 
	 * */
	private void setItemLayoutParam(View view)
	{
		if (null == params)
		{
			int screenWidth = MyApplication.getInstance().getScreenInitControl().getScreenWidth();
			int paddingLeftRight =mContext.getResources().getDimensionPixelSize(R.dimen.msg_center_detail_img_gridview_padding_left_right);
			int horizontalSpace = mContext.getResources().getDimensionPixelSize(R.dimen.msg_center_detail_img_gridview_horizontal_space);
			// Screen width minus both side paddings and the three gaps between four columns, split
			// evenly with integer division; for example a width of 1080, padding of 20 and spacing
			// of 10 give (1080 - 40 - 30) / 4 = 252 pixels, used for both width and height.
			int bitmapWidth = (screenWidth -2*paddingLeftRight - (THUMBNAIL_COLUMNS_NUM-1)*horizontalSpace)/THUMBNAIL_COLUMNS_NUM;
			
			// The first view's own LayoutParams object is mutated and kept, so the cast needs the
			// thumbnail frame's parent to be a LinearLayout.
			params = (LinearLayout.LayoutParams)view.getLayoutParams();
			params.width = bitmapWidth;
			params.height = bitmapWidth;
		}
		view.setLayoutParams(params);
	}
	
	@Override
	public int getCount()
	{
		// A null list gives an empty grid rather than a failure.
		return null == mImageList?0:mImageList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null == mImageList ? null : mImageList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is not reused; a new item is inflated on each call, so no state from an
		// earlier position needs clearing.
		View view = mLayoutInflater.inflate(R.layout.images_listview_thumbnail_item_layout, null);
		RelativeLayout rl_thumbnail = (RelativeLayout)view.findViewById(R.id.rl_images_thumbnail_item);
		ImageView imgThumbnail =  (ImageView)view.findViewById(R.id.img_images_thumbnail_item);
		ImageView imgVideoBg  =  (ImageView)view.findViewById(R.id.img_images_thumbnail_item_video_bg);
		TextView title = (TextView)view.findViewById(R.id.tv_name);
		setItemLayoutParam(rl_thumbnail);
		if(type == Image.ImageType.PICTURE)
		{
			imgVideoBg.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			Image image = mImageList.get(position);
			// The thumbnail URL is the formatted picture endpoint followed by the image path as
			// the url query parameter, the same scheme the full-size pager uses.
			String imageUrl = String.format(Constants.URL.getPic,Constants.URL.getCommon_url())+"?url="+image.getImagePath();
			MyApplication.getInstance();
			ImageLoader.getInstance().displayImage(imageUrl, imgThumbnail,MyApplication.getImageLoaderOptions(),new ImageLoadingListener(){

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage)
				{
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason)
				{
					Logger.i("MsgImagesGridViewAdapter", "load image fail");
				}

				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
				}});
		}
		else if (Image.ImageType.VIDEO == type)
		{
			Image image = mImageList.get(position);
			imgVideoBg.setVisibility(View.VISIBLE);
			// Cleared so a video entry shows only its background and title.
			imgThumbnail.setImageDrawable(null);
			title.setVisibility(View.VISIBLE);
			// Two leading spaces pad the name inside the title; a null name gives empty text.
			title.setText(null == image.getName() ? "": "  "+image.getName());
		}
		return view;
	}

}
