/*
 * Shows the map of one floor of a building, reusing the loading and marker logic of
 * MapDetailActivity. initData reads a FloorsBundle from the launching Intent and takes its current
 * floor to set the title, map URL and map id, then calls init. Tapping the floor-name bar swaps
 * the menu to a grid of the bundle's floors and highlights the current one. refresh is the
 * GridFloorAdapter.MapRefreshListener callback registered in init; it switches every
 * floor-dependent field to the chosen floor and reloads the map. The remaining overrides only
 * delegate to the superclass.
 */
package com.pelnezo.ivms8700.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.adapter.GridFloorAdapter;
import com.pelnezo.ivms8700.map.bean.FloorInfo;
import com.pelnezo.ivms8700.map.bean.FloorsBundle;
import com.pelnezo.ivms8700.map.bean.MapDetailInfo;
import com.pelnezo.ivms8700.map.bean.MarkObject;

public class MapFloorActivity extends MapDetailActivity implements GridFloorAdapter.MapRefreshListener {

    private FloorsBundle floorsBundle;
    private FloorInfo floorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.pelnezo_map_floor_detail);
        // When this extra is missing, none of the fields below are set and init is never called,
        // so neither the floor-bar click handler nor the adapter listener gets wired up.
        floorsBundle = (FloorsBundle) getIntent().getSerializableExtra("FloorsBundle");

        if (null != floorsBundle) {
            isBuilding = false;
            floorInfo = floorsBundle.getFloorInfo();
            titleName = getTitleName(floorInfo);
            // A bundle without a current floor yields an empty URL and id rather than null.
            mapUrl = floorInfo == null ? "" : floorInfo.getMapUrl();
            mapId = floorInfo == null ? "" : floorInfo.getId();
            mapType = 2;
            init();
        }
    }

    @Override
    protected void init() {
        super.init();
        gridFloorAdapter.setListener(this);
        findViewById(R.id.lin_floor_name).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                lin_menu.removeAllViews();
                lin_menu.addView(map_menu_building);
                // floorsBundle is dereferenced without a check here, relying on init being reached
                // only through the non-null branch of initData.
                tv_building_name.setText(floorsBundle.getName());

                if (null != floorsBundle.getFloors() && floorsBundle.getFloors().size() > 0) {
                    LinearLayout.LayoutParams params = null;
                    // 楼层较多时限制网格高度
                    if (floorsBundle.getFloors().size() > 16) {
                        // With nowDensity 3.0 this gives a fixed height of 480 pixels, and the
                        // grid scrolls inside it; 16 or fewer floors use WRAP_CONTENT instead.
                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (160.0F * nowDensity));
                    } else {
                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    grid_building_floor.setLayoutParams(params);
                    // The current floor is handed over before the data is reloaded, so the rebuilt
                    // grid highlights it; with an empty or null floor list the grid is left as it
                    // was.
                    gridFloorAdapter.setFloorInfo(floorInfo);
                    gridFloorAdapter.clearData();
                    gridFloorAdapter.setData(floorsBundle.getFloors());
                    gridFloorAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Joins the building name and floor name with no separator, so "Tower A" and "3F" give "Tower
     * A3F", and a null floor gives the building name alone; both paths require floorsBundle to be
     * non-null.
     */
    private String getTitleName(FloorInfo floorInfo) {
        StringBuilder sBuilder = new StringBuilder();
        return Utils.getUTF8String((floorInfo == null ? sBuilder.append(floorsBundle.getName()).toString() : sBuilder.append(floorsBundle.getName())
                .append(floorInfo.getName()).toString()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMapClick() {
        super.onMapClick();
    }

    @Override
    protected boolean hasLivePermission(String alm_name_live) {
        return super.hasLivePermission(alm_name_live);
    }

    @Override
    protected boolean hasPlayBackPermission(String alm_name_playback) {
        return super.hasPlayBackPermission(alm_name_playback);
    }

    @Override
    protected void updateMarkView(MapDetailInfo detailInfo) {
        super.updateMarkView(detailInfo);
    }

    @Override
    protected void updateAlarmMark(MapDetailInfo detailInfo) {
        super.updateAlarmMark(detailInfo);
    }

    @Override
    protected void updateCameraMark(MapDetailInfo detailInfo) {
        super.updateCameraMark(detailInfo);
    }

    @Override
    protected void toWhichActivity(MarkObject obj, Class<?> targetActivity) {
        super.toWhichActivity(obj, targetActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void getMapTask() {
        super.getMapTask();
    }

    @Override
    protected void getMarkInfoTask() {
        super.getMarkInfoTask();
    }

    @Override
    public void refresh(FloorInfo floorInfo) {
        titleName = getTitleName(floorInfo);
        mTitle.setText(titleName);
        this.floorInfo = floorInfo;
        gridFloorAdapter.setFloorInfo(floorInfo);
        gridFloorAdapter.notifyDataSetChanged();
        mapUrl = floorInfo.getMapUrl();
        mapId = floorInfo.getId();
        // The map task runs last, after mapUrl and mapId point at the new floor, so it loads the
        // floor that was just picked.
        getMapTask();
    }
}
