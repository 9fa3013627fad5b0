/*
 * Builds the row view for one resource-tree node from a SubResourceNodeBean. The row is inflated
 * and filled only on the first createNodeView call. Later calls return the cached view without
 * updating it. Each row shows the name, the online/total camera count for non-camera nodes, and an
 * icon chosen by node type and cascade flag. Offline cameras are drawn half transparent.
 */
package com.pelnezo.ivms8700.resource.newinterface.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.treeview.model.TreeNode;

public class ResTreeItemHolder extends
		TreeNode.BaseNodeViewHolder<SubResourceNodeBean> {

	public ResTreeItemHolder(Context context) {
		super(context);
	}

	private View layoutView;
	private TextView txtName;

	private TextView txtNum;

	private ImageView iconView;

	@Override
	public View createNodeView(TreeNode node, SubResourceNodeBean value) {
		// The view is filled only once, so later changes to the bean are not shown.
		if (null == layoutView) {
			layoutView = LayoutInflater.from(context).inflate(
					R.layout.layout_item_res_tree, null, false);
			txtName = (TextView) layoutView.findViewById(R.id.node_value);
			txtName.setText(value.getName());

			// 节点类型 3 为摄像头
			if (3 == value.getNodeType()) {
				// 摄像头离线时显示效果为半透明
				float txtAlpha = 1 == value
						.getIsOnline() ? 1 : 0.6f;
				// An isOnline of 1 keeps the row fully opaque; any other value gives an alpha of
				// 0.6.
				layoutView.setAlpha(txtAlpha);
			}

			txtNum = (TextView) layoutView.findViewById(R.id.num);
			if (3 == value.getNodeType()) {
				txtNum.setVisibility(View.GONE);
			} else {
				txtNum.setVisibility(View.VISIBLE);
			}
			String numStr = value.getCameraOnline() + "/"
					+ value.getCameraTotal();
			txtNum.setText(numStr);
			// The count is hidden for cameras and for nodes with no cameras. Otherwise it shows
			// only when Constants.VERSION parses to 2.5 or more, so "2.4" hides it and "3.0" shows
			// it. A VERSION that is not a number throws NumberFormatException.
			if (3 == value.getNodeType()
					|| 0 >= value.getCameraTotal()) {
				txtNum.setVisibility(View.GONE);
			} else {
				txtNum.setVisibility(2.5 > Double.valueOf(
						Constants.VERSION).doubleValue() ? View.GONE
						: View.VISIBLE);
			}

			iconView = (ImageView) layoutView.findViewById(R.id.icon);
			iconView.setImageResource(getImgResIdByType(value.getNodeType(),
					1 == value.getCascadeFlag()));
		}
		return layoutView;
	}

	/**
	 * Expanding or collapsing a node leaves the row unchanged.
	 */
	@Override
	public void toggle(boolean active) {
	}

	/**
	 * 根据节点类型获取对应的节点图标
	 * 
	 * @param nodeType
	 *            节点类型
	 * @param isCascade
	 *            是否是级联节点
	 * @return int类型图标id
	 */
	private int getImgResIdByType(int nodeType, boolean isCascade) {
		// The video icon is the default, used for any type other than 1 or 2, such as camera type
		// 3.
		int result = isCascade ? R.drawable.img_video_cas
				: R.drawable.img_video;
		switch (nodeType) {
		case 1:
			result = isCascade ? R.drawable.img_ctrl_center_cas
					: R.drawable.img_ctrl_center;
			break;
		case 2:
			result = isCascade ? R.drawable.img_area_cas : R.drawable.img_area;
			break;
		default:
			break;
		}
		return result;
	}

}
