/*
 * Shows locally stored images grouped by date in an expandable list, with an edit mode for
 * selecting and deleting images. Each onStart runs LoadThumbnailTask. It reloads images through
 * ImagesManager off the main thread, re-links earlier selections to the freshly loaded Image
 * objects, and rebuilds the shared group list on the UI thread. onPostExecute then refreshes the
 * adapter and expands every group. mIsEditStatus decides whether an item click toggles selection
 * or opens ImagesViewActivity at the image's overall index. Deletion goes through a confirm dialog
 * whose callback deletes the selected images and rebuilds the list.
 */
package com.pelnezo.ivms8700.images.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.images.BuildDeleteImageDialog;
import com.pelnezo.ivms8700.images.ImageLoader;
import com.pelnezo.ivms8700.images.ImagesExpandableListAdapter;
import com.pelnezo.ivms8700.images.ImagesManager;
import com.pelnezo.ivms8700.images.OnDeleteImageListener;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.images.bean.ImagesGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PictureVideoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The adapter is built over this same list instance, so it is cleared and refilled in place
	 * rather than replaced, and the adapter sees changes only after notifyDataSetChanged.
	 */
	private final ArrayList<ImagesGroup> mImagesThumbnailGroupList = new ArrayList<ImagesGroup>();

	private ExpandableListView mExpandableListView;

	private ImagesExpandableListAdapter mExpandableListAdapter;

	private View mFooterView;

	private LinearLayout mToolbarLayout;

	private Button  mDeleteButton;

	private TextView mNoImagesTexeView;

	private boolean mIsEditStatus;

	private ImagesManager mImagesManager;



	/**
	 * Images ticked in edit mode, each with setSelected(true) while listed here;
	 * restoreImagesSelectStatus reassigns it after a reload, so it is not final.
	 */
	private List<Image> mSelectedImages = new LinkedList<Image>();

	private AlertDialog mDeleteDialog;

	/**
	 * 创建Activity
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images_video_activity);
		initTitleView();
		initView();
		mImagesManager = ImagesManager.getInstance();
		mIsEditStatus = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads on every start so the list reflects images changed while the activity was
		// stopped; the three null arguments are ignored by doInBackground.
		new LoadThumbnailTask().execute(null,null,null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the selected flag on each still-selected Image before the loader is released.
		clearImagesSelectStatus();
		ImageLoader.getInstance().release();
	}

	/**
	 * 初始化View
	 * */
	private void initView() {
		mExpandableListView = (ExpandableListView) findViewById(R.id.images_listview);

		// The footer is visible only together with the toolbar in edit mode; otherwise it is
		// hidden and pulled up by a negative top padding.
		mFooterView = LayoutInflater.from(this).inflate(R.layout.images_list_footer_view,null);
		mExpandableListView.addFooterView(mFooterView);
		mToolbarLayout = (LinearLayout) findViewById(R.id.images_toolbar_layout);
		mDeleteButton = (Button)  findViewById(R.id.images_manager_delete_btn);
		mDeleteButton.setOnClickListener(this);
		mDeleteDialog =  BuildDeleteImageDialog.buildDeleteImageDialog(this,new OnDeleteImageListener() {

                                @Override
				public void onDeleteImage() {
				 	onDeleteComfirmButtonClicked();
				}
			});

			mNoImagesTexeView = (TextView) findViewById(R.id.images_no_images_textview);
			mExpandableListAdapter = new ImagesExpandableListAdapter(this,mImagesThumbnailGroupList);
			mExpandableListView.setAdapter(mExpandableListAdapter);
			// Returning true consumes group clicks, so groups cannot be collapsed; they are all
			// expanded after each load instead.
			mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
				return true;
			}
		});
			mExpandableListAdapter.setOnImageItemClickedListener(new ImagesExpandableListAdapter.OnImageItemClickedListener() {

			@Override
			public void onImageItemClicked(int groupPosition, int childPosition, ImageView selectedBk) {
			PictureVideoActivity.this.onImageItemClickedListener(groupPosition,childPosition,selectedBk);
			}
		});

		mToolbarLayout.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setPadding(0, - (int) getResources().getDimension(R.dimen.images_toolbar_height), 0, 0);
		// Nothing is selected yet, so delete starts disabled.
		enableToolbarBtns(false);
	}

	private void  initTitleView() {
		mTitle = (TextView) findViewById(R.id.title_title);
		mTitle.setText(R.string.tx_img_manage);

		mBack = findViewById(R.id.title_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PictureVideoActivity.this.finish();
			}
		});

		mRightImg = (ImageView) findViewById(R.id.title_ic_right);
		mRightImg.setImageResource(R.drawable.device_edit_s);
		View  titleOperation =    findViewById(R.id.title_operation);
		titleOperation.setOnClickListener(this);
	}

	/**
	 * Called from the dialog callback. The selection list is cleared without resetting flags, then
	 * the groups are rebuilt; on the UI thread runOnUiThread runs at once, so notifyDataSetChanged
	 * sees the new list.
	 */
	private void onDeleteComfirmButtonClicked() {
		mImagesManager.deleteSelectedImages();
		mSelectedImages.clear();
		updateImageGroupList();
		mExpandableListAdapter.notifyDataSetChanged();
		setTitleText(true, 0);

		if (mImagesThumbnailGroupList.isEmpty()) {

			// Runs while in edit mode, so this call toggles edit mode off before the empty text is
			// shown.
			OnEditCancelButtonClicked();
			mNoImagesTexeView.setVisibility(View.VISIBLE);
		}
	}

	private void updateImageGroupList() {
		// The list backs the adapter, so it is changed only on the UI thread; from the background
		// task the work is posted, from the UI thread it runs immediately.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mImagesThumbnailGroupList.clear();
                List<String> dateList = mImagesManager.getDateList();
                // With no dates the list stays empty, which onPostExecute turns into the no-images
                // text.
                if(dateList == null || dateList.isEmpty()) {
                	return;
                }
                for(String date:dateList) {
                	 List<Image> thumbnailList = mImagesManager.getImageListForDate(date);
                	 // Dates with no images are skipped so no empty group headers appear.
                	 if(thumbnailList == null || thumbnailList.isEmpty()) {
                		 continue;
                	 }

                	    ImagesGroup group = new ImagesGroup(date, thumbnailList);
 					    mImagesThumbnailGroupList.add(group);
                	}
		        }

		});

	}

	/**
	 * 设置title文本
	 * */
	public void setTitleText(boolean isEditStatus,int count) {
		String title = getResources().getString(R.string.tx_img_manage);

		if(isEditStatus) {

			mTitle.setText(title+"("+count+")");
		}else {

			mTitle.setText(title);

		}

	}

	/**
	 * Toggles edit mode. Entering shows the toolbar and footer with a count of 0; leaving
	 * deselects everything, hides both and disables delete.
	 */
	private void OnEditCancelButtonClicked() {
		if(!mIsEditStatus) {
             mIsEditStatus = true;
             setTitleText(true, 0);
             mRightImg.setImageResource(R.drawable.images_cancel_btn_selector);
    		 mToolbarLayout.setVisibility(View.VISIBLE);
    		 mFooterView.setVisibility(View.VISIBLE);
    		 mFooterView.setPadding(0, 0, 0, 0);
		}else {
			 clearImagesSelectStatus();
		     mExpandableListAdapter.notifyDataSetChanged();
		     setTitleText(false, 0);
			 mRightImg.setImageResource(R.drawable.images_edit_btn_selector);
			 mToolbarLayout.setVisibility(View.GONE);
			 mFooterView.setVisibility(View.GONE);
			 // Uses the footer's current measured height here, while initView uses the toolbar
			 // height dimension.
			 mFooterView.setPadding(0, - mFooterView.getHeight(), 0, 0);
			 enableToolbarBtns(false);
			 mIsEditStatus = false;
		}
	}

	private void clearImagesSelectStatus(){

		// Flags are reset before clearing so rows redraw unselected after the next
		// notifyDataSetChanged.
		if(!mSelectedImages.isEmpty()) {
			Iterator<Image> iter = mSelectedImages.iterator();
			while(iter.hasNext()) {
				iter.next().setSelected(false);
			}
			mSelectedImages.clear();
		}
	}

	public boolean isEditStatus() {
		return mIsEditStatus;
	}

	private void enableToolbarBtns(boolean enable) {
		mDeleteButton.setEnabled(enable);

	}


	private void onDeleteButtonClicked() {
		mDeleteDialog.show();
	}




	/**
	 * In edit mode a click toggles the image's selection and its overlay view. Otherwise it
	 * converts the group and child position into a flat index, e.g. groups of 4 and 3 images with
	 * group 1, child 2 give 4 + 2 = 6.
	 */
	private void onImageItemClickedListener(int groupPosition, int childPosition,ImageView selectedView) {
		ImagesGroup group = mImagesThumbnailGroupList.get(groupPosition);
		if(isEditStatus()) {
			Image image = (Image) group.getThumbnailList().get(childPosition);
			if(!image.isSelected()){
			    image.setSelected(true);
			    mSelectedImages.add(image);
			    selectedView.setVisibility(View.VISIBLE);
			}else {
				image.setSelected(false);
				mSelectedImages.remove(image);
				selectedView.setVisibility(View.GONE);
			}
	        // Delete stays enabled only while at least one image is selected.
	        enableToolbarBtns(mSelectedImages.size()>0);
	        setTitleText(true, mSelectedImages.size());
		}else {
			int imageIndex = 0;
				for(int i =0;i<groupPosition;i++) {
					imageIndex += mImagesThumbnailGroupList.get(i).getGroupSize();
				}

			imageIndex += childPosition;
			Bundle bundle = new Bundle();
			bundle.putInt("current_image_index",imageIndex);
			Intent intent = new Intent(this,ImagesViewActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_operation:
			OnEditCancelButtonClicked();
			break;

		case R.id.images_manager_delete_btn:
			onDeleteButtonClicked();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the AsyncTask's background thread and always returns true.
	 */
	private boolean loadThumbnailsInBackground() {
		mImagesManager.loadLocalImages();
		// Restoring runs before the rebuild, so the new groups already carry the selected flags.
		restoreImagesSelectStatus();
        updateImageGroupList();
        return true;
	}

	/**
	 * Reloading yields new Image objects, so each old selection is looked up again by date and
	 * name. Found images are marked and kept, and missing ones are dropped; e.g. two selected, one
	 * gone from storage, leaves one.
	 */
	private void restoreImagesSelectStatus(){
		if(!mSelectedImages.isEmpty()) {
			List<Image> newSelectedImageList = new LinkedList<Image>();
			Iterator<Image> iter = mSelectedImages.iterator();
			while(iter.hasNext()) {
				Image oldImage = iter.next();
				Image image = mImagesManager.getImage(oldImage.getDate(), oldImage.getName());
				if(image != null) {
					image.setSelected(true);
					newSelectedImageList.add(image);
				}
			}
			mSelectedImages = newSelectedImageList;
		}
	}

	private class LoadThumbnailTask extends AsyncTask<Object,Object,Object> {

		@Override
		protected Object doInBackground(Object... arg0) {
			return loadThumbnailsInBackground();
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null or false result is treated as failure and shows the no-images text.
			boolean isSuccess = false;

			if (result != null) {
				isSuccess = (Boolean) result;
			}
			if (isSuccess) {
				if (mImagesThumbnailGroupList.isEmpty()) {
					mNoImagesTexeView.setVisibility(View.VISIBLE);
				} else {
					mNoImagesTexeView.setVisibility(View.INVISIBLE);
				}
				mExpandableListAdapter.notifyDataSetChanged();
				// Every group is expanded because group clicks are consumed and cannot expand
				// them.
				for(int i=0;i<mExpandableListAdapter.getGroupCount();i++){
					mExpandableListView.expandGroup(i);
				}

			} else {
				mNoImagesTexeView.setVisibility(View.VISIBLE);
			}
		}
	}



}
