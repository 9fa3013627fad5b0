/*
 * Breadcrumb strip adapter: each item is a single-line TextView built in code, as wide as its text
 * and as tall as the strip, showing one name from the list given to setData.
 */
package com.pelnezo.ivms8700.alarm.navigation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 顶部导航栏的Adapter: one breadcrumb name per item
 */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Null until setData is called, which shows as an empty strip.
     */
    private ArrayList<String> mDataList;

    public NavigationAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept (not copied): callers change it and call notifyDataSetChanged()
     */
    public void setData(ArrayList<String> dataList) {
        mDataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 8 dp converted to pixels so the horizontal padding looks the same on every density; at
        // density 2.0 it is 16 px.
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only called for positions below getItemCount, so the list is non-null here.
        holder.txtName.setText(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    /**
     * The item view is itself the TextView, so the holder only keeps a typed reference to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;

        public ViewHolder(TextView view) {
            super(view);
            txtName = view;
        }
    }
}
