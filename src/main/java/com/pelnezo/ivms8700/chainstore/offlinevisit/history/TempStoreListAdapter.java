/*
 * Shows temporary visit stores in a plain list, one row per TempStore with its name and date,
 * reusing row views through a holder kept in each row's tag.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean.TempStore;

import java.util.List;

/**
 * @Description : 展示临时巡查包含的门店列表适配器
 */
public class TempStoreListAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 数据
     */
    private List<TempStore> mData = null;

    /**
     * 构造方法
     * @param context
     * @param list
     */
    public TempStoreListAdapter(Context context, List<TempStore> list) {
        mContext = context;
        // Keeps the caller's list itself, not a copy, so changes to it appear after
        // notifyDataSetChanged; a null list is allowed.
        mData = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested for it.
        return mData == null ? 0:mData.size();
    }

    @Override
    public TempStore getItem(int position) {
        return mData == null ? null :mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        TempStore tempStore = getItem(position);
        // Only a freshly inflated row looks up its text views; a recycled one takes the holder
        // from its tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.history_temp_stores_item,null);
            holder.nameView = (TextView)convertView.findViewById(R.id.history_temp_stores_item_name);
            holder.timeView = (TextView)convertView.findViewById(R.id.history_temp_stores_item_time);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        if(tempStore != null){
            holder.nameView.setText(tempStore.getName());
            holder.timeView.setText(tempStore.getDate());
        }
        return convertView;
    }


    private static final class ViewHolder{
        private TextView nameView;
        private TextView timeView;
    }
}
