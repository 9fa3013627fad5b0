/*
 * Builds the row view for one static-map entry in a tree view: a name label, a fixed icon and a
 * check box. The row is inflated on the first createNodeView call and cached, so later calls
 * return that same view without binding again.
 */
package com.pelnezo.ivms8700.map.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.bean.MapListItem;
import com.treeview.model.TreeNode;

/**
 * 静态地图树
 * 
 * 
 */
public class MapResTreeItemHolder extends
		TreeNode.BaseNodeViewHolder<MapListItem>
{
	/**
	 * 左边偏移的基数padding
	 */
	private static int valuePaddingLeft;

	private TextView txtName;
	private CheckBox btnCheck;
	private ImageView iconView;
	private View layoutView;

	/**
	 * Each construction reads the padding dimension into the static field, which all holders
	 * share.
	 */
	public MapResTreeItemHolder(Context context)
	{
		super(context);
		valuePaddingLeft = context.getResources().getDimensionPixelSize(
				R.dimen.res_tree_node_padding);
	}

	@Override
	public View createNodeView(TreeNode node, MapListItem dataBean)
	{
		// Name and icon are bound only here, so a later call with a different dataBean still shows
		// the first name.
		if (layoutView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			layoutView = inflater.inflate(R.layout.layout_item_map_tree, null,
					false);
			txtName = (TextView) layoutView.findViewById(R.id.node_value);
			txtName.setText(dataBean.getName());
			btnCheck = (CheckBox) layoutView.findViewById(R.id.btn_check_state);
			iconView = (ImageView) layoutView.findViewById(R.id.icon);
			iconView.setImageResource(R.drawable.img_static_map);
		}
		return layoutView;
	}

	/**
	 * Null until createNodeView has run.
	 */
	public CheckBox getBtnCheck()
	{
		return btnCheck;
	}

	/**
	 * Empty, so expanding or collapsing the node changes nothing in this row.
	 */
	@Override
	public void toggle(boolean active)
	{
	}
}
