/*
 * Backs a single-choice list of accounts in which each row's checked flag lives on its
 * OblatixAccountInfo rather than in the ListView. getView copies that flag onto the row, and
 * updateCheckState rewrites it on every item.
 */
package com.pelnezo.ivms8700.oblatix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.pelnezo.ivms8700.oblatix.bean.OblatixAccountInfo;

import java.util.List;

/**
 * 萤石账号的单选列表Adapter：选中状态记在OblatixAccountInfo上
 */
public class OblatixAccountRadioBtnAdapter extends BaseAdapter
{
	private Activity mActivity;
	private List<OblatixAccountInfo> mAccountList;

	public OblatixAccountRadioBtnAdapter(Activity activity, List<OblatixAccountInfo> accountList)
	{
		this.mActivity = activity;
		this.mAccountList = accountList;
	}

	/** 只选中position这一项 */
	public void updateCheckState(int position)
	{
		for (int i = 0; i < mAccountList.size(); i++)
		{
			// Every item is rewritten, so exactly one is checked when position is in range; a
			// position outside the list unchecks all of them.
			mAccountList.get(i).setChecked(i == position);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null list gives zero rows, so getView and getItem are never reached for it.
		return mAccountList != null ? mAccountList.size() : 0;
	}

	@Override
	public OblatixAccountInfo getItem(int position)
	{
		return mAccountList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// The platform single-choice row layout has a CheckedTextView as its root, which the
			// cast below relies on; recycled rows are reused unchanged.
			convertView = mActivity.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView txtAccount = (CheckedTextView) convertView;
		OblatixAccountInfo info = getItem(position);
		txtAccount.setText(info.getUserName());
		txtAccount.setChecked(info.isChecked());
		return convertView;
	}
}
