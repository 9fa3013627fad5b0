/*
 * Adapter for the folder list. Each row shows a bucket name with its image count in grey, the
 * folder path, and a thumbnail loaded through ImageManager. Rows are recycled through a ViewHolder
 * stored as the view's tag, so the three child lookups happen only once per inflated view.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectpictures;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.offlinevisit.selectpictures.bean.Dir;

import java.util.List;

/**
 * 选择图片 的程序的文件夹列表适配器
 */
public class PicturesDirAdapter extends BaseAdapter {

    private List<Dir> dirs = null;

    private LayoutInflater inflater = null;

    public PicturesDirAdapter(Context context, List<Dir> dirs) {
        this.dirs = dirs;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dirs.size();
    }

    @Override
    public Object getItem(int position) {
        return dirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.select_pictures_dir_item, parent, false);

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.picturs_dir_item_thumbnail);
            holder.name = (TextView) convertView.findViewById(R.id.picturs_dir_item_name);
            holder.path = (TextView) convertView.findViewById(R.id.picturs_dir_item_path);

            // Stored as the tag so the else branch can read it back when the view is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Dir dir = dirs.get(position);
        // Html.fromHtml renders the count in grey after the name; for example, the name Camera
        // with size 12 shows as Camera (12).
        holder.name.setText(Html.fromHtml(dir.name + " <font color=\"#999999\">(" + dir.size + ")</font>"));
        holder.path.setText(dir.pathDir);

        // Each bind reloads the thumbnail, replacing whatever image a recycled row showed before.
        ImageManager.imageLoader.displayImage("file:///" + dir.thumbnailPath, holder.thumbnail, ImageManager.options);
        return convertView;
    }


    class ViewHolder {
        ImageView thumbnail = null;
        TextView name = null;
        TextView path = null;
    }
}
