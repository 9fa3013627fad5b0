/*
 * Backs a single-choice list whose rows each pair a text label with a radio button. The only
 * selection state is the index held in the adapter, and getView checks the radio of the row at
 * that index. updateCheckState moves the index and redraws the list, and getCheckedData turns the
 * index back into the row's data, or null while no row is chosen. The flag given to the
 * constructor picks the label: person name plus department name, or the name alone.
 */
package com.pelnezo.ivms8700.guest;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.guest.bean.GuestIdentifyDepartmentInfo;

import java.util.ArrayList;

/**
 * 访客身份/被访人部门的单选列表Adapter
 */
public class GuestRadioBtnAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * Kept by reference, so later changes to the caller's list show up after notifyDataSetChanged.
	 */
	private ArrayList<GuestIdentifyDepartmentInfo> mDataList;
	/** true: 被访人部门列表(显示被访人和部门), false: 身份列表 */
	private boolean isMasterDepartment;
	/** 选中项，-1表示未选 */
	private int mCheckedPosition = -1;

	public GuestRadioBtnAdapter(Activity activity, ArrayList<GuestIdentifyDepartmentInfo> dataList,
			boolean isMasterDepartment) {
		this.mActivity = activity;
		this.mDataList = dataList;
		this.isMasterDepartment = isMasterDepartment;
	}

	/**
	 * Expects -1 or an index inside the list, because getCheckedData later uses this value
	 * directly with get.
	 */
	public void updateCheckState(int position) {
		mCheckedPosition = position;
		notifyDataSetChanged();
	}

	public GuestIdentifyDepartmentInfo getCheckedData() {
		// A negative index means nothing is chosen, so the result is null rather than an
		// out-of-range lookup.
		return mCheckedPosition >= 0 ? mDataList.get(mCheckedPosition) : null;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows and getItem is never reached.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public GuestIdentifyDepartmentInfo getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: only a fresh inflate builds the holder, and a reused row reads its
		// holder back from the tag.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.guest_radio_btn_item, parent, false);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.radioBtn = (RadioButton) convertView.findViewById(R.id.guest_radio_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GuestIdentifyDepartmentInfo info = getItem(position);
		if (isMasterDepartment) {
			// Two spaces separate the two parts, so a person "A" in department "B" shows as "A
			// B".
			holder.txtName.setText(info.getmPersonName() + "  " + info.getmName());
		} else {
			holder.txtName.setText(info.getmName());
		}
		// Sets both true and false, because a recycled row may still show the check from the row
		// it held before.
		holder.radioBtn.setChecked(position == mCheckedPosition);
		return convertView;
	}

	private static class ViewHolder {
		TextView txtName;
		RadioButton radioBtn;
	}
}
