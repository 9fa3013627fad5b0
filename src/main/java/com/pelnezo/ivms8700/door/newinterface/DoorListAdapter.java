/*
 * Backs a list of resource-tree nodes where each row shows the node's name and a type-based icon,
 * plus either a status text (node type 3) or an arrow (any other type). Clicking a type-3 row
 * copies the node into a Door and opens DoorDetailActivity with it; clicking any other row
 * broadcasts the node under the door_frag_add action to move one level down. Data lives in one
 * list that setData appends to and clearData drops, and callers must call notifyDataSetChanged
 * themselves. getView casts every item to SubResourceNodeBean.
 */
package com.pelnezo.ivms8700.door.newinterface;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.door.DoorDetailActivity;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.List;

public class DoorListAdapter extends BaseAdapter {

    private Activity mActivity;
    /**
     * Null until the first setData; null reads as an empty list in getCount and getItem.
     */
    private List<Object> mData;

    public DoorListAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * 设置数据源
     */
    public void setData(List<Object> data) {
        if (null != data) {
            // On the first call, or the first after clearData, the caller's list object itself is
            // kept, not copied, so later setData calls append into that same caller-owned list.
            if (null == mData) {
                mData = data;
            } else {
                mData.addAll(data);
            }
        }
    }

    /**
     * 清除当前数据源
     */
    public void clearData() {
        // Only drops the reference; the caller's list is left intact.
        mData = null;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end throws from List.get rather than returning null.
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id is not stable once the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in their tag, avoiding repeated findViewById
        // calls.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mActivity.getLayoutInflater().inflate(R.layout.pelnezo_door_item, null);
            holder.itemTxt = (TextView) convertView.findViewById(R.id.tx_name);
            holder.itemImg = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.iv_go = (ImageView) convertView.findViewById(R.id.iv_go);
            holder.tx_detail = (TextView) convertView.findViewById(R.id.tx_detail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any item that is not a SubResourceNodeBean throws ClassCastException here.
        final SubResourceNodeBean itemData = (SubResourceNodeBean) getItem(position);
        if (null != itemData) {
            String desc = getItemName(itemData);
            holder.itemTxt.setText(desc);
            holder.itemImg.setImageResource(getItemImg(itemData));
            if (3 == itemData.getNodeType()) {// 门禁点
                holder.iv_go.setVisibility(View.GONE);
                holder.tx_detail.setVisibility(View.VISIBLE);
                String detail = getItemDetail(itemData);
                holder.tx_detail.setText(detail);
            } else {
                holder.iv_go.setVisibility(View.VISIBLE);
                holder.tx_detail.setVisibility(View.GONE);
            }

            // The listener is set on every bind, so a recycled row always acts on the item now
            // shown, not the one it first displayed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (3 == itemData.getNodeType()) {// 如果是门禁点(直接跳转门禁详情页面)
                        Door doorInfo = initDoorInfo(itemData);
                        operateDoor(doorInfo);
                    } else {// 获取下一级资源
                        getSubResourceList(itemData);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Copies only the fields the detail screen needs; the int id and group id become strings, so
     * group id 12 becomes "12".
     */
    private Door initDoorInfo(SubResourceNodeBean nodeBean) {
        Door door = new Door();
        door.setID(String.valueOf(nodeBean.getId()));
        door.setIsOnline(nodeBean.getIsOnline());
        door.setName(nodeBean.getName());
        door.setSysCode(nodeBean.getSysCode());
        door.setState(nodeBean.getState());
        door.setUserCapability(nodeBean.getUserCapability());
        door.setGroupID("" + nodeBean.getGroupId());
        return door;
    }

    /**
     * 操作设备
     */
    private void operateDoor(Door info) {
        if (null == info) {
            Toaster.showShort(mActivity, R.string.txtExceptionOper);
            return;
        }
        // The Door travels under the extra key "Door", which the detail activity reads back.
        Intent it = new Intent(mActivity, DoorDetailActivity.class);
        it.putExtra("Door", info);
        mActivity.startActivity(it);
    }

    /**
     * 根据资源类型，返回该资源的名称
     */
    private String getItemName(Object itemData) {
        String name = "";

        if (itemData instanceof SubResourceNodeBean) {
            SubResourceNodeBean info = (SubResourceNodeBean) itemData;
            name = info.getName();
        }
        return name;
    }

    /**
     * 获取门禁点详细信息
     */
    private String getItemDetail(SubResourceNodeBean itemData) {
        String string = "";
        if (3 == itemData.getNodeType()) {// 门禁点
            // Any isOnline value other than 1 shows the offline text. When online, state picks the
            // text: for example, isOnline 1 and state 3 give door_status_often_open, and state 7
            // falls to unknown.
            switch (itemData.getIsOnline()) {
            case 0:// 离线
                string = mActivity.getResources().getString(R.string.status_outline);
                break;
            case 1:// 正常
                switch (itemData.getState()) {
                case 0:// 未知状态
                    string = mActivity.getResources().getString(R.string.door_status_unknown);
                    break;
                case 1:// 开启
                    string = mActivity.getResources().getString(R.string.door_status_open);
                    break;
                case 2:// 关闭
                    string = mActivity.getResources().getString(R.string.door_status_close);
                    break;
                case 3:// 常开
                    string = mActivity.getResources().getString(R.string.door_status_often_open);
                    break;
                case 4:// 常闭
                    string = mActivity.getResources().getString(R.string.door_status_often_close);
                    break;

                default:
                    string = mActivity.getResources().getString(R.string.door_status_unknown);
                    break;
                }
                break;

            default:
                string = mActivity.getResources().getString(R.string.status_outline);
                break;
            }
        }
        // Non-door nodes get an empty string, but getView hides tx_detail for them anyway.
        return string;
    }

    /**
     * 根据资源类型，返回该资源的图标
     */
    private int getItemImg(Object itemData) {
        // Type 1 gets the control-unit icon and type 2 the region icon; every other type,
        // including door points (3), keeps this default door icon.
        int resId = R.drawable.list_door;
        if (itemData instanceof SubResourceNodeBean) {
            int nodeType = ((SubResourceNodeBean) itemData).getNodeType();
            switch (nodeType) {
            case 1:
                resId = R.drawable.camera_list_cotrol_unit;
                break;
            case 2:
                resId = R.drawable.camera_list_region;
                break;
            }
        }

        return resId;
    }

    // 获取下一级资源
    private void getSubResourceList(SubResourceNodeBean info) {
        // The node is broadcast as the "SubResource" extra instead of being opened here, so
        // whichever receiver handles this action decides how the next level is shown.
        Intent it = new Intent("com.pelnezo.ivms8700.door_frag_add");
        it.putExtra("SubResource", info);
        mActivity.sendBroadcast(it);
    }

    /**
     * Holds a row's child views; stored as the row view's tag.
     */
    private class ViewHolder {
        TextView itemTxt;
        ImageView itemImg;
        ImageView iv_go;
        TextView tx_detail;
    }
}
