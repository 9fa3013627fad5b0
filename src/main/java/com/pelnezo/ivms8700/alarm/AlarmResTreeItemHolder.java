/*
 * Builds the row view for one resource tree node: a name, a checkbox that marks the current
 * selection, and an icon picked from the node type. The row is inflated once per holder and reused
 * on every later request.
 */
package com.pelnezo.ivms8700.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.treeview.model.TreeNode;

public class AlarmResTreeItemHolder extends TreeNode.BaseNodeViewHolder<SubResourceNodeBean> {
    /**
     * Static, so every holder shares the value read by the most recently built holder.
     */
    private static int valuePaddingLeft;
    private TextView txtName;
    private ImageView iconView;
    private View layoutView;
    private CheckBox btnCheck;

    public AlarmResTreeItemHolder(Context context) {
        super(context);
        valuePaddingLeft = context.getResources().getDimensionPixelSize(R.dimen.res_tree_node_padding);
    }

    /**
     * Name and icon are filled only when the row is first inflated, so later calls with a
     * different bean return the same row unchanged.
     */
    @Override
    public View createNodeView(TreeNode node, SubResourceNodeBean dataBean) {
        if (layoutView == null) {
            layoutView = LayoutInflater.from(context).inflate(R.layout.layout_item_alarm_tree, null, false);
            txtName = (TextView) layoutView.findViewById(R.id.node_value);
            txtName.setText(dataBean.getName());
            btnCheck = (CheckBox) layoutView.findViewById(R.id.btn_check_state);
            iconView = (ImageView) layoutView.findViewById(R.id.icon);
            iconView.setImageResource(getImgResIdByType(dataBean.getNodeType()));
        }
        return layoutView;

    }

    /**
     * Left empty, so expanding or collapsing a node does not change how its row looks.
     */
    @Override
    public void toggle(boolean active) {

    }

    /**
     * Type 1 maps to the control-center icon, 2 to the area icon, and any other value to the video
     * icon, e.g. 0 (the fragment's fallback for an unparsable type) gives img_video.
     */
    private int getImgResIdByType(int nodeType) {
        int resId = R.drawable.img_video;
        switch (nodeType) {
            case 1:
                resId = R.drawable.img_ctrl_center;
                break;
            case 2:
                resId = R.drawable.img_area;
                break;
        }
        return resId;
    }

    /**
     * Null until createNodeView has inflated the row; the fragment uses it to check and uncheck
     * the selected node.
     */
    public CheckBox getBtnCheck() {
        return btnCheck;
    }
}
