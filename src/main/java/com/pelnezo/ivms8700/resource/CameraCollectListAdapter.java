/*
 * Backs a list of saved cameras: each row shows the camera's name, an online or offline status
 * line and a camera icon, plus a hidden menu of three buttons. The icon is dimmed when the online
 * flag is "0". Tapping a row opens that row's menu, and tapping the same row again toggles it;
 * mIndex and isExpand together allow at most one open menu. The buttons share an
 * OnClickListenerItemMenu that turns the camera's comma-separated capability string into live and
 * playback permissions. It then opens live view, playback or the detail screen with a Camera built
 * from the saved record, or shows a no-permission toast.
 */
package com.pelnezo.ivms8700.resource;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.visit.StoreLiveActivity;
import com.pelnezo.ivms8700.db.dao.CameraCollect;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.modelaccess.ModelAccessController;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.List;

public class CameraCollectListAdapter extends BaseAdapter {

    /**
     * Rows in display order. This is null until the first setData, and clearData sets it back to
     * null so the next setData adopts a new list instead of appending.
     */
    private List<CameraCollect> mData;
    private Activity mActivity;

    /**
     * Position of the row whose menu was last tapped; -1 means no row, so no menu is shown.
     */
    private int mIndex = -1;
    /**
     * Whether the menu at mIndex is open; it has meaning only together with mIndex.
     */
    private boolean isExpand = true;

