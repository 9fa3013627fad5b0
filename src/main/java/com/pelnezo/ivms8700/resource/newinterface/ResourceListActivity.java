/*
 * Shows a drill-down list of resources in one container: a root list fragment is added at
 * creation, each add broadcast pushes a new list fragment for a sub-resource onto the back stack,
 * and each remove broadcast pops one. A shared trail of node names goes with each pushed fragment.
 * It is rebuilt from the root fragment's trail when no pushed fragments remain, and it loses its
 * last entry on each pop.
 */
package com.pelnezo.ivms8700.resource.newinterface;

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
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ResourceListActivity extends BaseFragmentActivity {
	
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	
	private ResourceListFragment resourceListFrag;
	private ResourceListFragment resourceListFragment;
	/**
	 * Trail of node names handed to every pushed fragment through setTreeList.
	 */
	private List<String> treeList = new ArrayList<String>();
	
	/*私有广播*/
	public static final String REFRESH_FRAG_ADD = "com.pelnezo.ivms8700.resource_frag_add";
	public static final String REFRESH_FRAG_REMOVE = "com.pelnezo.ivms8700.resource_frag_remove";
	/**
	 * Pushed fragments above the root: plus one on each push, minus one on each pop.
	 */
	private int count = 0;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_resource);
		// One receiver serves both actions, so the single unregister in onDestroy covers both
		// registrations.
		Utils.registerAppReceiver(this, mBroadcastReceiver, new IntentFilter(REFRESH_FRAG_ADD));
		Utils.registerAppReceiver(this, mBroadcastReceiver, new IntentFilter(REFRESH_FRAG_REMOVE));
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		resourceListFrag = new ResourceListFragment();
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
				if (intent.getAction().equals(REFRESH_FRAG_ADD)) {
					resourceListFragment = new ResourceListFragment();
					// Resetting the name means an intent with no bean, or a null one, adds an
					// empty entry instead of repeating the last name.
					name = "";
					if (intent.hasExtra("SubResource")) {
						SubResourceNodeBean nodeBean = (SubResourceNodeBean) intent.getSerializableExtra("SubResource");
						resourceListFragment.pResType = 7;
						if (null != nodeBean) {
							resourceListFragment.setPid(nodeBean.getId());
							resourceListFragment.setNodeType(nodeBean.getNodeType());
							name = nodeBean.getName();
						}
					}
					// For example, a root trail [A] becomes [A, B] on the first push; a second
					// push adds C to the kept list, giving [A, B, C].
					if (count == 0) {
						treeList.clear();
						treeList.addAll(resourceListFrag.getTreeList());
					}
					treeList.add(name);
					resourceListFragment.setTreeList(treeList);
					transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.lin_resource_list, resourceListFragment);
					transaction.addToBackStack(null);
					transaction.commit();
					count++;
				} else if (intent.getAction().equals(REFRESH_FRAG_REMOVE))  {
					fragmentManager.popBackStack();
					// On an empty trail get throws; the pop has already run, and the catch skips
					// the count decrement.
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
			// Setting the field to null stops a second unregister if onDestroy runs again.
			if (null != mBroadcastReceiver) {
				unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
		} catch (Exception e) {
			Logger.i("ResourceListActivity", "unregisterReceiver is fail");
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
}
