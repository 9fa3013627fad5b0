/*
 * Door module home screen that fills the base class's pager with two pages: a door control point
 * list and the collected doors list.
 */
package com.pelnezo.ivms8700.door;

import android.content.Intent;
import android.os.Bundle;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.resource.BaseHomeActivity;

public class DoorHomeActivity extends BaseHomeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the value is already in place while the base class's
		// onCreate runs.
		res = R.string.door_res;
		super.onCreate(savedInstanceState);
		
		//--如果 标志位isUseNewInterfaceForVideoDoor == true ，
		//--就跳到新接口的门禁控制点列表，否则仍然用旧接口的门禁控制点列表
		Class<?> c;
		// This application-wide flag picks which list activity backs the first page. Both pages
		// are then handed to the pager adapter, which is refreshed.
		if (MyApplication.isUseNewInterfaceForVideoDoor == true) {
			c = com.pelnezo.ivms8700.door.newinterface.DoorListActivity.class;
		}else {
			c = DoorListActivity.class;
		}
		Intent intent = new Intent(this, c);
		list.add(getView("DoorListActivity", intent));
		
		Intent collectIntent = new Intent(this, DoorCollectActivity.class);
		list.add(getView("DoorCollectActivity", collectIntent));
		
		myPagerAdapter.setListView(list);
		myPagerAdapter.notifyDataSetChanged();
	}

}
