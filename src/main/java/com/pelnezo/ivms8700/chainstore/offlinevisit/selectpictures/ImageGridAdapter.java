/*
 * Feeds a grid of local photos. Each path is drawn through ImageManager's loader and shows a check
 * mark when it is in checkList. Both lists are kept by reference, so the owner can change them and
 * call notifyDataSetChanged to refresh. check and uncheck only flip the mark on a visible row and
 * leave updating the lists to the caller.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectpictures;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnezo.ivms8700.R;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private List<String> photos = null;
    private List<String> checkList = null;
    private LayoutInflater inflater = null;

    public ImageGridAdapter(Context context, List<String> photos, List<String> checkList) {

        this.photos = photos;
        this.checkList = checkList;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views are reused as they are, so the check mark below is reset on every
            // bind; otherwise a reused row would keep its old state.
            convertView = inflater.inflate(R.layout.photos_show_grid_item, parent, false);
        }
        ImageView picture = (ImageView) convertView.findViewById(R.id.grid_item_photo);
        ImageView check = (ImageView) convertView.findViewById(R.id.grid_item_check);
        String photo = photos.get(position);
        ImageManager.imageLoader.displayImage("file:///" + photo, picture, ImageManager.options);

        if (checkList.contains(photo)) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Touches only the given row view and does not read position. checkList must be updated
     * separately, or the next getView will undo this.
     */
    public void check(int position, View view) {
        ImageView checkImg = (ImageView) view.findViewById(R.id.grid_item_check);
        checkImg.setVisibility(View.VISIBLE);
    }

    public void uncheck(int position, View view) {
        ImageView checkImg = (ImageView) view.findViewById(R.id.grid_item_check);
        checkImg.setVisibility(View.INVISIBLE);
    }
}
