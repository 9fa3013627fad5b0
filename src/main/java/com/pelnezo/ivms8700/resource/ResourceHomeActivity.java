/*
 * Fills the home pager with two pages, the resource list and the camera collection, and launches
 * each with the MODELTYPE extra that this activity received.
 */
package com.pelnezo.ivms8700.resource;

import android.content.Intent;
import android.os.Bundle;

import com.pelnezo.ivms8700.application.MyApplication;

public class ResourceHomeActivity extends BaseHomeActivity
{
  public static String MODELTYPE = "MODELTYPE";

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // A static application flag picks either the list activity in the newinterface package or the
    // one in this package.
    Class activity = MyApplication.isUseNewInterfaceForVideoDoor ? com.pelnezo.ivms8700.resource.newinterface.ResourceListActivity.class : ResourceListActivity.class;
    Intent intent1 = new Intent(this, activity);
    // -1 is forwarded when the launching intent carries no MODELTYPE.
    intent1.putExtra(MODELTYPE, getIntent().getIntExtra(MODELTYPE, -1));
    list.add(getView("ResourceListActivity", intent1));
    Intent intent2 = new Intent(this, CameraCollectActivity.class);
    intent2.putExtra(MODELTYPE, getIntent().getIntExtra(MODELTYPE, -1));
    list.add(getView("CameraCollectActivity", intent2));
    myPagerAdapter.setListView(list);
    myPagerAdapter.notifyDataSetChanged();
  }
}
