/*
 * Keeps the application context and the caller's node list by reference; the constructor replaces
 * the initial empty list with the given one.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;

import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

import java.util.ArrayList;

public class TreeViewAdapter {
	private Context mContext;
	private ArrayList<SubResourceNodeBean> nodeList = new ArrayList<SubResourceNodeBean>();
	
	public TreeViewAdapter(Context context, ArrayList<SubResourceNodeBean> dataList){
		mContext = context.getApplicationContext();
		nodeList = dataList;
	}
	
	public void notifyDataSetChanged(){
		
	}
	
}
