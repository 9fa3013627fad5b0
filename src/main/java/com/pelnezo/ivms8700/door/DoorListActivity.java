/*
 * Hosts a stack of door-list fragments for moving through control units and regions. onCreate
 * places a root fragment. A single broadcast receiver then handles two actions. On add, it builds
 * a new fragment from the ControlUnit or Region extra, appends that entry's name to a shared
 * breadcrumb list and pushes the fragment onto the back stack. On remove, it pops the back stack
 * and drops the last name. The count field tracks how many levels have been pushed, so the
 * breadcrumb list is reseeded from the root fragment only on the first push.
 */
package com.pelnezo.ivms8700.door;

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

public class DoorListActivity extends BaseFragmentActivity {

	
	/**
	 * Breadcrumb path of names, with one entry appended per add and one dropped per remove; this
	 * same list instance is passed to every pushed fragment.
	 */
	private List<String> treeList = new ArrayList<String>();
	
	private FragmentManager fragmentManager;
	private DoorListFragment doorListFragment;
	private FragmentTransaction transaction;
    private DoorListFragment doorListFrag;
    private String name;
    /**
     * Levels pushed above the root; while it is zero, the next add reseeds treeList from the root
     * fragment.
     */
    private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_resource);
		
			// Both actions go to the same receiver, which branches on the intent action.
			Utils.registerAppReceiver(this, mBaroadcastReceiver, new IntentFilter(
					"com.pelnezo.ivms8700.door_frag_add"));
			Utils.registerAppReceiver(this, mBaroadcastReceiver, new IntentFilter(
					"com.pelnezo.ivms8700.door_frag_remove"));
			fragmentManager = getSupportFragmentManager();
			
			transaction = fragmentManager.beginTransaction();
			doorListFrag = new DoorListFragment();
			transaction.add(R.id.lin_resource_list, doorListFrag);
			transaction.commit();
	}
	
	@Override
	public void onDestroy() {
		try {
			// Wrapped so that a failure to unregister still lets super.onDestroy run.
			unregisterReceiver(mBaroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	
	}
	
	private BroadcastReceiver mBaroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(!StringUtil.isStrEmpty(intent.getAction())){
					if(intent.getAction().equals("com.pelnezo.ivms8700.door_frag_add")){
						
						doorListFragment = new DoorListFragment();
						// Reset so that a missing or null extra adds an empty breadcrumb entry
						// instead of the previous name.
						name = "";
						if(intent.hasExtra("ControlUnit")){
							// Type 1 marks a control-unit parent, while the region branch uses
							// type 3 and also sets which_req.
							doorListFragment.pResType = 1;
							ControlUnit controlUnit = (ControlUnit) intent.getSerializableExtra("ControlUnit");
							if(null != controlUnit){
								doorListFragment.SubControlUnitNum = controlUnit.getSubControlUnitNum();
								doorListFragment.CtrlSubRegionNum = controlUnit.getSubRegionNum();
								doorListFragment.pCtrlUnitId = controlUnit.getID();
								name = controlUnit.getName();
							}
						}else if(intent.hasExtra("Region")){
							doorListFragment.pResType = 3;
							doorListFragment.which_req = 3;
							Region region = (Region) intent.getSerializableExtra("Region");
							if(null != region){
								doorListFragment.RegSubRegionNum = region.getSubRegionNum();
								doorListFragment.RegTotalNum = region.getTotalNum();
								doorListFragment.pRegionId = region.getID();
								name = region.getName();
							}
						}
						// For example, on the first add (count 0) the list becomes the root's
						// names plus the unit's name; on the second add (count 1) only the new
						// name is appended.
						if(0 == count){
							treeList.clear();
							treeList.addAll(doorListFrag.getTreeList());
						}
						treeList.add(name);
						doorListFragment.setTreeList(treeList);
						transaction = fragmentManager.beginTransaction();
						transaction.replace(R.id.lin_resource_list,
								doorListFragment);
						// The back stack entry is what popBackStack in the remove branch returns
						// from.
						transaction.addToBackStack(null);
						transaction.commit();
						count++;
					}else if(intent.getAction().equals("com.pelnezo.ivms8700.door_frag_remove")){
						fragmentManager.popBackStack();
						// Drops the name appended by the matching add, so the breadcrumb depth
						// stays equal to the back stack depth.
						treeList.remove(treeList.size()-1);
						count--;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
