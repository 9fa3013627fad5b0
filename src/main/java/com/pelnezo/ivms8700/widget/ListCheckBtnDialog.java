/*
 * Shows a single-choice list of departments, backed by GuestRadioBtnAdapter. The item-click
 * listener, OK listener and master-department flag are only read inside updateDataToUI, so they
 * must be set before it is called to take effect. setChecked and getCheckedData work on the
 * adapter created there. Until updateDataToUI has run with a non-empty list, setChecked does
 * nothing and getCheckedData has no adapter to read from.
 */
package com.pelnezo.ivms8700.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.guest.GuestRadioBtnAdapter;
import com.pelnezo.ivms8700.guest.bean.GuestIdentifyDepartmentInfo;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;

/**
 * 部门单选列表对话框
 */
public class ListCheckBtnDialog extends Dialog {

	private final String TAG = ListCheckBtnDialog.class.getSimpleName();

	private Activity mActivity;

	private CustomizedHeightListview mListView;

	private Button btnCancel;
	private Button btnOk;

	private AdapterView.OnItemClickListener mItemClickListener;
	private View.OnClickListener mOnClickListener;

	private GuestRadioBtnAdapter adapter;

	private boolean isMasterDepartment;

	public ListCheckBtnDialog(Activity activity) {
		super(activity, R.style.CustomDialog);

		this.mActivity = activity;

		setContentView(R.layout.widget_listview_dialog_layout);

		initView();

	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}

	public void setOkClickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	public void updateDataToUI(ArrayList<GuestIdentifyDepartmentInfo> dataList) {
		// A null or empty list returns early. The earlier adapter and listeners stay in place, and
		// on a first call the cancel button is left without a handler.
		if (dataList == null || dataList.size() == 0) {
			Logger.i(TAG, "updateDataToUI:data=null or empty");
			return;
		}

		// A new adapter is built on each call, so earlier check state is not carried over.
		adapter = new GuestRadioBtnAdapter(mActivity, dataList, isMasterDepartment);

		// item click listener
		if (mItemClickListener != null) {
			mListView.setOnItemClickListener(mItemClickListener);
		} else {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setChecked(position);
				}
			});
		}

		// OK click listener
		if (mOnClickListener != null) {
			// With no OK listener set, this method attaches nothing to the OK button.
			btnOk.setOnClickListener(mOnClickListener);
		}

		// cancel click listener
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListCheckBtnDialog.this.dismiss();
			}
		});

		mListView.setAdapter(adapter);
	}

	public void setChecked(int position) {
		// This does nothing before updateDataToUI has created an adapter.
		if (adapter != null) {
			adapter.updateCheckState(position);
		}
	}

	public GuestIdentifyDepartmentInfo getCheckedData() {
		return adapter.getCheckedData();
	}

	public void setMasterDepartment(boolean isMasterDepartment) {
		this.isMasterDepartment = isMasterDepartment;
	}

	private void initView() {
		// The cast requires widget_listview in the layout to be a CustomizedHeightListview, which
		// gives the list its height cap.
		mListView = (CustomizedHeightListview) findViewById(R.id.widget_listview);

		btnCancel = (Button) findViewById(R.id.cancel);
		btnOk = (Button) findViewById(R.id.ok);
	}

}
