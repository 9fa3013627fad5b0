/*
 * Builds and caches the row view for one node of a device resource tree. The first call to
 * createNodeView inflates the layout and sets the name, an icon picked from the node type and
 * state, and an alarm check box for type 4 nodes. Later calls return the same cached view.
 * changeIcon swaps the icon once the device state changes, and getBtnCheck hands the check box to
 * callers. Both rely on createNodeView having run first, because the child views are only looked
 * up there.
 */
package com.pelnezo.ivms8700.devicealarm.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.treeview.model.TreeNode;

/**
 * Device Resource Tree Item holder
 * 
 */
public class ResDeviceTreeItemHolder extends TreeNode.BaseNodeViewHolder<SubResourceNodeBean>{
    private TextView txtName;
    private View layoutView;
    /** alarm check box */
    private ImageView mAlarmCheckBox;
    /** image view */
    private ImageView iconView;
    /**
     * Constructor
     * 
     * @param context
     */
    public ResDeviceTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, SubResourceNodeBean dataBean) {
        // The view is built and bound once per holder, so a later call with a different dataBean
        // returns the existing view without rebinding it.
        if (layoutView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            layoutView = inflater.inflate(R.layout.layout_item_res_device_tree, null, false);
            txtName = (TextView) layoutView.findViewById(R.id.node_value);
        	mAlarmCheckBox = (ImageView) layoutView.findViewById(R.id.cb_is_alarm);
	        iconView = (ImageView) layoutView.findViewById(R.id.icon);
	        iconView.setImageResource(getImgResIdByType(dataBean.getNodeType(), dataBean.getState()));
            txtName.setText(dataBean.getName());
            // A state of 1 marks the device as alarming and shows the check box as selected.
            boolean isAlarm = dataBean.getState() == 1;
            // only device nodes show the alarm check box
            if (4 == dataBean.getNodeType()) {
            	mAlarmCheckBox.setVisibility(View.VISIBLE);
            	mAlarmCheckBox.setSelected(isAlarm);
            } else {
            	mAlarmCheckBox.setVisibility(View.GONE);
            }
        }
        return layoutView;
    }

    @Override
    public void toggle(boolean active) {
    }
    
    /**
     * get resource id img by type
     * @param type
     * @param state
     * @return
     */
    private int getImgResIdByType(int type, int state) {
    	// Types 1 and 2 get a fixed icon whatever the state. Any other type is picked by state: 0
    	// gives unknown, 2 gives unalarm, and anything else keeps this default. For example, type
    	// 4 with state 1 gives ic_alarm_device_alarm.
    	int resId = R.drawable.ic_alarm_device_alarm;
    	switch (type) {
		case 1:
			resId = R.drawable.img_ctrl_center;
			break;
		case 2:
			resId = R.drawable.img_area;
			break;
		default:
			if (0 == state) {
				resId = R.drawable.ic_alarm_device_unknown;
			} else {
				if (2 == state) {
					resId = R.drawable.ic_alarm_device_unalarm;
				}
			}
			break;
		}
    	return resId;
    }

    /**
     * Uses the same state mapping as the default branch of getImgResIdByType. It needs
     * createNodeView to have run, since iconView is only assigned there.
     */
    public void changeIcon(int state) {
        int resId = R.drawable.ic_alarm_device_alarm;
        if (0 == state) {
            resId = R.drawable.ic_alarm_device_unknown;
        } else {
            if (2 == state) {
                resId = R.drawable.ic_alarm_device_unalarm;
            }
        }
        iconView.setImageResource(resId);
    }
    
	/**
	 * Returns null until createNodeView has inflated the layout.
	 */
	public ImageView getBtnCheck() {
		return mAlarmCheckBox;
	}
}
