/*
 * Drives a drill-down browser of door resources: a root DoorListFragment is added on create, and
 * broadcasts push or pop child list fragments. An add broadcast builds a fragment for the sent
 * sub-resource node, appends its name to the activity's breadcrumb list and pushes the fragment on
 * the back stack; a remove broadcast pops the stack and drops the last name. The count field
 * tracks push depth so the breadcrumb list is reseeded from the root at depth zero.
 */
package com.pelnezo.ivms8700.door.newinterface;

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
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

import java.util.ArrayList;
import java.util.List;

public class DoorListActivity extends BaseFragmentActivity {

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private DoorListFragment doorListFragment;
	private DoorListFragment doorListFrag;
	private String name;
	private List<String> treeList = new ArrayList<String>();
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_resource);
		
		// Both actions go to one receiver, which tells them apart by action string.
		Utils.registerAppReceiver(this, mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.door_frag_add"));
		Utils.registerAppReceiver(this, mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.door_frag_remove"));

		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		// The root fragment is kept so later pushes can seed the breadcrumb list from its tree
		// list.
		doorListFrag = new DoorListFragment();
		transaction.add(R.id.lin_resource_list, doorListFrag);
		transaction.commit();
		
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (!StringUtil.isStrEmpty(intent.getAction())) {
					if (intent.getAction().equals("com.pelnezo.ivms8700.door_frag_add")) {
						doorListFragment = new DoorListFragment();
						// With no node extra the name stays empty, yet it is still appended, so
						// path length keeps pace with stack depth.
						name = "";
						if (intent.hasExtra("SubResource")) {
							SubResourceNodeBean node = (SubResourceNodeBean) intent.getSerializableExtra("SubResource");
							doorListFragment.pResType=7;
							if (node != null) {
								doorListFragment.setPid(node.getId());
								doorListFragment.setNodeType(node.getNodeType());
								name = node.getName();
							
							}
						}
						// At depth zero the path restarts from the root's list, discarding names
						// from an earlier drill-down; root list [A] plus node B at count 0 gives
						// [A, B] and count 1.
						if(count==0){
							treeList.clear();
							treeList.addAll(doorListFrag.getTreeList());
						}
						treeList.add(name);
						doorListFragment.setTreeList(treeList);
						transaction = fragmentManager.beginTransaction();
						// 替换为新的fragment并加入回退栈
						transaction.replace(R.id.lin_resource_list,
								doorListFragment);
						transaction.addToBackStack(null);
						transaction.commit();
						count++;

					} else if (intent.getAction().equals(
							"com.pelnezo.ivms8700.door_frag_remove")) {

						fragmentManager.popBackStack();
						// On an empty list this remove throws, and the catch below ends handling
						// before count is lowered.
						treeList.remove(treeList.size() - 1);
						count--;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		try {
			// One call covers both actions; the try lets super.onDestroy run even if unregistering
			// fails.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
