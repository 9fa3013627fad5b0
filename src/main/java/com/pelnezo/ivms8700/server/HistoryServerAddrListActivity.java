/*
 * Lists the server addresses saved in Config and lets the user pick one. A tap sends the address
 * back to the caller under EXT_ADDR with RESULT_OK and closes the screen. The back button closes
 * the screen without setting a result. The operation button on the right of the title bar is
 * hidden.
 */
package com.pelnezo.ivms8700.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.home.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * IP地址列表页
 * 
 * 
 */
public class HistoryServerAddrListActivity extends BaseActivity {

	/** 启动页intent-key 地址 */
	public static final String EXT_ADDR = "ext_addr";

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_addrs_list_activity);

		mListView = (ListView) findViewById(R.id.list_view);

		initTitleView();
		showServerAddrView();
	}

	private void initTitleView() {
		mTitle = (TextView) findViewById(R.id.title_title);
		mTitle.setText(R.string.server_history);

		mBack = findViewById(R.id.title_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HistoryServerAddrListActivity.this.finish();
			}
		});

		View rightView = findViewById(R.id.title_operation);
		rightView.setVisibility(View.GONE);
	}

	private void showServerAddrView() {
		String[] addrs = Config.getIns().getServerAddrs();

		// With no saved addresses the list stays hidden and the screen shows nothing to pick.
		if (addrs == null) {
			mListView.setVisibility(View.GONE);
		} else {
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			String addrStr = null;
			for (int i = 0, len = addrs.length; i < len; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				addrStr = addrs[i];
				// Empty entries are skipped, so list positions can differ from array indices. For
				// this reason the click handler reads the row's text instead of an index.
				if (StringUtil.isStrNotEmpty(addrStr)) {
					map.put("itemText", addrStr);
					listItem.add(map);
				}
			}

			// SimpleAdapter puts each map's "itemText" value into the row's tv_server_addr view.
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItem,
					R.layout.server_addrs_list_item, new String[] { "itemText" },
					new int[] { R.id.tv_server_addr });

			mListView.setAdapter(simpleAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
					TextView nameTv = (TextView) view.findViewById(R.id.tv_server_addr);
					// The launching intent is reused to carry the result. SetServerActivity reads
					// EXT_ADDR from it in onActivityResult.
					Intent intent = getIntent();
					intent.putExtra(EXT_ADDR, nameTv.getText().toString());
					setResult(Activity.RESULT_OK, intent);
					HistoryServerAddrListActivity.this.finish();
				}
			});
		}
	}

}
