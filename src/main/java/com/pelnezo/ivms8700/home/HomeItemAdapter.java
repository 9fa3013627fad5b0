package com.pelnezo.ivms8700.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;

import java.util.ArrayList;

public class HomeItemAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<HomeItemInfo> mDatas = new ArrayList<HomeItemInfo>();

	public HomeItemAdapter(Context context) {
		super();
		mContext = context;
		mInflater = mContext == null ? null : (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setDatas(ArrayList<HomeItemInfo> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		HomeItemInfo info = mDatas.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pelnezo_home_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_menu_name);
			holder.icon = convertView.findViewById(R.id.iv_menu_src);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (StringUtil.isStrEmpty(info.getName())) {
			holder.name.setText("");
		} else {
			holder.name.setText(info.getName());

		}

		if (info.getIcon() != 0) {
			holder.icon.setBackgroundResource(info.getIcon());
		} else {
			holder.icon.setBackgroundResource(0);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		View icon;
	}

}