    public CameraCollectListAdapter(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Appends a page of rows: the first non-null list becomes the backing list itself, later lists
     * are added to it, and null is ignored. Nothing redraws here, so the caller must still call
     * notifyDataSetChanged. For example, setData with 3 items and then with 2 items gives getCount
     * 5.
     */
    public void setData(List<CameraCollect> data) {
        if (data != null) {
            if (mData == null) {
                mData = data;
                return;
            }
            mData.addAll(data);
        }
    }

    /**
     * Drops all rows and the open-row marker, so no menu is shown after the next load.
     */
    public void clearData() {
        mData = null;
        mIndex = -1;
    }

    @Override
    public int getCount() {
        return (mData != null) ? mData.size() : 0;
    }

    @Override
    public CameraCollect getItem(int position) {
        // Expects position to be within 0..getCount()-1 whenever data is present.
        return (mData != null) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled row views keep their ViewHolder in the tag, so findViewById runs only once per
        // inflated view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mActivity.getLayoutInflater().inflate(R.layout.pelnezo_resource_item, null);
            holder.itemTxt = (TextView) convertView.findViewById(R.id.tx_name);
            holder.tx_detail = (TextView) convertView.findViewById(R.id.tx_detail);
            holder.itemImg = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.iv_go = (ImageView) convertView.findViewById(R.id.iv_go);
            holder.layoutMenu = convertView.findViewById(R.id.ll_meun);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Visibility is set again on every bind because row views are recycled; without this, a
        // reused view would keep another row's open menu.
        holder.layoutMenu.setVisibility((mIndex == position && isExpand) ? View.VISIBLE : View.GONE);
        holder.iv_go.setVisibility(View.GONE);
        final CameraCollect itemData = getItem(position);
        if (itemData != null) {
            holder.itemTxt.setText(getItemName(itemData));
            holder.tx_detail.setText(getItemDetail(itemData));
            holder.itemImg.setImageResource(R.drawable.camera_list_box_camera);
            // An online flag of "0" dims the icon to alpha 100 out of 255; any other value shows
            // it fully opaque.
            if(itemData.getIsOnline().equals("0"))
                holder.itemImg.setAlpha(100);
            else
                holder.itemImg.setAlpha(255);

            // Binds the menu buttons to this row's camera on every bind, since a recycled view
            // still holds listeners made for its previous item.
            operateCamera(convertView, itemData);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View layoutMenu = v.findViewById(R.id.ll_meun);

                    // Tapping the already-marked row flips its menu in place without a full
                    // refresh. Tapping a different row moves the marker and redraws the list, and
                    // the visibility rule in getView then closes the old row's menu.
                    if (mIndex == position) {
                        isExpand = !isExpand;
                        layoutMenu.setVisibility(isExpand ? View.VISIBLE : View.GONE);
                        v.invalidate();
                        mIndex = position;
                    } else {
                        mIndex = position;
                        isExpand = true;
                        notifyDataSetChanged();
                    }

                    // Binds the menu buttons again to this row's camera after the tap.
                    operateCamera(v,itemData);
                }
            });
        }
        return convertView;
    }

    private String getItemName(CameraCollect itemData) {
        return (itemData != null) ? itemData.getName() : "";
    }

    /**
     * Maps the online flag to a status text: 1 gives the online string, while 0 and every other
     * number give the offline string. The flag goes through Integer.parseInt, so it must be
     * numeric text.
     */
    private String getItemDetail(CameraCollect info) {
        String result = "";
        switch (Integer.parseInt(info.getIsOnline())) {
            case 0:
                result = mActivity.getResources().getString(R.string.status_outline);
                break;
            case 1:
                result = mActivity.getResources().getString(R.string.status_online);
                break;
            default:
                result = mActivity.getResources().getString(R.string.status_outline);
                break;
        }

        return result;
    }

    /**
     * Finds the three menu buttons in the given row view and gives them one shared listener, whose
     * permissions are worked out once from info when the listener is built.
     */
    private void operateCamera(View view,CameraCollect info) {
        if (view != null) {
            View perview = view.findViewById(R.id.button1);
            View playback = view.findViewById(R.id.button2);
            View detail = view.findViewById(R.id.button3);
            OnClickListenerItemMenu onClikeListener = new OnClickListenerItemMenu(info);
            perview.setOnClickListener(onClikeListener);
            playback.setOnClickListener(onClikeListener);
            detail.setOnClickListener(onClikeListener);
        }
    }

    /**
     * Opens playback with the saved record copied into a Camera, passed as the "Camera" extra. The
     * online flag is turned from text into an int, and the device flag is true only when it equals
     * 1. A null record shows an error toast instead. Unlike gotoLive and gotoDetail, it copies no
     * system code.
     */
    protected void gotoPlayback(CameraCollect info) {

        if (null == info) {
            Toaster.showShort(mActivity, R.string.txtExceptionOper);
            return;
        }
        Intent it = new Intent(mActivity, PlayBackActivity.class);
        Camera camera = new Camera();
        camera.setID(info.getID());
        camera.setIsOnline(Integer.parseInt(info.getIsOnline()));
        camera.setUserCapability(info.getUserCapability());
        camera.setName(info.getName());
        camera.setOblatixCameraId(info.getOblatixCameraId());
        camera.setOblatixDevice(info.getIsOblatixDevice() == 1?true:false);
        it.putExtra("Camera", camera);
        mActivity.startActivity(it);
    }

    /**
     * Picks the live screen. It uses the store live screen when the logged-in platform id is 8720
     * and the hosting activity was started with model type 5; otherwise it uses the general live
     * screen. A missing model type reads as -1, so it falls to the general screen.
     */
    protected void gotoLive(CameraCollect info) {

        if (null == info) {
            Toaster.showShort(mActivity, R.string.txtExceptionOper);
            return;
        }
        int paltformId = ModelAccessController.getIns().getCurLoginPaltformId();
        int modelType = mActivity.getIntent().getIntExtra(ResourceHomeActivity.MODELTYPE, -1);

        Intent it;
        if(   ( 8720 == paltformId ) && ( 5 == modelType) ){
            it = new Intent(mActivity, StoreLiveActivity.class);
        }else{
            it = new Intent(mActivity, LiveActivity.class);
        }
        Camera camera = new Camera();
        camera.setID(info.getID());
        camera.setSysCode(info.getSysCode());
        camera.setIsOnline(Integer.parseInt(info.getIsOnline()));
        camera.setUserCapability(info.getUserCapability());
        camera.setName(info.getName());
        camera.setOblatixCameraId(info.getOblatixCameraId());
        camera.setOblatixDevice(info.getIsOblatixDevice() == 1?true:false);
        it.putExtra("Camera", camera);
        mActivity.startActivity(it);
    }

    /**
     * Opens the detail screen and forwards the hosting activity's model type (or -1), so the
     * detail screen can make the same live-screen choice.
     */
    protected void gotoDetail(CameraCollect info) {
        if (null == info) {
            Toaster.showShort(mActivity, R.string.txtExceptionOper);
            return;
        }
        Intent it = new Intent(mActivity, CameraDetailActivity.class);
        it.putExtra(ResourceHomeActivity.MODELTYPE, mActivity.getIntent().getIntExtra(ResourceHomeActivity.MODELTYPE, -1));
        Camera camera = new Camera();
        camera.setID(info.getID());
        camera.setSysCode(info.getSysCode());
        camera.setIsOnline(Integer.parseInt(info.getIsOnline()));
        camera.setUserCapability(info.getUserCapability());
        camera.setName(info.getName());
        camera.setOblatixCameraId(info.getOblatixCameraId());
        camera.setOblatixDevice(info.getIsOblatixDevice() == 1 ? true : false);
        it.putExtra("Camera", camera);
        mActivity.startActivity(it);
    }

    private class ViewHolder {
        ImageView itemImg;
        TextView itemTxt;
        TextView tx_detail;
        ImageView iv_go;
        View layoutMenu;
    }


    /**
     * Handles the three menu buttons of one row. Permissions are fixed when the listener is built,
     * which is why operateCamera creates a fresh listener on every bind.
     */
    class OnClickListenerItemMenu implements View.OnClickListener{

        CameraCollect cameraCollect;
        boolean hasLivePermission = false;
        boolean hasPlayBackPermission = false;

        public OnClickListenerItemMenu(CameraCollect info){
            cameraCollect = info;
            initPermission(info);
        }

        /**
         * Reads the capability string as one code or as comma-separated codes: "1" grants live
         * view, "2" grants playback, and other codes are ignored. For example, "2,1" sets both,
         * "1" sets live only, and an empty or null string sets neither.
         */
        private void initPermission(CameraCollect info) {
            if (info != null) {
                String userCapability = info.getUserCapability();
                if(!StringUtil.isStrEmpty(userCapability)){
                    if(userCapability.indexOf(",") == -1){
                        if(userCapability.equals("1"))
                            hasLivePermission = true ;
                        else if(userCapability.equals("2"))
                            hasPlayBackPermission = true ;
                    }else{
                        String[] strings = userCapability.split(",");
                        for(String string: strings){
                            if(string.equals("1"))
                                hasLivePermission = true ;
                            else if(string.equals("2"))
                                hasPlayBackPermission = true ;
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Any other view id does nothing.
            switch(v.getId()){
                case R.id.button1:
                    if(hasLivePermission)
                        gotoLive(cameraCollect);
                    else
                        Toaster.showShort(mActivity,R.string.no_permission);
                    break;
                case R.id.button2:
                    if(hasPlayBackPermission)
                        gotoPlayback(cameraCollect);
                    else
                        Toaster.showShort(mActivity,R.string.no_permission);
                    break;
                case R.id.button3:
                    gotoDetail(cameraCollect);
                    break;
            }
        }
    }
}
