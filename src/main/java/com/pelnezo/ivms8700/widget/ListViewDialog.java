/*
 * Shows a plain list of strings in a dialog. updateDataToUI wraps each string in a one-key map so
 * SimpleAdapter can bind it to text1 of the platform's simple_list_item_1 row. A fresh adapter is
 * attached on each update.
 */
package com.pelnezo.ivms8700.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A dialog with a listview
 */
public class ListViewDialog extends Dialog {

	private final String TAG = ListViewDialog.class.getSimpleName();

	private Activity mActivity;

	private ListView mListView;
	private SimpleAdapter adapter;
	/**
	 * This list is reused across updates and filled by convertToMapList.
	 */
	private ArrayList<HashMap<String, String>> dataMapArr = new ArrayList<HashMap<String, String>>();
	/**
	 * The same key is used to put values into the maps and to name the SimpleAdapter source
	 * column, so the two must match.
	 */
	private final String MAP_KEY = "MAP_KEY";

	private AdapterView.OnItemClickListener mItemClickListener;

	public ListViewDialog(Activity activity) {
		super(activity, R.style.CustomDialog);

		this.mActivity = activity;

		setContentView(R.layout.widget_listview_dialog_layout);

		initView();

	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}

	public void updateDataToUI(ArrayList<String> data) {
		// A null list is ignored and the current rows stay; an empty list clears the rows.
		if (data == null) {
			Logger.i(TAG, "updateDataToUI:data=null");
			return;
		}

		convertToMapList(data);

		adapter = new SimpleAdapter(mActivity, dataMapArr, android.R.layout.simple_list_item_1, new String[] { MAP_KEY }, new int[] { android.R.id.text1 });

		mListView.setAdapter(adapter);

		// The item-click listener is applied only if it was set before this call; with none set,
		// any earlier listener stays on the list.
		if (mItemClickListener != null) {
			mListView.setOnItemClickListener(mItemClickListener);
		}

		adapter.notifyDataSetChanged();
	}

	private void convertToMapList(ArrayList<String> data) {
		// Clearing first makes each call replace the rows instead of appending to them. Example:
		// ["A","B"] becomes two maps, {MAP_KEY=A} and {MAP_KEY=B}.
		dataMapArr.clear();

		HashMap<String, String> map;
		for (int i = 0, size =data.size(); i < size; i++) {
			map = new HashMap<String, String>();
			map.put(MAP_KEY, data.get(i));
			dataMapArr.add(map);
		}
	}

	private void initView() {
		// The cast to ListView also accepts the CustomizedHeightListview that ListCheckBtnDialog
		// expects under the same id in this shared layout.
		mListView = (ListView) findViewById(R.id.widget_listview);
	}

}
