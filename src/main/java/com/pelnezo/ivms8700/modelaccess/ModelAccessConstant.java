/*
 * Static lookup tables for the home screen: integer subsystem codes and string function codes that
 * parsed server data is compared against, plus enums that pair each known module with a title
 * string, an icon drawable and the activity to open. ModelAccessController matches incoming codes
 * to these constants and copies the enum fields into work-desk tiles, so these tables decide what
 * each code shows and opens.
 */
package com.pelnezo.ivms8700.modelaccess;

import android.app.Activity;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.AlarmMainActivity;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.chainstore.chart.FlowChartActivity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.OfflineVisitActivity;
import com.pelnezo.ivms8700.door.DoorHomeActivity;
import com.pelnezo.ivms8700.guest.GuestQrcodeScanActivity;
import com.pelnezo.ivms8700.map.MapRootDetailActivity;
import com.pelnezo.ivms8700.park.CarSearchActivity;
import com.pelnezo.ivms8700.resource.ResourceHomeActivity;
import com.pelnezo.ivms8700.resource.newinterface.PreviewPlaybackHomeActivity;

public class ModelAccessConstant {

    // 平台版本
    public static final int PLATFORM_8700 = 8700;
    public static final int PLATFORM_8710 = 8710;
    public static final int PLATFORM_8720 = 8720;
    public static final int PLATFORM_8730 = 8730;

    // 基础模块功能
    public static final int MODEL_VIDEO = 1;
    public static final int MODEL_DOOR = 2;
    public static final int MODEL_VISITOR = 3;
    public static final int MODEL_ELEVATOR = 4;
    public static final int MODEL_CHAIN = 5;
    public static final int MODEL_PARK = 6;
    public static final int MODEL_ALARM = 7;
    public static final int MODEL_PATROL = 8;
    public static final int MODEL_VIS = 9;
    public static final int MODEL_MAP = 10;

    /**
     * Function codes are strings compared with equals against comma-split entries, so "1" means
     * store here, car search for park and GIS map for map; each set only has meaning together with
     * its subsystem code.
     */
    public static final String MODEL_CHAIN_STORE = "1";
    public static final String MODEL_CHAIN_FLOW = "2";
    public static final String MODEL_CHAIN_OFFLINE = "3";

    public static final String MODEL_CAR_SEARCH = "1";

    public static final String MODEL_MAP_GIS = "1";
    public static final String MODEL_MAP_STATIC = "2";

    /**
     * The MODEL_VIDEO activity is computed once, when the enum class initialises, from the flag as
     * it is at that moment. activity is non-final so the controller can overwrite it for video and
     * map on every parse, and that change is seen by every later reader of the shared constant.
     * MODEL_ELEVATOR carries no activity.
     */
    public enum BaseModel {
        MODEL_VIDEO(R.string.home_model_name_video_8700, getVideoActivity(), R.drawable.ic_workdesk_vedio),
        MODEL_DOOR(R.string.home_model_name_door_8700, DoorHomeActivity.class, R.drawable.ic_workdesk_door),
        MODEL_VISITOR(R.string.home_model_name_visitor_8700, GuestQrcodeScanActivity.class, R.drawable.ic_workdesk_guest),
        MODEL_ELEVATOR(R.string.home_model_name_elevator_8700, null, R.drawable.list_lift),
        MODEL_ALARM(R.string.home_model_name_alarm_8700, AlarmMainActivity.class, R.drawable.ic_workdesk_alarm),
        MODEL_MAP(R.string.home_model_name_map_8700, MapRootDetailActivity.class, R.drawable.ic_workdesk_map);

        public final int nameId;
        public Class<?> activity;
        public final int drawableId;

        private BaseModel(int nameId, Class<?> className, int drawableId) {
            this.nameId = nameId;
            this.activity = className;
            this.drawableId = drawableId;
        }
    }

    /**
     * 获取视频预览activity
     */
    public static Class<? extends Activity> getVideoActivity() {
        Class<ResourceHomeActivity> resourceHome = ResourceHomeActivity.class;
        Class<PreviewPlaybackHomeActivity> preview = PreviewPlaybackHomeActivity.class;

        // Reads the application-wide flag on each call, so it can return a different class than
        // the one captured when BaseModel was initialised: true picks PreviewPlaybackHomeActivity,
        // false picks ResourceHomeActivity.
        return true == MyApplication.isUseNewInterfaceForVideoDoor ? preview :  resourceHome;
    }

    /**
     * 连锁模块
     */
    public enum ChainModel {
        /**
         * The store tile opens ResourceHomeActivity, the same screen the video tile opens when the
         * new-interface flag is off.
         */
        MODEL_CHAIN_STORE(R.string.home_model_name_store_8720, ResourceHomeActivity.class, R.drawable.chain_store),
        MODEL_CHAIN_FLOW(R.string.home_model_name_flow_8720, FlowChartActivity.class, R.drawable.chain_flow_chart),
        MODEL_CHAIN_OFFLINE(R.string.home_model_name_offline_8720, OfflineVisitActivity.class, R.drawable.chain_offline_visit);

        public final int nameId;
        public final Class<?> activity;
        public final int drawableId;

        private ChainModel(int nameId, Class<?> className, int drawableId) {
            this.nameId = nameId;
            this.activity = className;
            this.drawableId = drawableId;
        }
    }

    /**
     * 停车场模块
     */
    public enum ParkModel {
        /**
         * Only one park sub-module exists, and the controller maps every park function-code entry
         * to this constant.
         */
        MODEL_PARK_SEARCH(R.string.home_model_name_park_search, CarSearchActivity.class, R.drawable.car_search);

        public final int nameId;
        public final Class<?> activity;
        public final int drawableId;

        ParkModel(int nameId, Class<?> className, int drawableId) {
            this.nameId = nameId;
            this.activity = className;
            this.drawableId = drawableId;
        }
    }
}
