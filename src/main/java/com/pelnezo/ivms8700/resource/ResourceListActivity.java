/*
 * Hosts a drill-down stack of resource list fragments in one container, driven by two app
 * broadcasts. An add broadcast builds a new fragment from a ControlUnit or Region extra, appends
 * its name to a shared path list, and pushes the fragment onto the back stack. A remove broadcast
 * pops the back stack and trims the path list. The counter tracks how many pushed fragments are
 * open, so the path list is seeded again from the root fragment when the stack is empty.
 */
package com.pelnezo.ivms8700.resource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.door.bean.Region;
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.resource.bean.ControlUnit;

import java.util.ArrayList;
import java.util.List;

public class ResourceListActivity extends BaseFragmentActivity {
	/** 资源列表管理 */
	private FragmentManager fragmentManager;

	/** 事务管理 */
	private FragmentTransaction transaction;

	/** 资源列表 */
	private ResourceListFragment resourceListFragment;

	/**
	 * Root fragment added in onCreate; its tree list seeds treeList whenever no drill-down
	 * fragment is open.
	 */
	private ResourceListFragment resourceListFrag;

	private String name;

	private List<String> treeList = new ArrayList<String>();

	/**
	 * Number of pushed fragments not yet removed; zero means treeList is rebuilt from the root on
	 * the next add.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_resource);
		// Both actions are delivered to the same receiver, which branches on the action string.
		Utils.registerAppReceiver(this, mBroadcastReceiver,
				new IntentFilter("com.pelnezo.ivms8700.resource_frag_add"));
		Utils.registerAppReceiver(this, mBroadcastReceiver,
				new IntentFilter(
						"com.pelnezo.ivms8700.resource_frag_remove"));
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		resourceListFrag = new ResourceListFragment();
		// The root is added without a back stack entry, so popBackStack cannot remove it.
		transaction.add(R.id.lin_resource_list, resourceListFrag);
		transaction.commit();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (StringUtil.isStrEmpty(intent.getAction())) {
					return;
				}
				if (intent.getAction().equals(
						"com.pelnezo.ivms8700.resource_frag_add")) {
					resourceListFragment = new ResourceListFragment();
					// Stays empty if the extra is missing or null, so an empty name is still
					// appended.
					name = "";
					if (intent.hasExtra("ControlUnit")) {
						// pResType is 1 for a control unit and 3 for a region; with neither extra
						// the fragment keeps its defaults.
						resourceListFragment.pResType = 1;
						ControlUnit controlUnit = (ControlUnit) intent
								.getSerializableExtra("ControlUnit");
						if (controlUnit != null) {
							resourceListFragment.SubControlUnitNum = controlUnit
									.getSubControlUnitNum();
							resourceListFragment.CtrlSubRegionNum = controlUnit
									.getSubRegionNum();
							resourceListFragment.pCtrlUnitId = controlUnit.getID();
							name = controlUnit.getName();
						}
					} else if (intent.hasExtra("Region")) {
						resourceListFragment.pResType = 3;
						resourceListFragment.which_req = 3;
						Region region = (Region) intent
								.getSerializableExtra("Region");
						if (region != null) {
							resourceListFragment.RegSubRegionNum = region
									.getSubRegionNum();
							resourceListFragment.RegTotalNum = region
									.getTotalNum();
							resourceListFragment.pRegionId = region.getID();
							name = region.getName();
						}
					}
					// Example: root list ["A"], then adds X and Y gives ["A","X"] with count 1,
					// then ["A","X","Y"] with count 2.
					if (count == 0) {
						treeList.clear();//不清空的话，再次添加时会加到list的后面
						treeList.addAll(resourceListFrag.getTreeList());
					}
					treeList.add(name);
					resourceListFragment.setTreeList(treeList);
					transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.lin_resource_list,
							resourceListFragment);
					transaction.addToBackStack(null);
					transaction.commit();

					count++;
				} else if (intent
						.getAction()
						.equals("com.pelnezo.ivms8700.resource_frag_remove")) {
					fragmentManager.popBackStack();
					// On an empty list get(-1) throws, after the pop has already run, and the
					// catch below logs it.
					treeList.remove(treeList.get(treeList.size() - 1));
					count--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onDestroy() {
		try {
			if (mBroadcastReceiver != null) {
				// One unregister covers both filters; nulling the field keeps it from running
				// twice.
				unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
